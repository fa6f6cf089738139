/*
 * Holds one SQLiteDatabase at a time: each open call closes the previous helper, builds a new one
 * whose create and upgrade both run "create table if not exists" for every listed table, and keeps
 * the opened database in mDB. The data methods all use mDB, so they throw a NullPointerException
 * if called before an open or after CloseDB. An upgrade only adds missing tables; existing tables
 * keep their columns.
 */
package brasaria.tools.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作：先 OpenWriteDB/OpenReadDB，用完 CloseDB。返回的游标在 CloseDB 之前一直可用。
 */
public class DK_UseSqlLite {

	private Context mContext;
	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDB;

	public DK_UseSqlLite(Context context) {
		mContext = context;
	}

	// tables 每项为 {表名, "字段定义"}，表不存在时创建
	public void OpenWriteDB(String db, int version, String[][] tables) {
		mDB = getHelper(db, version, tables).getWritableDatabase();
	}

	public void OpenReadDB(String db, int version, String[][] tables) {
		mDB = getHelper(db, version, tables).getReadableDatabase();
	}

	private SQLiteOpenHelper getHelper(String db, int version, final String[][] tables) {
		// Closing first means that reopening with another name or version does not leave the
		// previous helper open.
		CloseDB();
		mHelper = new SQLiteOpenHelper(mContext, db, null, version) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				for (String[] t : tables) {
					// t[1] is put inside the parentheses as given, for example {"user", "id text,
					// name text"} gives "create table if not exists user(id text, name text)".
					d.execSQL("create table if not exists " + t[0] + "(" + t[1] + ")");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				onCreate(d);
			}
		};
		return mHelper;
	}

	// 返回新行的 ID，失败返回 0
	public long AddDatatoDB(ContentValues values, String table) {
		// insert returns -1 on failure, which max turns into 0.
		return Math.max(mDB.insert(table, null, values), 0);
	}

	public Cursor QueryDB(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public void OperateSQL(String sql) {
		mDB.execSQL(sql);
	}

	public boolean DeleteDataFromDB(String table, String field, String value) {
		// field is joined into the where clause while value is bound as an argument; the result is
		// true when at least one row was removed.
		return mDB.delete(table, field + "=?", new String[] { value }) > 0;
	}

	public boolean UpdateDataFromDB(String table, String field, String value, ContentValues values) {
		return mDB.update(table, values, field + "=?", new String[] { value }) > 0;
	}

	public void CloseDB() {
		// With nothing open this only clears mDB, so it can be called at any time.
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
		mDB = null;
	}

	public boolean DeleteDB(String db) {
		return mContext.deleteDatabase(db);
	}
}
