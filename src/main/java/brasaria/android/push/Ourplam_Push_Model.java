/*
 * Keeps a record of received push ids in a content provider so that the same push is reported only
 * once, and removes old records. getInstance stores the context and, only while no instance
 * exists, builds the provider URI from the package name and gets the resolver. Every other method
 * depends on those static fields, so getInstance must run first. CheckPushId reads all stored
 * rows, looks for the id and inserts it if it is absent. delPushId, on a background thread,
 * collects the rows whose PushTime is at least 86,400 units older than the current time and
 * deletes them.
 */
package brasaria.android.push;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Ourplam_Push_Model  {
	/**外部调用的公共类变量*/
	private static Ourplam_Push_Model mBrasaria_PushModel;  
    private static Context mContext = null;
    private static String mAUTHORITY = null;
    private static Uri mURI;
    private static ContentResolver mResolver;  
    
    public Ourplam_Push_Model()  
    {  
    	
    }
    /**获取实例化对象*/
    public static Ourplam_Push_Model getInstance(Context context)  
    {  
    	// The context is replaced on every call, but the authority, URI and resolver below are set
    	// only while no instance exists, so they keep the values from the first context.
    	mContext = context;
        if(mBrasaria_PushModel == null)  
        {   
            synchronized (Ourplam_Push_Model.class)   
            {  
            	if (mBrasaria_PushModel == null)  
                {  
            		mBrasaria_PushModel = new Ourplam_Push_Model();  
                }  
            }  
            // Any failure here is swallowed and leaves the fields null; the other methods catch
            // the errors that follow and log them.
            try {
            	mAUTHORITY = mContext.getPackageName() + "." + "AUTH_PUSHID";
        		mURI=Uri.parse("content://"+mAUTHORITY+"/brasaria_push_id");
        		mResolver = mContext.getContentResolver();
			} catch (Exception e) {
			}
        }  
        return mBrasaria_PushModel;  
    }
    /**检查PushId是多次弹出*/
    public boolean CheckPushId(String pushId){
    	boolean pushIdExists = false;
    	int getPushIdNum = 0;
		try {
			// The read goes through a URI with 0 appended. The query with 1 appended follows the
			// same path, and its returned cursor is not used.
			Uri queryuri=ContentUris.withAppendedId(mURI,0);
			Cursor c = queryAllPushId(queryuri);
			getPushIdNum = queryPushIdFromDb(c, pushId);
			Uri closeQueryuri=ContentUris.withAppendedId(mURI,1);
			queryAllPushId(closeQueryuri);      //关闭数据库
			Logs.i("info", "CheckPushId getPushIdNum =" + getPushIdNum);
			// Example: the first call with "abc" finds 0 matches, stores it and returns false; a
			// later call with "abc" finds 1 and returns true without storing it again. If anything
			// throws before this point, the result stays false and nothing is stored.
			if (getPushIdNum > 0) {
				pushIdExists = true;
			}else{
				addPushIdToDb(pushId);
			}
		} catch (Exception e) {
			Logs.e("info", "CheckPushId Exception =" + e);
		}
    	return pushIdExists;
    }
    /**删除24小时之前存储的PushId*/
    public void delPushId(){
    	// Runs off the calling thread and returns at once, so callers get no signal when the
    	// deletion finishes.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
        			long currentTime = Brasaria_Push_Statics.getCurrentTime();
        			Uri queryuri=ContentUris.withAppendedId(mURI,0);
        			Cursor c = queryAllPushId(queryuri);
        			String[] data = getPushDataFromPushTime(c,currentTime);
        			Uri closeQueryuri=ContentUris.withAppendedId(mURI,1);
        			queryAllPushId(closeQueryuri);      //关闭数据库
        			// getPushDataFromPushTime returns null when no row is old enough, so no delete
        			// is sent then. The collected values are passed as selection arguments with a
        			// null selection.
        			if (data != null && mResolver != null) {
        				mResolver.delete(mURI, null, data);
        			}
				} catch (Exception e) {
					Logs.e("info", "delPushId Exception =" + e);
				}
			}
		}).start();
    }
    /**将Push_Id添加到保存表单中去*/
    private void addPushIdToDb(String pushId){
    	try {
        	// PushTime comes from the same clock that delPushId compares against, so the stored
        	// value and the cutoff share one unit.
        	long currentTime = Brasaria_Push_Statics.getCurrentTime();
            String pushData = Brasaria_Statics.getTimeDate();
        	ContentValues values = new ContentValues();
        	values.put("PushId", pushId); 
        	values.put("PushTime", currentTime); 
        	values.put("PushData", pushData); 
        	Uri uri=mResolver.insert(mURI, values);
        	Logs.i("info", "addPushIdToDb uri=" + uri);
		} catch (Exception e) {
			Logs.i("info", "addPushIdToDb e =" + e);
		}
    }
    /**查询数据库*/
    private Cursor queryAllPushId(Uri queryUrl){
    	Cursor c = null;
    	// Returns null when the resolver was never set, and both readers treat that as an empty
    	// table.
    	if (mResolver != null) {
			c=mResolver.query(queryUrl, null, null, null, null); 
		}
		return c;
    }
    /**查询是否有存储重复的Push_Id*/
    private int queryPushIdFromDb(Cursor c,String pushId){
    	int pushNum = 0;
 
    	if (c != null) {
    		int count=c.getCount();   
			c.moveToFirst();

			// Stops at the first match, so the result is only ever 0 or 1. Both sides are trimmed
			// before they are compared, and the cursor is closed here, not by the caller.
			for (int i = 0; i < count; i++) {
				// 先查出该条目对应的PushId
				String c_pushid = c.getString(c.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[1])).trim();
				Logs.i("info", "QueryDB i ="+ i + ", c_pushid =" + c_pushid);      	    			
				if (c_pushid.equals(pushId.trim())) {// 有相同的Push_Id
					pushNum++;
					break;
				}
				c.moveToNext();
			}
			c.close();
			c = null;
    	}
    	return pushNum;
    }
    /**获取超过24小时的数据的Push_Id*/
    private String[] getPushDataFromPushTime(Cursor c,long currentTime){
    	String[] data = null;
    	ArrayList<String> list=new ArrayList<String>();
    	if (c != null) {
    		int count=c.getCount();       //获取表单的条目总数
			c.moveToFirst();

			for (int i = 0; i < count; i++) {
				// 先查出该条目的存储时间
				long dataTime = c.getLong(c.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[2]));
				// Example: with currentTime 100000 the cutoff is 100000 - 86400 = 13600; a row
				// stamped 13600 is collected, and one stamped 13601 is kept.
				if (dataTime <= (currentTime - 24*60*60)) {           //时间超过24小时
					// This id is read only for the log line; the value collected for deletion
					// comes from PushId_DB_Field[0].
					String c_pushid = c.getString(c.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[1])).trim();
					Logs.i("info", "DelDB i ="+ i + ", c_pushid =" + c_pushid);      	    			
					String value = c.getString(c.getColumnIndex(Brasaria_PushId_SQLite.PushId_DB_Field[0]));
					list.add(value);
				}      	    			
				c.moveToNext();
			}
			c.close();
			c = null;
    	}
    	/**将被删除的表单的ID取出来*/
    	if (list != null && list.size() > 0) {
    		data=new String[list.size()];
    		for(int j=0;j<list.size();j++){
    			data[j]=list.get(j);
    		}
		}
    	return data;
    }
}
