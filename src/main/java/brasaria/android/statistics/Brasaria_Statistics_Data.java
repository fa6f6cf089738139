/*
 * Keeps the statistics settings in static fields shared by every instance: server version,
 * heartbeat period, send type, page size, upload URL, special attribute, log-ID whitelist and
 * per-log configs. saveServerLogInfo fills these from a server JSON reply, and initValidLogsInfo
 * seeds the whitelist with built-in IDs. Each instance holds its own batch of log rows.
 * getStatisticsLogsInfo loads stored rows into mDataInfo and sets mSendingLogNumber.
 * createStatisticsRequestPacket then refreshes account and role data and serializes one page of
 * those rows with device, account, role and setting fields, so both calls must run on the same
 * instance in that order.
 */
package brasaria.android.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_Data {
	/**
	 * Starts as "1.0" and is replaced by the "version" field in saveServerLogInfo; each packet
	 * sends it back.
	 */
	private static String mVersion = "1.0"; // 服务器返回的版本id
	private static int mPeriod = 300;// 发送心跳间隔时间
	private static int mType = 0;// 日志发送策略
	/**
	 * Limits the rows in one packet and is also the page stride, so page n starts at row n *
	 * mPageSize.
	 */
	private static int mPageSize = 20;// 每条POST最大带日志信息条数
	/**
	 * Null until a non-empty URL arrives; an empty server value leaves the previous URL in place.
	 */
	private static String mStatisticsUrl;// 初始化返回的发送日志地址
	private static String mSpecialAttr = "";// 随统计数据发送的特殊属性
	/**
	 * While null, DetermineLegalLog rejects every ID; an empty array makes it accept every ID.
	 */
	private static String[] validLogsInfo;// 服务器返回日志白名单ID
	private static final String[] DefaultValidLogID = { "0", "1", "2", "3",
			"4", "5", "6", "7", "8", "9", "91", "92", "10", "11", "12", "13",
			"14", "15", "16", "110", "114", "115", "116", "11001", "11002",
			"11003", "11004", "1001", "1002", "1003", "2001", "70001", "70002",
			"21000" };// 未获取服务器日志白名单情况下默认可用ID
	/**
	 * While null, DetermineSpecialLogs returns the fallback type 2 for every ID.
	 */
	private static LogConfigsInfo[] logConfigsInfo;// 服务器日志配置信息
	/**
	 * Rows still to send: set to the loaded row count, then lowered by one page on each
	 * getLogsInfo call.
	 */
	private int mSendingLogNumber;// 获取本次发送可用日志条数
	private LogAccountInfo mAccountInfo = new LogAccountInfo();// 账号登陆信息
	private LogRoleInfo mRoleInfo = new LogRoleInfo();// 账号角色信息
	private LogDataInfo[] mDataInfo = null;// 账号有效游戏日志数据信息

	Brasaria_Statistics_Data() {
	}

	class LogConfigsInfo {// 服务器日志配置信息
		String logId = "";
		String logKey = "";
		String periodicity = "";// 发送类型
	}

	class LogAccountInfo {// 账号当前登陆信息
		String accountName = "";
		String ucenter = "";
		String uid = "";
	}

	class LogRoleInfo {// 账号当前角色信息
		String logicDeployNodeCode = "";
		String roleId = "";
		String roleName = "";
	}

	class LogDataInfo {// 账号有效游戏日志数据信息
		String logId = "";
		String logKey = "";
		String logVal = "";
	}

	public static String getServerVersion() {
		return mVersion;
	}

	public static void setServerVersion(String serverVersionId) {
		mVersion = serverVersionId;
	}

	public static int getLogPeriod() {
		return mPeriod;
	}

	public static void setLogPeriod(int logPeriod) {
		mPeriod = logPeriod;
	}

	public static int getLogType() {
		return mType;
	}

	public static void setLogType(int logType) {
		mType = logType;
	}

	public static Integer getPageSize() {
		return mPageSize;
	}

	public static void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public static String getStatisticsUrl() {
		return mStatisticsUrl;
	}

	public static void setStatisticsUrl(String statisticsUrl) {
		// A null argument throws NullPointerException here, because length() is called on it.
		if(statisticsUrl.length()>0){
			mStatisticsUrl = statisticsUrl;
		}
	}

	public static String getSpecialAttr() {
		return mSpecialAttr;
	}

	public static void setSpecialAttr(String specialAttr) {
		mSpecialAttr = specialAttr;
	}

	public static void cleanSpecialAttr() {
		mSpecialAttr = "";
	}

	/**
	 * When no user is logged in, all three fields are cleared, so a packet never carries the
	 * previous user's data; getPublicValue turns null values into "".
	 */
	public void setAccountInfo() {
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			mAccountInfo.accountName = getPublicValue(Brasaria_Entry_Model
					.getInstance().userInfo.getUserName());
			mAccountInfo.ucenter = getPublicValue(Brasaria_Entry_Model
					.getInstance().netInitData.getUser_url());
			mAccountInfo.uid = getPublicValue(Brasaria_Entry_Model.getInstance().userInfo
					.getUserID());
		} else {
			mAccountInfo.accountName = "";
			mAccountInfo.ucenter = "";
			mAccountInfo.uid = "";
		}
	}

	/**
	 * Mirrors setAccountInfo for the current game role and clears the fields when no game info is
	 * set.
	 */
	public void setRoleInfo() {
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			mRoleInfo.logicDeployNodeCode = getPublicValue(Brasaria_Entry_Model
					.getInstance().mGameInfo.getGameServerId());
			mRoleInfo.roleId = getPublicValue(Brasaria_Entry_Model.getInstance().mGameInfo
					.getRoleId());
			mRoleInfo.roleName = getPublicValue(Brasaria_Entry_Model.getInstance().mGameInfo
					.getRoleName());
		} else {
			mRoleInfo.logicDeployNodeCode = "";
			mRoleInfo.roleId = "";
			mRoleInfo.roleName = "";
		}
	}

	public int getSendingLogNumber() {
		return mSendingLogNumber;
	}

	/**
	 * Builds a new array element by element, so the whitelist never shares storage with
	 * DefaultValidLogID.
	 */
	public void initValidLogsInfo() {
		int validLogLen = DefaultValidLogID.length;
		validLogsInfo = new String[validLogLen];
		for (int i = 0; i < validLogLen; i++) {
			validLogsInfo[i] = DefaultValidLogID[i];
		}
	}

	/**
	 * "pagesize" must be a JSON int, while "period" and "type" are strings parsed with
	 * Integer.valueOf. Any missing or malformed required field makes this return false, but
	 * setters that already ran stay applied. The "validLogs" and "logConfigs" arrays are optional,
	 * and without them the previous whitelist and configs are kept.
	 */
	public boolean saveServerLogInfo(String resInfo) {
		boolean res = true;
		try {
			JSONObject jObject = new JSONObject(resInfo);
			setPageSize(jObject.getInt("pagesize"));// 每条POST最大带日志信息条数
			setLogPeriod(Integer.valueOf(jObject.getString("period")));// 发送心跳间隔时间
			setLogType(Integer.valueOf(jObject.getString("type")));// 日志发送策略
			setStatisticsUrl(jObject.getString("url"));// 返回的新的发送日志地址
			setServerVersion(jObject.getString("version"));// 返回版本id
			JSONArray jValidLogs = jObject.optJSONArray("validLogs");//服务器返回日志白名单ID
			// An empty array here leaves an empty whitelist, which DetermineLegalLog treats as
			// allowing every ID.
			if (jValidLogs != null) {
				int validLogLen = jValidLogs.length();
				validLogsInfo = new String[validLogLen];
				for (int i = 0; i < validLogLen; i++) {
					validLogsInfo[i] = jValidLogs.getString(i);
				}
			}
			JSONArray jLogConfigs = jObject.optJSONArray("logConfigs");//服务器返回日志配置信息
			if (jLogConfigs != null) {
				int logConfigsLen = jLogConfigs.length();
				logConfigsInfo = new LogConfigsInfo[logConfigsLen];
				for (int i = 0; i < logConfigsLen; i++) {
					// A non-object entry gives null here, and the getString below then throws, so
					// the method returns false.
					JSONObject jLogConfigsObject = jLogConfigs.optJSONObject(i);
					logConfigsInfo[i] = new LogConfigsInfo();
					logConfigsInfo[i].logId = jLogConfigsObject.getString("logId");
					logConfigsInfo[i].logKey = jLogConfigsObject.getString("logKey");
					logConfigsInfo[i].periodicity = jLogConfigsObject.getString("periodicity");
				}
			}
		} catch (Exception e) {
			Logs.e("info", "Exception e = " + e);
			res = false;
		}
		return res;
	}

	/**
	 * count is the page index handed to getLogsInfo. signKey is the Base64 of the native keystore
	 * value when context is null, and otherwise the MD5 hex of the app signature. If a
	 * JSONException occurs, the fields added so far are still returned.
	 */
	public String createStatisticsRequestPacket(int count, Context context) {
		setAccountInfo();
		setRoleInfo();
		JSONObject jStatisticsData = new JSONObject();
		try {
			JSONObject jAccountObject = new JSONObject();
			JSONObject jRoleObject = new JSONObject();
			jStatisticsData.put("device", getDeviceObject());
			jAccountObject.put("accountName", mAccountInfo.accountName);
			JSONObject jUcenter = new JSONObject();
			jUcenter.put("url", mAccountInfo.ucenter);
			jAccountObject.put("ucenter", jUcenter);
			jAccountObject.put("uid", mAccountInfo.uid);
			jStatisticsData.put("account", jAccountObject);
			jRoleObject.put("logicDeployNodeCode", mRoleInfo.logicDeployNodeCode);
			jRoleObject.put("roleId", mRoleInfo.roleId);
			jRoleObject.put("roleName", mRoleInfo.roleName);
			jStatisticsData.put("role", jRoleObject);
			jStatisticsData.put("specAttr", getSpecialAttr());
			jStatisticsData.put("logs", getLogsInfo(count));
			jStatisticsData.put("pagesize", getPageSize());
			// period and type go out as strings and pagesize as a number, the same forms
			// saveServerLogInfo reads them in.
			jStatisticsData.put("period", String.valueOf(getLogPeriod()));
			jStatisticsData.put("time",Brasaria_Statics.getTimeDate());
			jStatisticsData.put("type", String.valueOf(getLogType()));
			jStatisticsData.put("version", getServerVersion());
			if(context==null){
			    jStatisticsData.put("signKey", Brasaria_Statics.base64encode(
						brasaria_android_SdkJni.GetKeystore(Brasaria_Entry_Model.mActivity)));
			}else{
				jStatisticsData.put("signKey", Brasaria_Statics.
						base64encode(getSign(context)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("info", "JSONException e = " + e);
		}
		return jStatisticsData.toString();
	}
	// 获取游戏有效日志信息
	public String[] getStatisticsLogsInfo(int logID, String logKey,
			String logVal, String infoFlag, Context context) {
		// Column 0 of each stored row goes into the returned array, and columns 1 to 3 become
		// logId, logKey and logVal. Returns null when no rows are stored.
		String[] retInfo = null;
		String[][] statisticsInfo = null;
		if (context != null) {
			statisticsInfo = Brasaria_StatisticsDb_Option.queryStatisticsInfo(
					context, infoFlag);
		} else {
			statisticsInfo = Brasaria_StatisticsDb_Option.queryStatisticsInfo(
					Brasaria_Entry_Model.mActivity, infoFlag);
		}
		Logs.i("info", "getStatisticsLogsInfo logId = " + logID);
		// Logs 1 and 114 go ahead even with nothing stored, which gives a single-entry batch
		// holding the passed event.
		if (statisticsInfo != null || logID==1||logID==114) {
			int dataNum = 0;
			if (statisticsInfo != null) {
				dataNum = statisticsInfo.length;
				if (dataNum > 0) {
					retInfo = new String[dataNum];
					for (int i = 0; i < dataNum; i++) {
						retInfo[i] = statisticsInfo[i][0];
					}
				}
			}
			// One extra slot for the event passed in, which is placed at index 0 ahead of the
			// stored rows.
			if (logID == 1 || logID == 114) {
				dataNum++;
			}
			mDataInfo = new LogDataInfo[dataNum];
			if (logID != 0 && logID != 1 && logID != 114) {
				for (int i = 0; i < dataNum; i++) {
					mDataInfo[i] = new LogDataInfo();
					mDataInfo[i].logId = statisticsInfo[i][1];
					mDataInfo[i].logKey = statisticsInfo[i][2];
					mDataInfo[i].logVal = statisticsInfo[i][3];
				}
			} else {
				// Example with 3 stored rows: for logID 114, dataNum is 4, slot 0 holds the new
				// event and slots 1 to 3 hold rows 0 to 2. For logID 0, slot 0 holds row 2, then
				// rows 0 and 1 follow.
				int i=0;
                mDataInfo[i] = new LogDataInfo();
				if (logID == 0) {
					mDataInfo[i].logId = statisticsInfo[dataNum - 1][1];
					mDataInfo[i].logKey = statisticsInfo[dataNum - 1][2];
					mDataInfo[i].logVal = statisticsInfo[dataNum - 1][3];
				} else if (logID == 1 || logID == 114) {
					mDataInfo[i].logId = logID+"";
					mDataInfo[i].logKey = logKey;
					mDataInfo[i].logVal = logVal;
				}
                i++;
				// dataNum-1 rows are copied: for 1 and 114 that is every stored row, and for 0
				// every row except the last, which is already at the front.
				for (int j = 0; j < dataNum-1; j++) {
					mDataInfo[i] = new LogDataInfo();
					mDataInfo[i].logId = statisticsInfo[j][1];
					mDataInfo[i].logKey = statisticsInfo[j][2];
					mDataInfo[i].logVal = statisticsInfo[j][3];
					i++;
				}
			}
			// Overwrites any count left from an earlier load.
			mSendingLogNumber = dataNum;
		}
		return retInfo;
	}
	// 设备信息
	private JSONObject getDeviceObject() {
		// IMEI and MAC come from the shared phone-info map, and lauchServer carries the current
		// upload URL.
		JSONObject jDeviceObject = new JSONObject();
		try {
			JSONObject jSdkInfo = new JSONObject();
			jDeviceObject.put("deviceUniqueId", "");// 游戏设备唯一标识
			jDeviceObject.put("idfa", "");// ios标识
			jDeviceObject.put("imei", Brasaria_Statics.mMapPhoneInfo.get("p_info_imei"));// 移动终端唯一标识
			JSONObject jlauchserver = new JSONObject();
			jlauchserver.put("url", mStatisticsUrl);// 初始化返回的发送日志地址
			jDeviceObject.put("lauchServer", jlauchserver);
			jDeviceObject.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));// 移动终端MAC地址
			jDeviceObject.put("openuuid", "");// android标识
			jSdkInfo.put("platform", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);// 移动终端平台信息
			jSdkInfo.put("locale", Brasaria_Entry_Model.getInstance().localInitData.localeId);// 支付场景代码
			jDeviceObject.put("sdkInfo", jSdkInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e("info", "JSONException e = " + e);
		}
		return jDeviceObject;
	}

	// 游戏日志信息
	private JSONArray getLogsInfo(int count) {
		// Example with pageSize 20 and 45 rows: count 0 sends rows 0 to 19 and leaves 25, count 1
		// sends rows 20 to 39 and leaves 5. Count 2 then sends rows 40 to 44, since 5 < 20, and
		// leaves 0.
		JSONArray jLogsArray = new JSONArray();
		if (mDataInfo != null && mDataInfo.length > 0) {
			int dataNum = mSendingLogNumber;
			int pageSize = getPageSize();
			if (dataNum < pageSize) {
				mSendingLogNumber = 0;
			} else {
				mSendingLogNumber = dataNum - pageSize;
				dataNum = pageSize;
			}
			for (int i = count * pageSize; i < dataNum +count * pageSize; i++) {
				JSONObject newDataJson = createSubUpdateData(
						mDataInfo[i].logId, mDataInfo[i].logKey,
						mDataInfo[i].logVal);
				jLogsArray.put(newDataJson);
			}
		}
		return jLogsArray;
	}
	// 创建日志基本信息
	private JSONObject createSubUpdateData(String infoID, String infoKey,
			String infoVal) {
		JSONObject newDataJson = new JSONObject();
		try {
			newDataJson.put("id", infoID);// 统计时的ID
			newDataJson.put("key", infoKey);// 统计信息Key
			newDataJson.put("val", infoVal);// 统计Key对应的值
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e("info", "JSONException e = " + e);
		}
		return newDataJson;
	}
	// 校验值是否为空
	private String getPublicValue(String value) {
		// TextUtils.isEmpty treats null and "" alike, so null never reaches the JSON output.
		if (!TextUtils.isEmpty(value)) {
			return value;
		} else {
			return "";
		}
	}
	// 判断日志ID是否合法
	public boolean DetermineLegalLog(String logID) {
		// True for an exact match or an empty whitelist; false when no whitelist is loaded.
		boolean logFlag = false;
		if(validLogsInfo!=null){
			int logLen = validLogsInfo.length;
			if (logLen == 0) {
				logFlag = true;
			} else {
				for (int i = 0; i < logLen; i++) {
					if (logID.equals(validLogsInfo[i])) {
						logFlag = true;
						break;
					}
				}
			}
		}
		return logFlag;
	}
    //检测日志ID类型
	public int DetermineSpecialLogs(String logID) {
		// Returns the parsed periodicity of the first config whose logId matches; otherwise 2.
		int logType = 2;
		if(logConfigsInfo!=null){
			int logLen = logConfigsInfo.length;
			for (int i = 0; i < logLen; i++) {
				if (logID.equals(logConfigsInfo[i].logId)) {
					logType = Integer.valueOf(logConfigsInfo[i].periodicity);
					break;
				}
			}
		}
		return logType;
	}
	//签名
	private String getSign(Context context){
		// Hashes the first signing certificate with MD5; any exception leaves the result as "".
		String sign="";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			Signature signature = signatures[0];
			MessageDigest messageDigest  = MessageDigest.getInstance("MD5");
			messageDigest.update(signature.toByteArray());
			sign = toHex(messageDigest.digest());
		}catch(Exception e){}
		return sign;
	}
	
	private String toHex(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		// For each byte, "%02x" gives exactly two lowercase hex digits, negative bytes included,
		// so a 16-byte MD5 becomes 32 characters.
		for (int i = 0; i < bytes.length; i++) {
			buffer.append(String.format("%02x", bytes[i]));
		}
		return buffer.toString();
	}
}
