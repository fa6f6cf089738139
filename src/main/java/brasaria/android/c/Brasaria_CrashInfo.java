/*
 * Gathers device, network, package and config details for a header map sent with reports;
 * getHeader is the main consumer. It calls the other getters, pipes their values into '|'-joined
 * strings, and swaps empty values for "0". It also reads fields from the Brasaria_CrashHandler
 * singleton. Device ids fall back in order: ANDROID_ID, then the telephony device id, then a
 * random UUID kept on external storage so later calls return the same value. The single instance
 * keeps the Context and system services taken on its first getInstance call.
 */
package brasaria.android.c;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_CrashInfo {
	private static Brasaria_CrashInfo mBrasaria_CrashInfo = null;
	private Context mContext = null;
	private TelephonyManager mTelephonyManager = null;
	private ConnectivityManager mConnectivityManager = null;
	
	private static final String SD_Path = "/DCIM/data/o_our/";
	private static final String RandomUUIDFileName = "UUIDFile";
	
	public Brasaria_CrashInfo(Context act)
	{
		mContext = act;
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Only the context from the first call is used, because the instance is created once and then
	 * reused; contexts passed on later calls are ignored.
	 */
	public static Brasaria_CrashInfo getInstance(Context context)
	{
		if(mBrasaria_CrashInfo == null)
		{
			mBrasaria_CrashInfo = new Brasaria_CrashInfo(context);
		}
		return mBrasaria_CrashInfo;
	}
	
	/**
	 * Returns "" when the phone-state permission is missing, so callers always get a string and
	 * never see the exception thrown by getDeviceId.
	 */
	public String getPhoneIMEI() {
		if(!checkREAD_PHONEPermission())
		{
			return "";
		}
		try
		{
			return mTelephonyManager.getDeviceId();
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Below SDK 23 this always returns true, since the braceless nested if runs only for SDK 23
	 * and above. From 23 on, the result is true only when READ_PHONE_STATE is granted.
	 */
	private boolean checkREAD_PHONEPermission()
	{
		int sdkVersion = Integer.parseInt(getAndroidVersion());
		Logs.i("msg", "checkREAD_PHONEPermission, sdkVersion == "+sdkVersion);
		if(sdkVersion>=23)
		if(mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The address from WifiManager is used only if it has the 17-character colon form and is not
	 * one of the two rejected constant values. Otherwise getMacAddress reads it from sysfs, and
	 * that result is checked the same way. Any failure gives "".
	 */
	public String getPhoneMAC() {
    	try
    	{
    		WifiManager wifi = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE); 
	    	WifiInfo info = wifi.getConnectionInfo();  
	    	String mac = info.getMacAddress();
	    	Logs.i("msg", "info.getMacAddress(), mac == "+mac);
	    	if(mac==null||mac.length()!=17||("00:00:00:00:00:00").equals(mac) || ("02:00:00:00:00:00").equals(mac))
	    	{
	    		mac = getMacAddress();
	    		Logs.i("msg", "this.getMacAddress(), mac == "+mac);
	    		if(mac!=null&&mac.length()==17&&!("00:00:00:00:00:00").equals(mac) && !("02:00:00:00:00:00").equals(mac))
	    		{
	    			return mac;
	    		}else
	    		{
	    			return "";
	    		}
	    	}
	    	return mac;
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		return "";
    	}
	}
	
	/**
	 * A null number or the literal "0" both become "", so a missing number is reported as empty.
	 */
	public String getPhoneNumber() {
		if(!checkREAD_PHONEPermission())
		{
			return "";
		}
		String num = null;
		try
		{
			num = mTelephonyManager.getLine1Number();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if(num==null||"0".equals(num))
		{
			return "";
		}
		return num;
	}
	
	public String getPhoneIMSI()
	{
		return "";
	}
	
	/**
	 * Builds a throwaway WebView just to read the default user-agent string. Failures return "".
	 */
	public String getPhoneUA()
	{
		try
		{
			WebView webview = new WebView(mContext);  
			return  webview.getSettings().getUserAgentString();  
		}catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	public String getPhoneBrand()
	{
		return Build.BRAND;
	}
	
	public String getPhoneModel()
	{
		return Build.MODEL;
	}
	
	public String getAndroidVersion()
	{
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	
	public String getFirmwareOS()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Gives getSimOperator's value. "0" is returned only when that call throws.
	 */
	public String getSimType()
	{
		String simtype = "0";
		try
		{
	        simtype = mTelephonyManager.getSimOperator();  
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return simtype;
	}
	
	/**
	 * Returns "2" when getPhoneType is 0, the platform's no-radio type, "1" for any other type,
	 * and "0" if the call throws.
	 */
	public String getDeviceType()
	{
		String type = "0";
		try
		{
			int phoneType = mTelephonyManager.getPhoneType();
			if(phoneType==0)
			{
				type = "2";
			}else
			{
				type = "1";
			}
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return type;
	}
	
	/**
	 * Gives "0" for no connection, "1" for Wi-Fi, "2" for mobile data through a non-WAP APN and
	 * "3" for a WAP APN. Devices of type "2" (no radio) check only Wi-Fi. Wi-Fi is checked first,
	 * so it wins when both are connected.
	 */
	public String getNetState(){
		String state = "0";
		if(getDeviceType().equals("2"))
		{
			if(WifiNetIsEnable())
				state = "1";
		}else
		{
			if(WifiNetIsEnable())
				state = "1";
			else if(MobileNetIsEnable())
			{
				if(ApnIsNet())
					state = "2";
				else
				state = "3";
			}
		}
			return state;
	}
	
	/**
	 * True only when an active network exists, is CONNECTED and reports itself available.
	 */
	public boolean NetworkIsAvailable() 
	{
		ConnectivityManager cm =
		(ConnectivityManager) mContext.getSystemService
		(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.getState() == NetworkInfo.State.CONNECTED && network.isAvailable())
		{
			return true;
		}
		return false;
	}
	
	public boolean MobileNetIsEnable()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	public boolean WifiNetIsEnable()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet()
	{
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String apn = info.getExtraInfo();
		if(apn!=null)
		{
			apn = apn.toLowerCase();
		}
		// A null APN (no extra info) counts as not WAP. The APN is lower-cased first so "WAP" and
		// "wap" both match.
		if(apn!=null && apn.indexOf("wap")>=0)
		{
			return false;
		}
		return true;
	}

	/**
	 * nameUUIDFromBytes gives the same name-based UUID for the same input, so an unchanged
	 * ANDROID_ID or device id always gives the same udid. If UTF-8 encoding fails, "" is returned.
	 */
	public String getDeviceUdid()
	{
	String sUdid = "";
					
	String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);  
	try {
	
	// This fixed ANDROID_ID value, like a null one, is treated as unusable, so the device id or a
	// stored random UUID is used instead.
	if (android_id != null && !"9774d56d682e549c".equals(android_id))
	{
		sUdid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();
	} else 
	{
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		final String device_id = tm.getDeviceId();
		if (device_id != null)
		{
			sUdid = UUID.nameUUIDFromBytes(device_id.getBytes("utf8")).toString();
		} else
		{
			sUdid = getRandomUUID();
		}
	}
	
	
	} catch (UnsupportedEncodingException e) {
	e.printStackTrace();
	}
	return sUdid;
	}
	
	/**
	 * The UUID is returned only after it is stored, so the same value comes back on later calls.
	 * When saving fails the result is "". An empty or missing file makes GetDataFromSD return
	 * null, which starts a new UUID.
	 */
	private String getRandomUUID()
	{
	    String uuid = "";
	    byte[] b = GetDataFromSD(RandomUUIDFileName);
	    if(b != null)
	    {
	    	uuid = new String(b);
	    }else
	    {
	        uuid = UUID.randomUUID().toString();
	        if(!SaveDataToSD(uuid.getBytes(), RandomUUIDFileName))
	        {
	        	return "";
	        }
	    }
	    return uuid;
	}
	
	/**
	 * Creates the directory and file under external storage when they are missing, then overwrites
	 * the file with b. Returns false when storage is not mounted or any step throws.
	 */
	private boolean SaveDataToSD(byte[] b, String filename)
	{
	    String SDCardPath = GetSDCardPath();
	    if (SDCardPath != null)
	    {
	    	try
	    	{
	    		String DataFilePath = SDCardPath + SD_Path;
	    		File f = new File(DataFilePath);
	    		File f_data = new File(DataFilePath + filename);
	    		if(!f.exists())
	    		{
	    			Log.i("msg", "create DataFilePath");
	    			f.mkdirs();
	    		}
	    		if(!f_data.exists())
	    		{
	    			Log.i("msg", "create DataFilePath/"+filename);
	    			f_data.createNewFile();
	    		}
	    		FileOutputStream fout = new FileOutputStream(f_data);
	    		fout.write(b);
	    		fout.close();
	    		return true;
	    	}catch(Exception e)
	    	{
	    		Log.i("msg", "SaveDataToSD is err,e == "+e);
	    		return false;
	    	}
	    }
	    return false;
	}
	
	/**
	 * A missing file throws inside the try and yields null. An empty file also yields null,
	 * because b is set only when at least one byte was read.
	 */
	private byte[] GetDataFromSD(String filename)
	{
	    byte[] b = null;
	    String SDCardPath = GetSDCardPath();
	    if (SDCardPath != null)
	    {
	    	try
	    	{
	    		int in = -1;
	    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    		String DataFilePath = SDCardPath + SD_Path;
	    		File f_data = new File(DataFilePath + filename);
	    		FileInputStream fis = new FileInputStream(f_data);
	    		// Reads one byte per call until end of stream.
	    		while((in = fis.read()) != -1)
	    		{
	    			bos.write(in);
	    		}
	    		if(bos.size()>0)
	    		{
	    			b = bos.toByteArray();
	    		}
	    		bos.close();
	    		fis.close();
	    	}catch(Exception e)
	    	{
	    		Log.i("msg", "GetDataFromSD is err,e == "+e);
	    		return null;
	    	}
	    }
	    return b;
	}
	/**
	 * Returns null unless external storage is in the MEDIA_MOUNTED state. Callers treat null as
	 * storage being unavailable.
	 */
	private String GetSDCardPath()
	{   
	    File sdDir = null;   
	    boolean sdCardExist = Environment.getExternalStorageState().equals(   
	    		Environment.MEDIA_MOUNTED);
	    if   (sdCardExist)   
	    {
	        sdDir = Environment.getExternalStorageDirectory();
	        return sdDir.toString(); 
	    }
	    return null;   
	}
	
	/**
	 * Uses the first line of the wlan0 sysfs address file, trimmed. If that line is null or empty,
	 * it reads the eth0 file instead, upper-cases it and keeps the first 17 characters. An
	 * IOException there returns null.
	 */
	@SuppressLint("DefaultLocale")
	private String getMacAddress() {
		String macSerial = null;
		String line = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != line;) {
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("msg", "getMacAddress from wlan0, Exception ex == "+ex);
		}
		if (macSerial == null || "".equals(macSerial)) {
			try {
				return (loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase()).substring(0, 17);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return macSerial;
	}

	/**
	 * Reads the whole file in 1024-char chunks and keeps only the numRead characters of each read,
	 * so stale buffer content is never appended.
	 */
	private String loadFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
	
	
	/**
	 * Hashes the first signing certificate with MD5 and returns it as lower-case hex, 32
	 * characters for the 16-byte digest. Any exception, such as a missing package or empty
	 * signatures, leaves the result as "".
	 */
	public String getSign()   {
		String result = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			Signature sig = signatures[0];
			MessageDigest  md = MessageDigest.getInstance("MD5");
			md.update(sig.toByteArray());
			result = toHex(md.digest());
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public String getGameVersion(){
		String result = "";
		try {	
			result = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName.trim();
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
	/**
	 * "%02x" writes each byte as two lower-case hex digits and treats negative bytes as unsigned,
	 * so byte -1 becomes "ff" and byte 10 becomes "0a".
	 */
	private static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hex.append(String.format("%02x", bytes[i]));
		}
		return hex.toString();
	}
	
	/**
	 * oUa is "0|model|release|0|udid|simtype|phone|brand", where phone is the base64 of the line
	 * number. Because of getHeaderValue, an empty field is sent as "0" and never as an empty
	 * segment. For example, with no MAC the device value is "0|0|0".
	 */
	public HashMap<String, String> getHeader()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		String oUa = "0|"+getHeaderValue(getPhoneModel())+"|"+getHeaderValue(getFirmwareOS())+"|"+getHeaderValue("")+"|"+getHeaderValue(getDeviceUdid())+
				"|"+getHeaderValue(getSimType())+"|"+getHeaderValue(Brasaria_Statics.base64encode(getPhoneNumber()))+"|"+getHeaderValue(getPhoneBrand());
		map.put("oUa",oUa);
		String version = getHeaderValue(Brasaria_Statics.SDKVER)+"|"+getHeaderValue(getGameVersion())+"|"+getHeaderValue("");
		map.put("version",version);
		// These values are read from the Brasaria_CrashHandler singleton when the map is built, so
		// they must be set before getHeader is called.
		map.put("oService",Brasaria_CrashHandler.getInstance().mServiceId);
		map.put("oChannel", Brasaria_CrashHandler.getInstance().mChannelId);
		String device = getHeaderValue(getPhoneMAC())+"|0|0";
		map.put("device", device);

		map.put("oUser", "");
		map.put("oToken", "");
		map.put("oRole", "");
		map.put("oServer", "");
		map.put("actionId", "0");
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		map.put("deviceGroupId", Brasaria_CrashHandler.getInstance().mDeviceGroupId);
		map.put("localeId", Brasaria_CrashHandler.getInstance().mLocaleId);
		map.put("deviceIM", getPhoneIMEI());
		map.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());
		
		return map;
	}
	
	/**
	 * Maps null or "" to "0" so that header segments are never empty.
	 */
	private static String getHeaderValue(String value)
	{
		if(!TextUtils.isEmpty(value))
		{
			return value;
		}else
		{
			return "0";
		}
	}
	
	/**
	 * Copies the asset in 64-byte chunks and decodes it as UTF-8. An empty asset or an IOException
	 * returns null.
	 */
	public String getFile_Assets(String filename)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream in = mContext.getAssets().open(filename);
			int l = -1;
			byte[]tmp = new byte[64];
			while((l=in.read(tmp))>-1){
				bos.write(tmp,0,l);
			}
			in.close();
			if(bos.size()>0)
			{
				return new String(bos.toByteArray(),"UTF-8");
			}
			return null;
		}catch (IOException e)
		{
			e.printStackTrace();
			Logs.e("info", "getFile_Assets is error, e == "+e);
			return null;
		}
	}
	
	/**
	 * Properties.load(InputStream) decodes as ISO-8859-1. Re-encoding the value as ISO-8859-1 and
	 * decoding as UTF-8 recovers multi-byte text written in UTF-8. Returns null when the asset is
	 * missing or empty, or when the key is absent.
	 */
	public String get_cfg_value(String key)
	{
		String data = getFile_Assets("brasaria.cfg");
		if(data==null)
		{
			return null;
		}
		String value = null;
		Properties p = new Properties();
		ByteArrayInputStream bi = null;
		try
		{
			bi = new ByteArrayInputStream(data.getBytes());
			p.load(bi);
			value = p.getProperty(key);
			if(value==null)
			{
				return null;
			}
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
			
		}catch (Exception e)
		{
			Logs.e("info", "get_cfg_value is error, e == "+e);
		}
		return value;
	
	}
	
	
	/**
	 * Joins every output line of getprop and lower-cases it. "armeabi" is returned only when exec
	 * throws before the builder is created. Empty output returns "".
	 */
	public String GetCpuABI()
	{
		 Runtime runtime = Runtime.getRuntime();
		 
	     StringBuilder sb = null;
		try {
			Process proc = runtime.exec("getprop ro.product.cpu.abi");

	         InputStream inputstream = proc.getInputStream();
	         InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
	         BufferedReader bufferedreader = new BufferedReader(inputstreamreader);

	         String line = "";
	         sb = new StringBuilder(line);
	         while ((line = bufferedreader.readLine()) != null) {
	                 sb.append(line);
	         }

	         Log.i("info", "  sb  = " + sb);
	         // waitFor also lets the process finish before its exit code is read. A non-zero code
	         // is only printed and does not change the result.
	         if (proc.waitFor() != 0) {
	                 System.err.println("exit value = " + proc.exitValue());
	         }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		 String cpuinfo = null;
		 if(sb!=null)
		 {
			 cpuinfo = sb.toString().toLowerCase(Locale.getDefault());
		 }else
		 {
			 cpuinfo = "armeabi";
		 }
		 
		 return cpuinfo;
	}
}
