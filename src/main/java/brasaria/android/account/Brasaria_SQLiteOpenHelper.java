/*
 * SQLiteOpenHelper for the brasaria_sdk.db database, holding one UserInfo table of stored accounts
 * keyed by a unique, non-null userid. onCreate builds the table inside a transaction. onUpgrade
 * either adds columns in place for a version 3 database or rebuilds the table.
 */
package brasaria.android.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brasaria.tools.android.logs.Logs;

public class Brasaria_SQLiteOpenHelper extends SQLiteOpenHelper{
	public static final String LOG_TAG = "Brasaria_SQLiteOpenHelper";
	private static final String DATABASE_NAME = "brasaria_sdk.db";
	/**
	 * Raising this number makes Android call onUpgrade with the stored and new versions the next
	 * time the database opens.
	 */
	private static final int DATABASE_VERSION = 8;
	public Brasaria_SQLiteOpenHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	public Brasaria_SQLiteOpenHelper(Context context,String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name,factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is committed only if execSQL succeeds; an exception skips
		// setTransactionSuccessful, so endTransaction rolls back.
		db.beginTransaction();
		try {
			StringBuilder sb = new StringBuilder("");
			sb.append("create table if not exists ").append("UserInfo").append("(")
			  .append("_id").append(" integer primary key autoincrement,")
			  .append("userid").append(" text not null unique,")//用户唯一标示
			  .append("palmid").append(" text,")
			  .append("userpwd").append(" text,")//用户密码
			  .append("usertoken").append(" text,")//服务端返回的token
			  .append("user_other").append(" text,")
			  .append("usertoken_other").append(" text,")
			  .append("useremail").append(" text,")//用户邮箱
			  .append("usertype").append(" integer,")//用户类型
			  .append("userheadurl").append(" text,")//用户的头像地址
			  .append("userlogintype").append(" text,")
			  .append("username").append(" text,")
			  .append("usernick").append(" text,")
			  .append("userphone").append(" text,")//用户手机号码
			  .append("userautologin").append(" text,")//用户是否自动登陆
			  .append("updatetime").append(" text,")
			  .append("userrandomDeviceId").append(" text,")
			  .append("returnjson").append(" text,")//服务端返回的参数
			  .append("originalusertype").append(" text,")//用户隐形登录前的原始usertype
			  .append("currentusertype").append(" text,")//用户当前状态
			  .append("userloginflag").append(" integer").append(");");//用户登录标记
			Logs.i("info", " ===     " + sb.toString());
			db.execSQL(sb.toString());
			db.setTransactionSuccessful();// 允许事物的成功提交.
		} finally {
			db.endTransaction();// 终止事务.
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == newVersion){
			return;
		}
		// Databases at version 3 keep their rows; only these five columns are appended.
		if(oldVersion == 3){
			db.execSQL("ALTER TABLE UserInfo ADD COLUMN userrandomDeviceId text");
			db.execSQL("ALTER TABLE UserInfo ADD COLUMN returnjson text");
			db.execSQL("ALTER TABLE UserInfo ADD COLUMN originalusertype text");
			db.execSQL("ALTER TABLE UserInfo ADD COLUMN currentusertype text");
			db.execSQL("ALTER TABLE UserInfo ADD COLUMN palmid text");
			return;
		}
		// Any other old version loses every stored account, because the table is dropped and
		// rebuilt with the current schema.
		db.execSQL("DROP TABLE IF EXISTS UserInfo");
		onCreate(db);
	}

}
