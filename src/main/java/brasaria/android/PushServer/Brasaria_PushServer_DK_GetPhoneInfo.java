/*
 * Collects device and network details for the push code: hardware identifiers, phone number, SIM
 * operator, user agent, build fields, connection type and a hashed Android ID. Several getters
 * catch their own failures and return an empty or default string instead of throwing. getInstance
 * keeps one static instance built from the first context it receives; later contexts are ignored.
 * getNetState combines getDeviceType, the Wi-Fi and mobile checks and the APN name into one code,
 * and getPhoneMAC falls back from WifiInfo to reading sysfs files.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import brasaria.tools.android.logs.Logs;

@SuppressLint("DefaultLocale") public class Brasaria_PushServer_DK_GetPhoneInfo
{
	private ConnectivityManager mConnectivityManager;
	private TelephonyManager mTelephonyManager;
	private Context mContext;

	private static Brasaria_PushServer_DK_GetPhoneInfo mDK_GetPhoneInfo;

	public Brasaria_PushServer_DK_GetPhoneInfo(Context context)
	{
		mContext = context;
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static Brasaria_PushServer_DK_GetPhoneInfo getInstance(Context context)
	{
		if (mDK_GetPhoneInfo == null)
		{
			mDK_GetPhoneInfo = new Brasaria_PushServer_DK_GetPhoneInfo(context);
		}
		return mDK_GetPhoneInfo;
	}

	public String getPhoneIMEI()
	{
		
		if (!checkREAD_PHONEPermission())
			return "";
		
		return "";
	}
	
	@SuppressLint("NewApi")
	public String getSERIAL()
	{
		String serial = "";
		try
		{
			serial = android.os.Build.SERIAL;
		}
		catch (Exception e)
		{
			Log.e("msg", "getSERIAL is error, e == " + e);
		}
		return serial;
	}
	
	private boolean checkREAD_PHONEPermission()
	{
		// getAndroidVersion returns SDK_INT as text, so parsing it back succeeds; below API 23
		// permissions are granted at install time, so true is returned without a check.
		int sdkVersion = Integer.parseInt(getAndroidVersion());
		Logs.i("msg", "checkREAD_PHONEPermission, sdkVersion == " + sdkVersion);
		if (sdkVersion >= 23)
		{
			if (mContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
			{
				return true;
			}
			return false;
		}
		else
			return true;
	}

	public String getPhoneMAC()
	{
		
		try
		{
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			Logs.i("msg", "info.getMacAddress(), mac == " + mac);
			// A usable MAC has 17 characters (six hex pairs and five colons); the all-zero value
			// and 02:00:00:00:00:00 are rejected, and then the sysfs read is tried.
			if (mac != null && mac.length() == 17 && !("00:00:00:00:00:00".equals(mac)) && !("02:00:00:00:00:00".equals(mac)))
			{
				return mac;
			}
			else
			{
				mac = getMacAddress();
				Logs.i("msg", "this.getMacAddress(), mac == " + mac);
				if (mac != null && mac.length() == 17 && !("00:00:00:00:00:00".equals(mac)) && !("02:00:00:00:00:00".equals(mac)))
				{
					return mac;
				}
				return "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
	}
	
	public String getPhoneNumber()
	{
		
		if (!checkREAD_PHONEPermission())
			return "";
		
		String number = null;
		try
		{
			number = mTelephonyManager.getLine1Number();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// null and "0" both become "", so callers get a non-null string.
		if (number == null || "0".equals(number))
		{
			number = "";
		}
		return number;
	}

	public String getPhoneIMSI()
	{
		return "";
	}

	// 获取UA
	public String getPhoneUA()
	{
		try
		{
			// Any exception while creating the WebView yields an empty string instead of a user
			// agent.
			WebView webview = new WebView(mContext);
			return webview.getSettings().getUserAgentString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	// 获取手机品牌
	public String getPhoneBrand()
	{
		return android.os.Build.BRAND;
	}

	// 获取手机型号
	public String getPhoneModel()
	{
		return android.os.Build.MODEL;
	}

	// 获得android版本
	public String getAndroidVersion()
	{
		// 返回的是版本号SDK
		return String.valueOf(android.os.Build.VERSION.SDK_INT);

	}
	
	// 获得android固件版本
	@SuppressLint("NewApi")
	public String getFirmwareOS()
	{
		// 返回的是固件版本
		return android.os.Build.VERSION.RELEASE;

	}

	// 获取SIM卡运营商
	public String getSimType()
	{
		String simtype = "0";
		try
		{
			// simtype stays "0" only when the call throws; getSimOperator itself may return an
			// empty string.
			simtype = mTelephonyManager.getSimOperator();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return simtype;
	}

	// 获取设备类型
	public String getDeviceType()
	{
		// "2" means PHONE_TYPE_NONE, a device without a telephony radio, "1" means any other phone
		// type, and "0" remains only when the call throws.
		String type = "0";
		try
		{
			int PhoneType = mTelephonyManager.getPhoneType();
			if (PhoneType == TelephonyManager.PHONE_TYPE_NONE)
				type = "2";
			else
				type = "1";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return type;
	}

	// 获取网络接入状态
	/*
	 * 0 无网络 1 wifi 2 CMNET 3 CMWAP
	 */
	public String getNetState()
	{
		// Traced example: a phone with Wi-Fi down, mobile connected and APN "cmwap" gets "3", with
		// APN "cmnet" it gets "2"; a device of type "2" can only report "1" or "0".
		String state = "0";
		String device = getDeviceType();
		if (device.equals("2"))
		{
			if (WifiNetIsEnable())
			{
				state = "1";
			}
		}
		// 手机
		else
		{
			if (WifiNetIsEnable())
			{
				state = "1";
			}
			else if (MobileNetIsEnable())
			{
				if (ApnIsNet())
				{
					state = "2";
				}
				else
				{
					state = "3";
				}
			}
		}
		return state;

	}

	// 网络是否可用
	public boolean NetworkIsAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.getState() == NetworkInfo.State.CONNECTED
				&& network.isAvailable())
		{
			return true;
		}
		return false;
	}

	// 移动网络可用
	public boolean MobileNetIsEnable()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		return false;
	}

	// wifi可用
	public boolean WifiNetIsEnable()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		return false;
	}

	// apn是否可以连接网络
	@SuppressLint("DefaultLocale") public boolean ApnIsNet()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// For a mobile network getExtraInfo holds the APN name, which is lower-cased before the
		// check.
		String apnname = info.getExtraInfo();
		if (apnname != null)
		{
			apnname = apnname.toLowerCase();
		}
		// A missing name, or one without "wap", counts as direct net access: "cmwap" gives false,
		// "cmnet" gives true.
		if (apnname == null || apnname.indexOf("wap") < 0)
		{
			return true;
		}
		return false;
	}

	// 获取设备唯一编号
	public String getDeviceUdid()
	{

		String uuid = "";
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		try
		{
			// null and one fixed ID value leave the result empty; otherwise the ID's UTF-8 bytes
			// become a name-based MD5 UUID, so the same ID always gives the same string.
			if (androidId != null && !"9774d56d682e549c".equals(androidId))
			{
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
			}
			else
			{
				uuid = "";
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			
		}
		return uuid;
	}



	private String getMacAddress()
	{
		String macSerial = null;
		String line = "";
		try
		{
			// Runs cat as a child process and keeps only the first line it prints, trimmed.
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// The loop stops at the first non-null line; if cat prints nothing, macSerial stays
			// null.
			for (; null != line;)
			{
				line = input.readLine();
				if (line != null)
				{
					macSerial = line.trim();// 去空格
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Log.i("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		}

		// If wlan0 gave nothing, eth0's address is read, upper-cased and cut to 17 characters; an
		// IOException returns null, and a shorter file makes substring throw, which getPhoneMAC's
		// catch turns into "".
		if (macSerial == null || "".equals(macSerial))
		{
			try
			{
				return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return macSerial;
	}
	
	private String loadFileAsString(String filePath) throws java.io.IOException
	{
		// Reads the whole file in chunks of up to 1024 chars and returns it unchanged, including
		// any trailing newline.
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1)
		{
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
}
