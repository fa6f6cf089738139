/*
 * Holds the fixed name, version and schema of the push record database and builds a
 * Brasaria_PushId_DB from them for each operation. addPushIdInfo maps its arguments onto the
 * PushId, PushTime and PushData columns. queryAll keeps its helper in a static field so that
 * closeQueryDb can later close the same reader, and deletePushIdInfoMore removes rows by DK_ID.
 */
package brasaria.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Push ID 数据库封装
 */
public class Brasaria_PushId_SQLite{

	private static Context mContext = null;
	
	//Push数据库
	public static final String PushId_DB_Name 		= "brasaria_push_id.db";
	public static final String PushId_DB_Table 		= "brasaria_PushId_Table";
	public static final String[] PushId_DB_Field 	= {"DK_ID", "PushId", "PushTime", "PushData"};
	/**
	 * Pairs the table name with its column definitions: an autoincrementing DK_ID key, PushId
	 * text, PushTime integer and PushData text, in the same order as PushId_DB_Field.
	 */
	public static final String[][] PushId_DB_Info	= {{PushId_DB_Table, "DK_ID integer primary key autoincrement," 
														+ PushId_DB_Field[1] + " text," 
														+ PushId_DB_Field[2] + " integer," 
														+ PushId_DB_Field[3] + " text"}};
	public static final int PushId_DB_Version 	= 1;	/**数据库版本号**/
	
	private static Brasaria_PushId_DB mQueryPushIdInfo = null;
	public long addPushIdInfo(Context context, String pushId, long pushTime, String pushData){
		mContext = context;
		Brasaria_PushId_DB mPushIdInfo = new  Brasaria_PushId_DB(PushId_DB_Name, PushId_DB_Table, 
				PushId_DB_Field, PushId_DB_Info, PushId_DB_Version);
		
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(PushId_DB_Field[1], pushId);
		mContentValues.put(PushId_DB_Field[2], pushTime);
		mContentValues.put(PushId_DB_Field[3], pushData);
		
		/**返回插入行的ID，0表示插入失败**/
		return mPushIdInfo.AddData(mContext, mContentValues);
	}
	
	/**查询Push数据库**/
	public Cursor queryAll(Context context){
		mContext 		= context;
		// Replaces any earlier helper, so closeQueryDb can only close the reader from the latest
		// queryAll.
		mQueryPushIdInfo = new Brasaria_PushId_DB(PushId_DB_Name, PushId_DB_Table, 
				PushId_DB_Field, PushId_DB_Info, PushId_DB_Version);
		return mQueryPushIdInfo.GetAllDataFromDb(mContext);
	}
	public void closeQueryDb(){
		// Does nothing if queryAll has never been called.
		if (mQueryPushIdInfo != null)
			mQueryPushIdInfo.closeQuerySqllite();
	}
	
	/**
	* 删除Push数据库多行数据
	* String[] DeleteStr 需要删除的 DK_ID 列表
	*/
	public void deletePushIdInfoMore(Context context, String[] DeleteStr){
		mContext = context;
		Brasaria_PushId_DB mPushIdInfo = new  Brasaria_PushId_DB(PushId_DB_Name, PushId_DB_Table, 
				PushId_DB_Field, PushId_DB_Info, PushId_DB_Version);
		// Index 0 is DK_ID, so each string in DeleteStr selects one row by its key.
		mPushIdInfo.DeleteData(mContext, PushId_DB_Field[0], DeleteStr);			
	}
}
