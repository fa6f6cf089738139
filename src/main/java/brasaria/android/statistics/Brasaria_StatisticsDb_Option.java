/*
 * Stores statistics records as rows in a single SQLite table and later reads, flags or deletes
 * them. Each entry point builds a fresh Brasaria_Statistics_DB from the same static name, table,
 * field list, create statement and version, then hands it one operation. Records can be added,
 * read back by flag, given a new INFOFLAG by DK_ID in bulk, or deleted by DK_ID in bulk. The whole
 * database file can also be dropped. No handle is kept between calls.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.content.Context;

public class Brasaria_StatisticsDb_Option
{
	/**
	 * Overwritten with the caller's Context on every call and then passed straight on. No other
	 * method reads it.
	 */
	private static Context mContext = null;
	
	public static final String SstatisticsInfo_DB_Name = "Statistics_Info_v1.db";					//统计信息数据库名称 
	public static final String SstatisticsInfo_DB_Table = "Statistics_Info_Table";					//表名
	/**
	 * Order matters: index 0 is DK_ID, indexes 1 to 4 are filled by addStatisticsInfo, and the
	 * last entry (INFOFLAG) is the column GetData filters on.
	 */
	public final static String[] SstatisticsInfo_DB_Field = new String[]{
		"DK_ID",				//内部实用ID
		
		"INFOID",				//ID值-序号
		"INFOKEY",				//项目关键字
		"INFOVAL",				//项目值
		"INFOFLAG",				//项目标志
		
	};						//字段
	
	/**
	 * Each inner array is a table name followed by its column definitions, handed unchanged to the
	 * SQLite helper when a database is opened.
	 */
	public final static String[][] SstatisticsInfo_DB_Info = new String[][]{
		new String[]{
			"Statistics_Info_Table",
			"DK_ID integer primary key autoincrement," +
				"INFOID text," +
				"INFOKEY text," +
				"INFOVAL text," +
				"INFOFLAG text"					//具体数据库创建语句
		}
	};		//表结构信息
	public final static int SstatisticsInfo_DB_Version = 1;							//数据库版本号
	
	
	//统计信息表
	//添加统计信息
	public static void addStatisticsInfo(String sql_infoID,
										String sql_infoKEY,
										String sql_infoVAL,
										String sql_infoFLAG,
										Context context)
	{
		mContext = context;
		// A new wrapper is built per call, so every operation opens and closes its own database
		// connection.
		Brasaria_Statistics_DB mDB = new Brasaria_Statistics_DB(
				SstatisticsInfo_DB_Name,
				SstatisticsInfo_DB_Table,
				SstatisticsInfo_DB_Field,
				SstatisticsInfo_DB_Info,
				SstatisticsInfo_DB_Version
		);
		ContentValues values=new ContentValues();
		// DK_ID at index 0 is left out so SQLite assigns it through autoincrement.
		values.put(SstatisticsInfo_DB_Field[1], sql_infoID);
		values.put(SstatisticsInfo_DB_Field[2], sql_infoKEY);
		values.put(SstatisticsInfo_DB_Field[3], sql_infoVAL);
		values.put(SstatisticsInfo_DB_Field[4], sql_infoFLAG);
		mDB.AddData(mContext, values);
	}
	
	//查询统计信息
	public static String[][] queryStatisticsInfo(Context context,String flag)
	{
		mContext = context;
		Brasaria_Statistics_DB mDB = new Brasaria_Statistics_DB(
				SstatisticsInfo_DB_Name,
				SstatisticsInfo_DB_Table,
				SstatisticsInfo_DB_Field,
				SstatisticsInfo_DB_Info,
				SstatisticsInfo_DB_Version
		);
		// Rows whose INFOFLAG equals flag come back as columns in field order, DK_ID first.
		// Returns null when none match or the read fails.
		return mDB.GetData(mContext,flag);
	}
	
	//批量更新统计信息
	public static void updataStatisticsInfoMore(Context context,String[] pIds,String flag)
	{
		mContext = context;
		Brasaria_Statistics_DB mDB = new Brasaria_Statistics_DB(
				SstatisticsInfo_DB_Name,
				SstatisticsInfo_DB_Table,
				SstatisticsInfo_DB_Field,
				SstatisticsInfo_DB_Info,
				SstatisticsInfo_DB_Version
		);
		// Each id is matched against DK_ID, and INFOFLAG is set to flag on every match.
		mDB.UpdateDataMore(mContext, "DK_ID", pIds, "INFOFLAG", flag);
	}
	
	//批量删除统计信息
	public static void deleteStatisticsInfoMore(Context context,String[] pIds)
	{
		mContext = context;
		Brasaria_Statistics_DB mDB = new Brasaria_Statistics_DB(
				SstatisticsInfo_DB_Name,
				SstatisticsInfo_DB_Table,
				SstatisticsInfo_DB_Field,
				SstatisticsInfo_DB_Info,
				SstatisticsInfo_DB_Version
		);
		// Deletes every row whose DK_ID equals one of pIds, one statement per id.
		mDB.DeleteData(mContext, "DK_ID", pIds);
	}
	
	//删除数据库
	public static boolean deleteStatisticsInfo(Context context)
	{
		mContext = context;
		Brasaria_Statistics_DB mDB = new Brasaria_Statistics_DB(
				SstatisticsInfo_DB_Name,
				SstatisticsInfo_DB_Table,
				SstatisticsInfo_DB_Field,
				SstatisticsInfo_DB_Info,
				SstatisticsInfo_DB_Version
		);
		// Drops the whole database file by name instead of only clearing the table.
		return mDB.DeleteDB(mContext);
	}
	
}
