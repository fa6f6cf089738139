/*
 * Polls a push server on behalf of the game and passes its reply to a caller-supplied callback.
 * PushStart fills the shared phone-info map and the config ids when they are missing, then builds
 * a JSON request carrying a pCode, a pipe-separated device summary and a root flag. ExecuteTask
 * runs GetData off the main thread; GetData encrypts the request, sends it with a header map from
 * getHeader, and decrypts the reply. Response then parses the reply on the main thread and reports
 * success or failure. The config ids are instance fields, while the phone-info map and secret keys
 * live in Brasaria_Statics and are shared with other code.
 */
package brasaria.android.PushServer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 上报服务器信息
 *
 * Brasaria_Push_Net
 */
public class Brasaria_Push_Net {

	/**
	 * The only flag value this class ever assigns to mFlag, so Push_Success always receives 1.
	 */
	private static final int Push_Net_Flag_Push = 1;
	private Context mContext;
	private Push_Net_callback mCallback;
	/**
	 * Read once in the constructor; GetData reloads it if it is still empty when the request is
	 * sent.
	 */
	private String Url;
	private int mFlag;
	private ExecuteTask mTask;
	private boolean Net_stop = false;

	/**
	 * Runs GetData in the background and delivers its result to Response on the main thread.
	 */
	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0]);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task is treated as a failed request, so the callback gets Push_Fail
			// rather than a partial result.
			if (isCancelled()) {
				result = null;
			}
			// While Net_stop is true, the result is dropped and the callback is not invoked at
			// all.
			if (!Net_stop) {
				Response(result);
			}
		}
	}

	public Brasaria_Push_Net(Context mContext, Push_Net_callback mCallback) {
		this.mCallback = mCallback;
		this.mContext = mContext;
		Url = Brasaria_PushServer_Statics.parseLocalData(mContext,
				"initPushUrl");
	}

	/**
	 * Both getNetSourceInfo and getHeader call get on Brasaria_Statics.mMapPhoneInfo, so the map
	 * must exist before either runs.
	 */
	public void PushStart() {
		mFlag = Push_Net_Flag_Push;
		JSONObject req = new JSONObject();
		try {
			if (Brasaria_Statics.mMapPhoneInfo == null) {
				initMapPhoneInfo();
			}
			// The config ids are loaded lazily, and only when Brasaria_Statics.IsNull reports
			// serviceId or channelId as missing.
			if (Brasaria_Statics.IsNull(serviceId)
					|| Brasaria_Statics.IsNull(channelId)) {
				parseLocalData();
			}
			// Plain concatenation with no separator: serviceId "10", channelId "20", deviceGroupId
			// "3" and localeId "1" give "102031". An id that is still null appears as the text
			// "null".
			String pcode = serviceId + channelId + deviceGroupId + localeId;
			req.put("service", "palm.platform.push.androidPollData");
			req.put("pCode", pcode);
			Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo111 = "
					+ Brasaria_Statics.mMapPhoneInfo);
			req.put("netSourceInfo", getNetSourceInfo());
			req.put("isRoot", Brasaria_PushServer_Statics.isRoot() ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("info","PushStart  req.toString() = "+ req.toString());
		mTask = new ExecuteTask();
		mTask.execute(req.toString());
	}


	/**
	 * A null reply (network error, decrypt failure or cancellation) and a reply that is not valid
	 * JSON both end in Push_Fail.
	 */
	private void Response(String data) {

		if (data == null) {
			mCallback.Push_Fail();
			return;
		}
		try {
			JSONObject res = new JSONObject(data);
			mCallback.Push_Success(mFlag, res);
		} catch (final JSONException e) {
			e.printStackTrace();
			mCallback.Push_Fail();
		}
	}

	private String GetData(String req) {
		String res_encrypted = null;
		String res = null;
		Brasaria_Go_Http go_http = null;
		try {
			go_http = new Brasaria_Go_Http(mContext);
			if (Brasaria_PushServer_Statics.IsNull(Url)) {
				Url = Brasaria_PushServer_Statics.parseLocalData(mContext,
						"initPushUrl");
			}
			// The same Brasaria_kkey value is used below to decrypt the response key, so the
			// request and the reply both depend on it.
			Brasaria_Statics.Brasaria_kkey = "CHANGEME";
			Brasaria_Statics.UpdateSecretKey();
			String req_encrypted = DK_CreateSecret.EncryptByDESFromStringKey(req,
					Brasaria_Statics.SecretKey);
			Logs.i("info","GetData  push pid = " +	android.os.Process.myPid());
			// The DES-encrypted request is sent with Brasaria_Statics.SecretDK appended to it,
			// together with the header map built by getHeader.
			res_encrypted =go_http.Get_HttpString(Url, req_encrypted + Brasaria_Statics.SecretDK,
							false, true, getHeader(), 0);
			
		    if (res_encrypted != null) {
				// the last 16 characters carry the encrypted response key
				String reskey_encrypted = res_encrypted.substring(res_encrypted.length() - 16,
						res_encrypted.length());
				String reskey = DK_CreateSecret.DecryptByDESFromStringKey(
						reskey_encrypted, Brasaria_Statics.Brasaria_kkey);
				res = DK_CreateSecret.DecryptByDESFromStringKey(
						res_encrypted.substring(0, res_encrypted.length() - 16), reskey);
				Log.i("info"," GetData push res  = " +	res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info","GetData DecryptByDESFromStringKeypush  e = " +	e + " pid = " +android.os.Process.myPid());
		}
		// Stays null unless every step succeeds, and Response maps null to Push_Fail.
		return res;
	}


	/**
	 * Builds 14 pipe-separated fields: mac, two fixed dashes, model, os, screensize, udid, brand,
	 * imsi, a fixed 0, SDK version, game version, resource version and imei. For example, a
	 * missing imsi gives "…|brand|-|0|…".
	 */
	public String getNetSourceInfo() {
		Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo = "
				+ Brasaria_Statics.mMapPhoneInfo);
		SharedPreferences mShared = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String GameVersion = mShared.getString("game_version", "-");
		String GameResVersion = mShared.getString("gameres_version", "-");
		return StringTransformation(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_mac"))
				+ "|"
				+ "-"
				+ "|"
				+ "-"
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_model"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_os"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_screensize"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_udid"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_brand"))
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_imsi"))
				+ "|"
				+ "0"
				+ "|"
				+ StringTransformation(Brasaria_Statics.SDKVER)
				+ "|"
				+ StringTransformation(GameVersion)
				+ "|"
				+ StringTransformation(GameResVersion)
				+ "|"
				+ StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_imei"));
	}

	/**
	 * Missing values in the source info become "-", whereas getHeaderValue uses "0" for the
	 * headers.
	 */
	private String StringTransformation(String text) {
		if (Brasaria_Statics.IsNull(text)) {
			return "-";
		} else {
			return text;
		}
	}

	/**
	 * Reuses an existing map and overwrites its keys, so calling this again refreshes the values
	 * in place.
	 */
	public void initMapPhoneInfo() {
		if (Brasaria_Statics.mMapPhoneInfo == null) {
			Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		}
		SharedPreferences mShared = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String mac = mShared.getString("Brasaria_Mac", "");
		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getAndroidVersion());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imei",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneIMSI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_serial",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getSERIAL());
		// A MAC saved under Brasaria_Mac in default preferences takes priority over the one
		// queried from the device.
		if (mac != null && !mac.equals("")) {
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", mac);
		} else {
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac",
					Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneMAC());
		}
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getSimType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ua",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneUA());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_number",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getPhoneNumber());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext).getDeviceUdid());
	}

	public HashMap<String, String> getHeader() {
		SharedPreferences mShared = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String GameVersion = mShared.getString("game_version", "-");
		String GameResVersion = mShared.getString("gameres_version", "-");
		String init_sessionId = mShared.getString("init_sessionId", "0");
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network; getType then throws,
		// the empty catch swallows it, and networkSubType stays 0.
		NetworkInfo info = cm.getActiveNetworkInfo();
		int networkSubType = 0;
		try {
			networkSubType = info.getType();
		} catch (Exception e) {
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Eight pipe-separated fields, starting with a fixed 0. The phone number is base64-encoded
		// before the "0" fallback is applied.
		String oUa = "0"
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_model"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_os"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_screensize"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_udid"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_simtype"))
				+ "|"
				+ getHeaderValue(Brasaria_Statics
						.base64encode(Brasaria_Statics.mMapPhoneInfo
								.get("p_info_number")))
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_brand"));

		map.put("oUa", oUa);
		String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|"
				+ getHeaderValue(GameVersion) + "|"
				+ getHeaderValue(GameResVersion);
		map.put("version", version);
		map.put("oService", getHeaderValue(serviceId));
		map.put("oChannel", getHeaderValue(channelId));
		map.put("opid", getHeaderValue(opId));
		// MAC address followed by two fixed zero fields, for example "aa:bb|0|0".
		String device = getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_mac")) + "|0|0";
		map.put("device", device);
		// When no user is logged in, all five user headers are sent as the literal "0" instead of
		// base64 values.
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			map.put("oUser", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserID())));
			map.put("oToken", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserToken())));
			map.put("userName", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserName())));
			map.put("userEmail", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserEmail())));
			map.put("userPhone", getHeaderValue(Brasaria_Statics
					.base64encode(Brasaria_Entry_Model.getInstance().userInfo
							.getUserPhone())));
		} else {
			map.put("oUser", "0");
			map.put("oToken", "0");
			map.put("userName", "0");
			map.put("userPhone", "0");
			map.put("userEmail", "0");
		}
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			map.put(
					"oRole",
					getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
							.getRoleId()));
			map.put("oServer", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
							.getGameServerId()));
		} else {
			map.put("oRole", "0");
			map.put("oServer","0");
		}
		map.put("actionId", "0");
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		map.put("deviceGroupId", getHeaderValue(deviceGroupId));
		map.put("localeId", getHeaderValue(localeId));
		map.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_imei")));
		map.put("deviceSerial", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_serial")));
		// The session id from the network init data wins; otherwise the value saved in preferences
		// is used, which defaults to "0".
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			map.put("sessionId", getHeaderValue(Brasaria_Entry_Model
					.getInstance().netInitData.getSessionId()));
		} else {
			map.put("sessionId", getHeaderValue(init_sessionId));
		}
		map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_ua")));
		map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_ua")));
		String deviceId = Brasaria_Account_Net_Login_Quick
				.GetUserRandomDeviceId(mContext);
		map.put("deviceUniqueID", getHeaderValue(deviceId));
		map.put("deviceIDFV", "0");
		// Uses the Brasaria_Statics helper rather than this class's getHeaderValue, so its
		// empty-value handling follows that helper.
		map.put("workNetType", Brasaria_Statics
				.getHeaderValue(Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getDeviceType()));
		map.put("networkSubType", String.valueOf(networkSubType));
		map.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());
		return map;
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so either one becomes "0".
	 */
	private static String getHeaderValue(String value){
		if(!TextUtils.isEmpty(value)){
			return value;
		}else{
			return "0";
		}
	}

	private String serviceId;
	private String channelId;
	private String deviceGroupId;
	private String localeId;
	private String opId;

	/**
	 * Reads the bundled asset brasaria.cfg; try-with-resources closes the stream. If anything
	 * throws, the fields assigned before the failure keep their new values and the rest stay
	 * unchanged.
	 */
	public void parseLocalData() {
		Properties props = new Properties();
		try (InputStream in = new BufferedInputStream(mContext.getAssets().open(
					"brasaria.cfg"))) {
			props.load(in);
			serviceId = getPropertyString(props, "serviceId");
			// A channel from Brasaria_Statics.getChannel wins; the cfg value is only a fallback
			// when that one is missing.
			channelId = Brasaria_Statics.getChannel(mContext);
			if (Brasaria_Statics.IsNull(channelId)) {
				channelId = getPropertyString(props, "channelId");
			}
			deviceGroupId = getPropertyString(props, "deviceGroupId");
			localeId = getPropertyString(props, "localeId");
			opId = getPropertyString(props, "opid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Properties.load(InputStream) decodes the file as ISO-8859-1, so UTF-8 text comes in as
	 * mojibake. Re-encoding turns it back: "é" stored as bytes C3 A9 loads as "Ã©" and is restored
	 * to "é". A missing key throws NullPointerException, which is caught, so the method returns
	 * null.
	 */
	public static String getPropertyString(Properties props, String key) {
		String value = props.getProperty(key);
		try {
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Implemented by the caller and invoked on the main thread from onPostExecute; exactly one of
	 * the two methods runs for each request whose result is not suppressed by Net_stop.
	 */
	public interface Push_Net_callback {
		public void Push_Success(int flag, JSONObject res);

		public void Push_Fail();
	}
}
