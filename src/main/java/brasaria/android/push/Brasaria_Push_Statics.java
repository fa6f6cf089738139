/*
 * Builds the data that push and statistics calls send: it reads keys from the brasaria.cfg asset,
 * fills the shared Brasaria_Statics.mMapPhoneInfo device map, and assembles per-request header
 * maps and push log entries. SendPushLog loads the config ids into static fields and into
 * Brasaria_Entry_Model's localInitData, and getHeader reads those same localInitData fields.
 * getHeader also reads mMapPhoneInfo, so that map must already exist, as created by
 * initMapPhoneInfo, before getHeader runs. Blank values are replaced by "0" through getHeaderValue
 * throughout.
 */
package brasaria.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import brasaria.android.PushServer.Brasaria_PushServer_DK_GetPhoneInfo;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Push_Statics {

	/**
	 * Fixed push channel identifiers; SendPushLog itself forwards whatever pushChannelID it
	 * receives, unchanged, under the "pushChannelID" key.
	 */
	public static final String PushChannelID_Brasaria = "210143010014000051014300";
	public static final String PushChannelID_360 = "210210000314000051014300";
	public static final String PushChannelID_Xg = "210333000314000051014300";
	public static final String PushChannelID_Google = "210339000214000051014300";
	
	/**
	 * Config values cached by SendPushLog; ServiceId also serves as the test for whether that load
	 * has already happened.
	 */
	private static String ServiceId;
	private static String ChannelId;
	private static String DeviceGroupId;
	private static String LocaleId;
	
	/**
	 * Log type codes: SendPushLog names the entry "msg-push" only for 70001 and "msg-click" for
	 * any other value, including 70002.
	 */
	public static final int PushLogType_push = 70001;
	public static final int PushLogType_click = 70002;
	
	/**
	 * Reads one key from the "brasaria.cfg" asset on every call, with no caching. A missing asset,
	 * a load error or an absent key all come back as "0", never null, because the result passes
	 * through getHeaderValue.
	 */
	public static String parseLocalData(Context con, String key) {
		String res = null;
		InputStream inFile = null;
		Properties mProperties = new Properties();
		try {
	        inFile = new BufferedInputStream(con.getAssets().open("brasaria.cfg"));
	        mProperties.load(inFile);
			res = getPropertyString(mProperties, key);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "parseLocalData, e == " + e);
			res = null;
		} finally {
			// Close failures are swallowed so they cannot replace the value already read.
			try { if (inFile != null) inFile.close(); } catch (Exception e) {}
		}
		return getHeaderValue(res);
	}
	
	public static long getCurrentTime(){
		// Whole seconds since the epoch; integer division drops the milliseconds, so 12345678 ms
		// gives 12345.
		return System.currentTimeMillis()/1000;
	};
	
	public static void SendPushLog(Context con, int logtype, String pushChannelID, String messageid, String status, String orderType, String orderInfo, String avoid_disturbing){
		HashMap<String, Object> paramsmap = new HashMap<String, Object>();
		try {
			// Loads the five config keys only while IsNull reports ServiceId unset; each load
			// reopens the asset once per key, five reads in all.
			if(Brasaria_Statics.IsNull(ServiceId)){
				ServiceId = parseLocalData(con, "serviceId");
				ChannelId = parseLocalData(con, "channelId");
				DeviceGroupId = parseLocalData(con, "deviceGroupId");
				LocaleId = parseLocalData(con, "localeId");
				String statisticsURL = parseLocalData(con, "initStatisticsUrl");

				// Copies the values into the shared model, where getHeader later picks up
				// serviceId, channelId, deviceGroupId and localeId for its header map.
				Brasaria_Entry_Model.getInstance().localInitData.serviceId = ServiceId;
				Brasaria_Entry_Model.getInstance().localInitData.channelId = ChannelId;
				Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId = DeviceGroupId;
				Brasaria_Entry_Model.getInstance().localInitData.localeId = LocaleId;
				Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl = statisticsURL;
			}
			// The device group id is sent twice, as platformId here and as msgDeviceGrpId below.
			paramsmap.put("platformId", DeviceGroupId);
			
			// Without a logged-in user or game role the fields are sent as "0" instead of being
			// left out.
			if(Brasaria_Entry_Model.getInstance().userInfo != null){
				paramsmap.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				paramsmap.put("accountName", Brasaria_Entry_Model.getInstance().userInfo.getUserName());
			}else{
				paramsmap.put("uid", "0");
				paramsmap.put("accountName", "0");
			}
			if(Brasaria_Entry_Model.getInstance().mGameInfo != null){
				paramsmap.put("roleId", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				paramsmap.put("roleName", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else{
				paramsmap.put("roleId", "0");
				paramsmap.put("roleName", "0");
			}
			if(Brasaria_Entry_Model.getInstance().netInitData != null){
				paramsmap.put("ucenterUrl", Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
			}else{
				paramsmap.put("ucenterUrl", "0");
			}
			
			paramsmap.put("time", Brasaria_Statics.getTimeDate());

			// Caller arguments go in as given, with no "0" substitution, so null values stay null
			// in the map.
			paramsmap.put("messageid", messageid);
			paramsmap.put("status", status);
			paramsmap.put("orderType", orderType);
			paramsmap.put("orderInfo", orderInfo);
			paramsmap.put("avoid_disturbing", avoid_disturbing);
			
			paramsmap.put("msgServiceId", ServiceId);
			paramsmap.put("msgChannelId", ChannelId);
			paramsmap.put("msgDeviceGrpId", DeviceGroupId);
			paramsmap.put("msgLocaleId", LocaleId);
			paramsmap.put("pushChannelID", pushChannelID);

		} catch (Exception e) {
			// A failure midway still falls through to saveGameLog below, which then sends whatever
			// keys were put before the exception.
			e.printStackTrace();
			Log.e("info", "SendPushLog e=" + e);
		}
		Brasaria_Statistics_Entry.getInstance().saveGameLog(String.valueOf(logtype), logtype == PushLogType_push ? "msg-push" : "msg-click", paramsmap, con);
	}
	
	public static void initMapPhoneInfo(Context context) {
		// The map is created once and reused; each call overwrites every key it sets here, but
		// keys set elsewhere, such as p_info_screensize, are kept.
		if(Brasaria_Statics.mMapPhoneInfo == null) {
			Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The empty default lets the check below fall back to the MAC read from the device.
		String macaddr = prefs.getString("Brasaria_Mac", "");
 
		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getAndroidVersion());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imei", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneIMSI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_serial", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getSERIAL());
		// A MAC address stored in preferences under "Brasaria_Mac" takes priority over the one read
		// from the device.
		if(macaddr == null || macaddr.equals(""))
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneMAC());
		else
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", macaddr);
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getSimType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ua", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneUA());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_number", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneNumber());

		// Each value comes from the Brasaria_PushServer_DK_GetPhoneInfo instance for this context
		// and is stored as returned, so blanks stay blank until getHeader converts them.
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getDeviceUdid());

	}
	
	public static HashMap<String, String> getHeader(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The "-" defaults are non-empty, so getHeaderValue keeps them and an unset version
		// reaches the header as "-" rather than "0".
		String game_version = sp.getString("game_version", "-");
		String gameres_version =  sp.getString("gameres_version", "-");
		String init_sessionId = sp.getString("init_sessionId", "0");
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; the resulting
		// NullPointerException is caught below and type stays 0.
		NetworkInfo info = conn.getActiveNetworkInfo();
		
		int type = 0;
		try {
			type = info.getType();
		} catch (Exception e) {
		}
		
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		// Eight pipe-separated fields after a leading "0"; with model "M1" and every other field
		// missing it becomes "0|M1|0|0|0|0|0|0", and the phone number is base64-encoded before the
		// blank check.
		String oUa = "0|"
			+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_model")) + "|"
			+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_os")) + "|"
			+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_screensize")) + "|" 
			+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid")) + "|"
			+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_simtype"))+ "|" 
			+ getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")))+ "|"
			+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_brand"));
		hashmap.put("oUa", oUa);
				
		// SDK, game and resource versions joined by pipes, for example "0|-|-" when nothing is
		// stored.
		String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|"
			+ getHeaderValue(game_version) + "|"
			+ getHeaderValue(gameres_version);
		hashmap.put("version", version);
				
		hashmap.put("oService", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
		hashmap.put("oChannel", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));
		hashmap.put("opid", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.opid));

		// The MAC followed by two fixed zeros, for example "0|0|0" when no MAC is known.
		String device = getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"))
			+ "|" + 0 + "|" + 0;
		hashmap.put("device", device);
		
		// User identity fields are each base64-encoded before the blank check; without a user all
		// five become "0".
		if(Brasaria_Entry_Model.getInstance().userInfo != null) {
			hashmap.put("oUser", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));
			hashmap.put("oToken", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())));
			hashmap.put("userName", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserName())));
			hashmap.put("userEmail", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserEmail())));
			hashmap.put("userPhone", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPhone())));
		} else {
			hashmap.put("oUser", "0");
			hashmap.put("oToken", "0");
			hashmap.put("userName", "0");
			hashmap.put("userPhone", "0");
			hashmap.put("userEmail", "0");
		}
				
		if(Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			hashmap.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
			hashmap.put("oServer", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		} else {
			hashmap.put("oRole", "0");
			hashmap.put("oServer", "0");
		}
				
		hashmap.put("actionId", "0");
		hashmap.put("gameType", getHeaderValue(GameInfo.GameType));
		
		hashmap.put("deviceGroupId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
		hashmap.put("localeId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.localeId));
		hashmap.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei")));
		
		hashmap.put("deviceSerial", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_serial")));

		
		// The session id from network init data wins; otherwise the preference value is used,
		// defaulting to "0".
		if(Brasaria_Entry_Model.getInstance().netInitData != null) {
			hashmap.put("sessionId", getHeaderValue(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));
		} else {
			hashmap.put("sessionId", getHeaderValue(init_sessionId));
		}
		
		hashmap.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_ua")));
		hashmap.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_ua")));
		String session_deviceUniqueID = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(context);
		hashmap.put("deviceUniqueID", getHeaderValue(session_deviceUniqueID));
		hashmap.put("deviceIDFV", "0");
		hashmap.put("workNetType", Brasaria_Statics.getHeaderValue(Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getDeviceType()));
		// The raw ConnectivityManager network type, such as 1 for Wi-Fi, or 0 when no network was
		// found.
		hashmap.put("networkSubType", String.valueOf(type));
		hashmap.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());
		
		return hashmap;
	}
	
	public static String getHeaderValue(String value) {
		// TextUtils.isEmpty is true for both null and "", so both map to "0"; any other string,
		// even "-" or a single space, is returned unchanged.
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		return "0";
	}
	
	private static String getPropertyString(Properties p, String key) {
		// An absent key yields null here; the getBytes call then throws, the catch keeps ret null,
		// and the caller's getHeaderValue turns it into "0".
		String ret = p.getProperty(key);
		try {
			// Properties.load reads the stream as ISO-8859-1, so re-encoding to those bytes and
			// decoding them as UTF-8 recovers UTF-8 text stored in the file.
			ret = new String(ret.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
