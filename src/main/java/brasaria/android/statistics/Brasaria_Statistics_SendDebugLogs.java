/*
 * Reports debug log entries to a statistics server and keeps failed ones for a later retry. The
 * constructor splits the configured statistics URL into a scheme and a host, and every request
 * joins these with a fixed path. SendLog builds a JSON record on a new thread and sends it as a
 * query string with a CRC32 id. If that send fails, it stores the record in a local SQLite table.
 * ReSendLogs later walks that table on its own thread, resends each row in the same format and
 * deletes only the rows the server accepts with code 200.
 */
package brasaria.android.statistics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_Statistics_SendDebugLogs {
	private Context mContext;
	private String mHost;
	private String mScheme = "http://";
	/**
	 * Fixed endpoint path; any path in the configured statistics URL is dropped by the constructor
	 * and replaced by this one.
	 */
	private static final String path = "/logmonitor/sdk/stat/ac";
	
	/**
	 * Suffix appended to the log text before hashing in getId, so the id depends on both the text
	 * and this constant.
	 */
	private static final String CRC32_TAG = "IT is a good day to play.";

	@SuppressLint("DefaultLocale")
	public Brasaria_Statistics_SendDebugLogs(Context con) {
		mContext = con;
		String url = Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
		// When the URL is null, mHost stays unset and mScheme keeps its default.
		if (url != null) {
			String hostAndPath = "";
			if (url.toUpperCase().startsWith("HTTPS://")) {
				hostAndPath = url.substring("HTTPS://".length());
				mScheme = "https://";
			} else {
				hostAndPath = url.substring("HTTP://".length());
			}
			int index = hostAndPath.indexOf("/");
			// No slash (-1) or a slash at position 0 makes the whole remainder the host. Otherwise
			// the host ends before the first slash, so a host:port pair stays intact.
			if (index <= 0) {
				index = hostAndPath.length();
			}
			mHost = hostAndPath.substring(0, index);
		}
	}

	/**
	 * @param mlogid
	 *            日志ID
	 * @param str
	 *            内容
	 */
	public void SendLog(final String mlogid, final String str) {

		String logs_switch = Brasaria_Entry_Model.getInstance().netInitData
				.getLogSwitch();
		// Only a switch value of exactly "0" turns sending off, and then the entry is neither sent
		// nor saved; null or any other value allows sending.
		if ("0".equals(logs_switch)) {
			Logs.i("logs", "sendlog return");
			return;
		}
		// Network and database work runs on a fresh thread per call, so the caller returns at once
		// and several sends can overlap.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = mScheme + mHost + path;
				Logs.i("logs", "url = " + url);

				String depart = "androidDebug";
				String logid = mlogid;
				String serviceId = Brasaria_Entry_Model.getInstance().localInitData.serviceId;

				JSONObject jsonLog = new JSONObject();
				try {
					String appname = "";
					// A failed app name lookup only leaves appName empty; the record is still
					// sent.
					try {
						appname = Brasaria_GetResId.GetString(mContext, "app_name");
					} catch (Exception e) {
						e.printStackTrace();
					}
					jsonLog.put("logtime", Brasaria_Statics.getTimeDate());
					jsonLog.put("appName", appname);
					// isStringNull turns nulls into empty strings so each key stays present in the
					// JSON.
					jsonLog.put("PhoneMac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
					jsonLog.put("userId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
					jsonLog.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
					jsonLog.put("roleName", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
					jsonLog.put("logValue", isStringNull(str));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String logStr = jsonLog.toString();
				Logs.i("logs", "logStr = <" + logStr + ">");
				// The id is derived from the exact serialized text, so ReSendLogs, hashing the
				// same stored text, reproduces the same id.
				String id = getId(logStr);

				String req = null;
				try {
					// Only logStr is URL-encoded; depart, logid, serviceId and id are inserted as
					// they are.
					req = "depart=" + depart + "&logid=" + logid
							+ "&serviceId=" + serviceId + "&id=" + id
							+ "&logStr="
							+ URLEncoder.encode(logStr, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Logs.i("logs", "req = <" + req + ">");

				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				String response = http.Get_HttpString(url, req, false, true,
						Brasaria_Statics.getHeader(), 0);

				Logs.i("logs", "response = <" + response + ">");
				JSONObject json;
				boolean issendok = false;
				// Success needs a non-null body that parses as JSON with an integer code of 200. A
				// null body, unparsable JSON, a missing code or any other code all count as
				// failure.
				if (response != null) {
					try {
						json = new JSONObject(response);
						int code = json.getInt("code");
						if (code == 200) {
							issendok = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!issendok) {
					ContentValues data = new ContentValues();
					data.put("logid", logid);
					data.put("logvalue", logStr);
					// Only logid and the serialized record are stored, and the id is recomputed on
					// resend. The row is written through Brasaria_Entry_Model.mActivity rather
					// than mContext.
					SaveLOG(Brasaria_Entry_Model.mActivity, data);
				}
			}
		}).start();
	}

	/**
	 * 将本地保存的日志重新发送到服务器
	 */
	public void ReSendLogs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				HashMap<String, String> map = null;

				DK_UseSqlLite userlite = new DK_UseSqlLite(mContext);
				try {
					userlite.OpenWriteDB(LOGS_DB_Name, LOGS_DB_Version,
							LOGS_DB_Info);
					cursor = userlite.QueryDB(LOGS_DB_Table_Name, null, null,
							null, null, null, null, null);
					if (cursor != null) {
						int isize = cursor.getCount();
						cursor.moveToFirst();
						// Walks the rows by count and advances the cursor at the end of each pass.
						// Each row is copied into a fresh map keyed by the LOGS_DB_Field column
						// names.
						for (int i = 0; i < isize; i++) {
							map = new HashMap<String, String>();
							for (int j = 0; j < LOGS_DB_Field.length; j++) {
								String value = cursor.getString(cursor
										.getColumnIndex(LOGS_DB_Field[j]));
								map.put(LOGS_DB_Field[j], value);
							}

							// *** send logs 开始。
							final String url = mScheme + mHost + path;
							Logs.i("logs", "url = " + url);

							String depart = "androidDebug";
							String logid = map.get("logid");
							String serviceId = Brasaria_Entry_Model
									.getInstance().localInitData.serviceId;

							String logStr = map.get("logvalue");
							Logs.i("logs", "logStr = <" + logStr + ">");
							String id = getId(logStr);

							String req = "depart=" + depart + "&logid="
									+ logid + "&serviceId=" + serviceId
									+ "&id=" + id + "&logStr="
									+ URLEncoder.encode(logStr, "UTF-8");
							Logs.i("logs", "req = <" + req + ">");

							Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
							String response = http.Get_HttpString(url, req,
									false, true, Brasaria_Statics.getHeader(), 0);

							Logs.i("logs", "response = <" + response + ">");
							JSONObject json;
							if (response != null) {
								try {
									json = new JSONObject(response);
									int code = json.getInt("code");
									// Only an accepted row is deleted, by its DK_ID; rejected or
									// unanswered rows stay for the next ReSendLogs call.
									if (code == 200) {
										boolean isok = userlite
												.DeleteDataFromDB(
														LOGS_DB_Table_Name,
														"DK_ID", map
																.get("DK_ID"));
										Logs.i("logs",
												"ReSendLogs, delete data, isok = "
														+ isok);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Pauses one second between rows. An interrupt here throws and ends
							// the whole pass.
							Thread.sleep(1000);

							// *** send logs 结束。

							cursor.moveToNext();
						}
						cursor.close();
						cursor = null;
					}
					userlite.CloseDB();
				} catch (Exception e) {
					e.printStackTrace();
					userlite.CloseDB();
				}
			}
		}).start();
	}

	private String getId(String logStr) {
		String logValue = logStr + CRC32_TAG;
		CRC32 crc = new CRC32();
		// Uses the platform default charset, so the checksum covers those bytes.
		byte[] buffer = logValue.getBytes();
		crc.update(buffer);
		// CRC32 yields an unsigned 32-bit value, so the id is a decimal string from 0 to
		// 4294967295.
		return String.valueOf(crc.getValue());
	}

	private String isStringNull(String arg) {
		if (arg == null) {
			return "";
		}
		return arg;
	}

	private static final String LOGS_DB_Name = "LOGS_Info_v1.db";
	private static final int LOGS_DB_Version = 1;
	private static final String LOGS_DB_Table_Name = "LOGS_Info_Table"; // 表名
	/**
	 * Column names read back by ReSendLogs; they must match the column definitions in
	 * LOGS_DB_Info.
	 */
	private static final String[] LOGS_DB_Field = new String[] { "DK_ID",
			"logid", "logvalue" };

	/**
	 * Pairs of table name and column definition. DK_ID is the autoincrement key used to delete a
	 * resent row.
	 */
	private static final String[][] LOGS_DB_Info = {
			{ LOGS_DB_Table_Name,
					"DK_ID integer primary key autoincrement,logid text,logvalue text" }, };

	/**
	 * 存储发送失败的日志
	 */
	private void SaveLOG(Context context, ContentValues SendContent) {
		DK_UseSqlLite dksqlite = new DK_UseSqlLite(context);
		try {
			dksqlite.OpenWriteDB(LOGS_DB_Name, LOGS_DB_Version, LOGS_DB_Info);
			dksqlite.AddDatatoDB(SendContent, LOGS_DB_Table_Name);
			dksqlite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			dksqlite.CloseDB();
		}
	}

}
