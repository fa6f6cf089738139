/*
 * Wraps one SQLite table behind a helper whose database name, version, table name and schema are
 * fixed at construction. AddData and DeleteData each open a writable database, do their work and
 * close it. GetAllDataFromDb instead leaves its reader open in mQuerySqllite until
 * closeQuerySqllite is called.
 */
package brasaria.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.sqlite.DK_UseSqlLite;

/**
 * 数据库类
 * 包含 数据库的读写
 */
public class Brasaria_PushId_DB {
	private String			DB_Name;
	private String[][]		DB_Info;
	private int				DB_Version;

	private String			Table_Name;
	private String[]		DB_Field;
	/**
	 * Holds the reader opened by GetAllDataFromDb so that the cursor it returned stays usable; it
	 * is replaced on each query and cleared by closeQuerySqllite.
	 */
	DK_UseSqlLite			mQuerySqllite;
	
	public Brasaria_PushId_DB(String db_Name, String table_Name, String[] db_Field, String[][] db_Info, int db_Version){
		this.DB_Name = db_Name;
		this.Table_Name = table_Name;
		this.DB_Field = db_Field;
		this.DB_Info = db_Info;
		this.DB_Version = db_Version;
	}
	
	/**
	 * 数据库增加数据
	 */
	public long AddData(Context context, ContentValues mContentValues){
		return AddDataToPhone(context, mContentValues);
	}
	private long AddDataToPhone(Context context, ContentValues mContentValues){
		// Stays 0 when opening or inserting throws, so callers read 0 as no row added.
		long id = 0;
		DK_UseSqlLite mSqlite = new DK_UseSqlLite(context);
		try{
			mSqlite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			id = mSqlite.AddDatatoDB(mContentValues, Table_Name);
			mSqlite.CloseDB();
		}
		catch(Exception e){
			e.printStackTrace();
			// Closed here as well because the close in the try is skipped when an earlier step
			// throws.
			mSqlite.CloseDB();
			Logs.i("info", "push AddDataToPhone e = " + e);
		}
		Logs.i("info", "push AddDataToPhone id = " + id);
		return id ;
	}

	/**
	 * 游标使用后， 没有进行关闭哦。。
	 */
	public Cursor GetAllDataFromDb(Context context) {
		// Stays null when opening or querying throws, and the reader is still kept in
		// mQuerySqllite for closeQuerySqllite to release.
		Cursor mCursor = null;
		mQuerySqllite = new DK_UseSqlLite(context);
		try{
			mQuerySqllite.OpenReadDB(DB_Name, DB_Version, DB_Info);
			mCursor = mQuerySqllite.QueryDB(Table_Name, null, null, null, null, null, null, null);
		}
		catch(Exception e){			
			e.printStackTrace();
			Logs.i("info", "push GetDataFromPushId e = " + e);
		}
		return mCursor;
	}
	public void closeQuerySqllite(){
		if(mQuerySqllite != null){
			mQuerySqllite.CloseDB();
			mQuerySqllite = null;
		}
	}
	
	/**
	 * 删除数据
	 */
	public void DeleteData(Context mContext, String field, String[] DeleteOneField) {
		DeleteDataToPhone(mContext, field, DeleteOneField);
	}
	
	private void DeleteDataToPhone(Context mContext, String field, String[] DeleteOneField) {
		DK_UseSqlLite mSqlite = new DK_UseSqlLite(mContext);
		try{
			mSqlite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			// Deletes one row per array value, each matched on field; a null array throws here and
			// is caught, which still closes the database.
			int len = DeleteOneField.length;
			for(int i = 0; i < len; i++){
				mSqlite.DeleteDataFromDB(Table_Name, field, DeleteOneField[i]);
			}
			mSqlite.CloseDB();
		}
		catch(Exception e){
			e.printStackTrace();
			mSqlite.CloseDB();
		}
	}
	
}
