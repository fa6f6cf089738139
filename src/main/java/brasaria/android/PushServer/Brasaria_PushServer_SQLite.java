/*
 * Opens the push message database and creates its single PushServer table from the column names in
 * Brasaria_PushServer_Data.Columns. pushMsgId is a unique, required text column beside the
 * autoincrement _ID. Any version increase drops the table and rebuilds it empty.
 */
package brasaria.android.PushServer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import brasaria.tools.android.logs.Logs;

public class Brasaria_PushServer_SQLite extends SQLiteOpenHelper {
	public static final String LOG_TAG = "Brasaria_PushServer_SQLite";
	private static final String DATABASE_NAME = "brasaria_push_sdk.db";
	private static final int DATABASE_VERSION = 3;

	public Brasaria_PushServer_SQLite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Brasaria_PushServer_SQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If execSQL throws before setTransactionSuccessful, endTransaction rolls the work back
		// and the exception still propagates.
		db.beginTransaction(); // 开启事务
		try {
			StringBuilder sb = new StringBuilder("");
			sb.append("create table if not exists ").append(Brasaria_PushServer_Data.TABLE_NAME).append("(").append(BaseColumns._ID).append(" integer primary key autoincrement,").append(Brasaria_PushServer_Data.Columns.PUSHMSGID).append(" text not null unique,").append(Brasaria_PushServer_Data.Columns.TITLE).append(" text,")
					.append(Brasaria_PushServer_Data.Columns.CONTENT).append(" text,").append(Brasaria_PushServer_Data.Columns.VIEWSTARTTIME).append(" text,").append(Brasaria_PushServer_Data.Columns.VIEWENDTIME).append(" text);");
			Logs.i("info", " ===     " + sb.toString());
			db.execSQL(sb.toString());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored messages are discarded, not migrated: going from version 2 to 3 leaves an empty
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + Brasaria_PushServer_Data.TABLE_NAME);
		onCreate(db);
	}
}
