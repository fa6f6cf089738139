/*
 * Wraps one SQLite table behind add, filtered read, update and delete calls, all routed through
 * the DK_UseSqlLite helper. Each public method forwards to a private worker that opens the
 * database with the stored name, version and table info, runs one operation, and closes it.
 * Exceptions are printed and swallowed, so callers see only a default result: 0 for an insert,
 * null for a read, nothing for updates and deletes. GetData loads every row and filters on the
 * last field in Java rather than in SQL.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import brasaria.tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_Statistics_DB
{
	private String DB_Name;						//数据库名称
	private String Table_Name;					//表名
	private String[] DB_Field;					//字段
	private String[][] DB_Info;					//表结构信息
	private int DB_Version;						//数据库版本号
	
	/**
	 * Stores the passed references as they are; the arrays are not copied.
	 */
	public Brasaria_Statistics_DB(String pDB_Name,String pTable_Name,String[] pDB_Field,String[][] pDB_Info,int pDB_Version)
	{
		DB_Name = pDB_Name;
		Table_Name = pTable_Name;
		DB_Field = pDB_Field;
		DB_Info = pDB_Info;
		DB_Version = pDB_Version;
	}
	
	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value)
	{
		// Doubles each single quote so a value can sit inside '...'; for example it's becomes
		// it''s. String.valueOf turns a null into the four-character text null.
		return String.valueOf(value).replace("'", "''");
	}
	
	//=======================================================
	//添加数据
	//=======================================================
	//添加数据
	public long AddData(Context mContext,ContentValues values)
	{
		//添加到手机上，暂时放数据库中
		return AddDataToPhone(mContext,values);
	}
	//添加数据到数据库
	//返回最新的数据ID
	private long AddDataToPhone(Context mContext,ContentValues values)
	{
		// Stays 0 if opening or inserting throws, so 0 signals failure to the caller.
		long id = 0;
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		try
		{
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			id = sqllite.AddDatatoDB(values, Table_Name);
			sqllite.CloseDB();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Closed in the catch as well, so a failed insert does not leave the connection open.
			sqllite.CloseDB();
		}
		return id;
	}
	
	
	//=======================================================
	//查询数据
	//=======================================================
	//查询数据库中标志匹配的数据
	public String[][] GetData(Context mContext,String flag)
	{
		// Remains null when no row matches.
		String[][] m_Datas = null;
		
		//查询数据库
		ArrayList data = new ArrayList();
		HashMap mHashMap = null;
		Cursor c = null;
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		try
		{
			sqllite.OpenReadDB(DB_Name, DB_Version, DB_Info);
			// All null arguments fetch every column of every row; matching by flag happens in the
			// loop below.
			c = sqllite.QueryDB(Table_Name, null, null, null, null, null, null, null);
			if(c != null)
			{
				int c_Count = c.getCount();			//获取数据条数
				// The cursor must be placed on the first row before reading. The loop runs exactly
				// getCount() times, moving forward once per pass.
				c.moveToFirst();
				for(int i=0;i<c_Count;i++)
				{
					// The flag is taken to be the last field; a row with a null flag0 is skipped.
					String flag0 = c.getString(c.getColumnIndex(DB_Field[DB_Field.length-1]));
					if(flag0 != null && flag0.equals(flag))
					{
						mHashMap = new HashMap();
						
						// Copies every field of a matching row into a map keyed by column name.
						for(int j=0;j<DB_Field.length;j++)
						{
							String data0 = c.getString(c.getColumnIndex(DB_Field[j]));
							mHashMap.put(DB_Field[j], data0);
						}
						data.add(mHashMap);
					}
					c.moveToNext();
				}
				c.close();
				c = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Runs after both the normal path and a caught exception.
		sqllite.CloseDB();
		sqllite = null;
		
		//把查询结果转成String[][]
		if(data.size() > 0)
		{
			//把数据整理成String[][]
			m_Datas = new String[data.size()][DB_Field.length];
			for(int i=0;i<data.size();i++)
			{
				mHashMap = (HashMap)data.get(i);
				String[] row = new String[DB_Field.length];
				for(int j=0;j<row.length;j++)
				{
					row[j] = (String)mHashMap.get(DB_Field[j]);
				}
				m_Datas[i] = row;
			}
			return m_Datas;
		}
		
		return m_Datas;
	}
	
	//============================================
	//更新数据
	//============================================
	//更新数据库中数据
	public void UpdateData(Context mContext,String fieldname,String fieldname_value,String setfield,String setfield_value)
	{
		UpdateDataToPhone(mContext,fieldname,fieldname_value,setfield,setfield_value);
	}
	//更新数据库中数据
	private void UpdateDataToPhone(Context mContext,String fieldname,String fieldname_value,String setfield,String setfield_value)
	{
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		try
		{
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			//执行修改语句
			String sql = "update " + Table_Name + " set " + setfield 
				+ "='" + escapeSql(setfield_value) + "' where " + fieldname + "='"
				+ escapeSql(fieldname_value) + "'";
			sqllite.OperateSQL(sql);
			sqllite.CloseDB();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}
	
	//批量 更新
	//更新数据库中数据
	public void UpdateDataMore(Context mContext,String fieldname,String[] fieldname_value,String setfield,String setfield_value)
	{
		UpdateDataToPhoneMore(mContext,fieldname,fieldname_value,setfield,setfield_value);
	}
	//批量更新数据库中数据
	private void UpdateDataToPhoneMore(Context mContext,String fieldname,String[] fieldname_value,String setfield,String setfield_value)
	{
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		try
		{
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			//执行修改语句
			int len = fieldname_value.length;
			for(int i=0;i<len;i++)
			{
				// One update per value over a single open connection. If one throws, the loop
				// stops and the remaining values are not processed.
				String sql = "update " + Table_Name + " set " + setfield 
				+ "='" + escapeSql(setfield_value) + "' where " + fieldname + "='"
				+ escapeSql(fieldname_value[i]) + "'";
				sqllite.OperateSQL(sql);
			}
			sqllite.CloseDB();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}
	
	//用ContentValues做
	public void UpdateDataMore(Context mContext,String fieldname,String fieldname_value,ContentValues contentvalues)
	{
		UpdateDataMoreToPhone(mContext,fieldname,fieldname_value,contentvalues);
	}
	//更新数据库中数据
	private void UpdateDataMoreToPhone(Context mContext,String fieldname,String fieldname_value,ContentValues contentvalues)
	{
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		try
		{
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			//执行修改语句
			sqllite.UpdateDataFromDB(Table_Name, fieldname, fieldname_value, contentvalues);
			sqllite.CloseDB();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}
	
	
	//============================================================
	//删除数据
	//============================================================
	//批量删除数据库中数据
	public void DeleteData(Context mContext,String fieldname,String[] fieldname_value)
	{
		DeleteDataToPhone(mContext,fieldname,fieldname_value);
	}
	//删除数据库中数据
	private void DeleteDataToPhone(Context mContext,String fieldname,String[] fieldname_value)
	{
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		try
		{
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			//执行删除语句
			int len = fieldname_value.length;
			for(int i=0;i<len;i++)
			{
				sqllite.DeleteDataFromDB(Table_Name, fieldname, fieldname_value[i]);
			}
			sqllite.CloseDB();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}
	
	//删除整个数据库
	public boolean DeleteDB(Context mContext)
	{
		return DeleteDBFromPhone(mContext);
	}
	private boolean DeleteDBFromPhone(Context mContext)
	{
		DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
		// Deletes by database name without opening it first; the helper's boolean is returned as
		// is.
		return sqllite.DeleteDB(DB_Name);
	}
}
