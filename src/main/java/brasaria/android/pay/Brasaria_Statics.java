/*
 * Holds the SDK's shared static state and the helpers that act on it: callback listeners, busy and
 * update flags, the device-info and pay-info maps, and the login secret fragments. Login,
 * switch-account, payment and logout results pass through the handlers here, which clear
 * IsExecute, close the loading dialog and forward to the registered listener. getHeader assembles
 * request header fields from mMapPhoneInfo and the Brasaria_Entry_Model singleton, so both must be
 * filled before any request is built. The storage helpers invert every byte through GetBytes on
 * save and on read, and the asset readers load the bundled config files.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.callback.Brasaria_UserCenterCallback;
import brasaria.android.info.GameInfo;
import brasaria.android.view.Brasaria_Loading;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Every member is static, so all callers share one copy of each field and listener; nothing here
 * is per-instance.
 */
public class Brasaria_Statics {
	public static final String	VER			 					= "4.2.9";
	public static final String	GW_VER			 				= "10050.005";
	
	/**
	 * Starts equal to VER but is not final and can be reassigned; getHeader puts this value, not
	 * VER, first in the "version" header.
	 */
	public static String	SDKVER			 					= VER;
	
	/**
	 * A plain flag for debug mode; nothing in this class reads it.
	 */
	public static boolean 		UseDebug 						= false;//是否开启debug模式
	
	public static String		BrasariaSuccess		 			= null;//system.success 服务器即返回值
	public static String		BrasariaFail			 			= null;//system.fail 服务器即返回值
	/**
	 * Busy flag for a running operation; the login, switch, payment and loginCheck methods below
	 * set it back to false.
	 */
	public static boolean		IsExecute			 			= false;//是否正在执行一个操作
	public static String 		BrasariaOrder		 			= null;//system.order 服务器即返回值
	/**
	 * The key handed to DK_CreateSecret in UpdateSecretKey; it must be assigned before that method
	 * runs.
	 */
	public static String		Brasaria_kkey		 			;		// 加密 SecretKey 使用的密钥
	/**
	 * The plain eight-character fragment made by CreateSecretKey; SecretDK is always derived from
	 * it, so the two must be updated together.
	 */
	public static String		SecretKey			 			;		// 秘钥参与片段S2、明文
	public static String		SecretDK			 			;  		// 秘钥参与片段S2、密文
	public static int			GameRoleLoginType	 			= 0;	// 角色登录方式标识
	public static String		Brasaria_Login_remark 			= "";	// 登录备注
	/**
	 * Source alphabet for CreateSecretKey: 13 lowercase letters, 10 digits and 6 symbols, 29
	 * characters in all.
	 */
	private final static char[]	KeyItem		         			= {
		'a', 'c', 'e', 'g', 'i', 'k', 'm', 'o',										//小写
		'q', 's', 'u', 'w', 'y',													//
		'0', '1', '2', '3', '4', '5', '6','7','8','9',								//数字
		'*','#','^','&','$','@',													//特殊字符
	};
	/**
	 * The 26 lowercase letters a to z, used by CreateRandomString.
	 */
	private final static char[]	KeyItem_1		        		= { 
		'a', 'b', 'c', 'd', 'e','f', 'g', 'h', 'i', 'j', 'k',	'l', 				// 小写
		'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y','z'};		//字符
	public static final String	bUrl			 				= "/gameClient/main.do";
	public static final String	bUrl_Synok			 			= "/palmBilling/officialSmsPay/callback.do";
	public static final String	Account_url		 				= "";
	public static final String	Account_findpwd		 			= "/sdk/forgetPwd.do";
	public static final String	Account_Agreement		 		= "/sdk/toProtocol.do";
	/**
	 * Ends with a slash, so the SD helpers can append a bare filename directly after it.
	 */
	public static final String	SD_Path							= "/DCIM/data/o_our/";
		
	public static final String File_ImplicitLogon				= "ImplicitLogon";// sd 标识文件
	public static final String File_ImplicitLogon_newver		= "RandomDeviceId";//sd 标识文件
	public static String 		Device_UniqueId					= "";//当前设备唯一识别码()
	
	public static Brasaria_SMSBroadcast mBrasaria_SMSBroadcast	= null;
	
	public static Boolean 		Brasaria_IsUpdate 				= false;
	public static Boolean 		Brasaria_IsUpdate_Login			= false;
	public static boolean		IsPayWxPay						= false;
	
	public static String 		mSimType						= null; // 运营商信息
	
	/**
	 * Cache for GetHeaderCpuInfo; an empty value means it has not been computed yet.
	 */
	private static String		HeaderCpuInfo					= "";
	
	//=============PhoneInfo==============
	public static HashMap<String, String> 	mMapPhoneInfo 			;
	/**
	 * Every phone-info key below is this prefix plus a suffix, for example mPhoneInfo_IMEI is
	 * "p_info_imei".
	 */
	public static final String	mPhoneInfoBaseSign					= "p_info_";//统一规范：p_info_xxx
	public static final String	mPhoneInfo_IMEI 					= mPhoneInfoBaseSign + "imei";
	public static final String	mPhoneInfo_MAC 						= mPhoneInfoBaseSign + "mac";
	public static final String	mPhoneInfo_IMSI 					= mPhoneInfoBaseSign + "imsi";
	public static final String	mPhoneInfo_UA 						= mPhoneInfoBaseSign + "ua";
	public static final String	mPhoneInfo_PhoneBrand				= mPhoneInfoBaseSign + "brand";
	public static final String	mPhoneInfo_PhoneModel				= mPhoneInfoBaseSign + "model";
	public static final String	mPhoneInfo_AndroidVersion			= mPhoneInfoBaseSign + "androidversion";
	public static final String	mPhoneInfo_FirmwareOS				= mPhoneInfoBaseSign + "os";
	public static final String	mPhoneInfo_SimType					= mPhoneInfoBaseSign + "simtype";
	public static final String	mPhoneInfo_DeviceType				= mPhoneInfoBaseSign + "devicetype";//网络类型
	public static final String	mPhoneInfo_PhoneNumber				= mPhoneInfoBaseSign + "number";//手机号
	public static final String	mPhoneInfo_UdId						= mPhoneInfoBaseSign + "udid";//设备标识
	public static final String	mPhoneInfo_ScreenSize				= mPhoneInfoBaseSign + "screensize";//屏幕尺寸
	public static final String	mPhoneInfo_Serial					= mPhoneInfoBaseSign + "serial";//设备序列号
	public static final String	mPhoneInfo_UserAdvID				= mPhoneInfoBaseSign + "UserAdvId"; //GoogleAdvID
	//==========PhoneInfo End=============
	//=============PayInfo==============
	/**
	 * 充值加密需要上送的特殊值. 
	 * Tag为"pay_info_"
	 */
	public static HashMap<String, String> 	mMapPayInfo 			;
	/**
	 * Prefix for keys in mMapPayInfo, following the same pattern as the phone-info keys.
	 */
	public static final String	mPayInfoBaseSign					= "pay_info_";//统一规范：pay_info_xxx
	//==========PayInfo End==============
	
	//=============Login==============
	public  static HashMap<String, String> mHashMap_Login		= null;
	//==========Login End==============
	
	public static Brasaria_CallBackListener 			mCallBackListener 			= null;// 回调接口
	// 计费点信息
	public static Brasaria_PaymentCallBack 			mChargingResult 			= null;// 回调接口
	// 用户中心回来的
	public static Brasaria_UserCenterCallback 		mUserCenterCallback 		= null;// 回调接口
	// 自定义按钮信息
	public static Brasaria_SpreadsCallBack 			mSpreadsCallBack 			= null;// 回调接口	
	//u当前用户在修改密码验证成功
	public static Brasaria_AuthorityCallBack 		mChangePwdResult 			= null;
	// 当前用户在修改邮箱验证成功
	public static Brasaria_AuthorityCallBack 		mBingEmailResult 			= null;
	// 当前用户在重新绑定邮箱验证成功	
	public static Brasaria_AuthorityCallBack 		mBingAccountResult 			= null;
	// ======「绑定手机」 ======
	// 当前用户在绑定手机验证成功
	public static Brasaria_AuthorityCallBack 		mBingMobileResult 			= null;
	// 当前用户在解绑手机验证成功	
	public static Brasaria_AuthorityCallBack 		mRidMobileResult 			= null;
	// 当前用户在修改绑定手机验证成功	
	public static Brasaria_AuthorityCallBack 		mChangeBingMobileResult 	= null;
	// ======「绑定手机」 ======
	
	//当前用户在找回密码成功
	public static Brasaria_AuthorityCallBack 		mFindPwdResult 				= null;
	// 获取验证码的结果
	public static Brasaria_AuthorityCallBack 		mGetValidatedResult 		= null;

	// 登陆回调
	public static Brasaria_ImplicitLogonCallback 	mGetSystemUserName 			= null;
	
	public static Brasaria_ImplicitLogonCallback 	mImplicitLogon 				= null;
	
	//当前的操作
	public static String							Brasaria_Authority_BindingMode = null;
	/**
	 * 生成当前登陆公密
	 * @return
	 */
	public static String CreateSecretKey() { //生成密钥参与片段
		// With 29 symbols and 8 positions there are 29^8 possible fragments; SecureRandom supplies
		// the index each time.
		int number = KeyItem.length;		 //随机生成8位密钥片段
		StringBuffer sb = new StringBuffer();
		SecureRandom random = new SecureRandom();
		// Each pass picks an index from 0 to 28, so characters may repeat within one fragment.
		for (int i = 0; i < 8; i++) {
			char c = KeyItem[random.nextInt(number)];
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 *生成随机字符串
	 * @param number
	 * @return
	 */
	public static String CreateRandomString(int number){
		// Returns an empty string when number is zero or negative, because the loop body never
		// runs.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < number; i++) {
			// A new Random is created for every character, and the index falls between 0 and 25.
			char c = KeyItem_1[new Random().nextInt(KeyItem_1.length)];
			sb.append(c);
		}
		return sb.toString();
	}
	/**
	 * The order matters: SecretKey is regenerated first, and then SecretDK is computed from that
	 * new value with Brasaria_kkey, so the two fragments stay paired.
	 */
	public static void UpdateSecretKey(){
		//更新登陆密钥参与片段
		Brasaria_Statics.SecretKey = Brasaria_Statics.CreateSecretKey();
		// 更新登陆密钥
		Brasaria_Statics.SecretDK = DK_CreateSecret.EncryptByDESFromStringKey(Brasaria_Statics.SecretKey,Brasaria_kkey);
	}
	
    /**
     * 利用正则表达式判断字符串是否是数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str){
    	// The pattern allows zero digits, so an empty string returns true; "123" is true and "12a"
    	// is false.
    	Pattern pattern = Pattern.compile("[0-9]*");
    	Matcher isNum = pattern.matcher(str);
    	if( !isNum.matches() ){
    		return false;
    	}
    	return true;
    }
    
    /**
     * 判断是否为email
     * @param str
     * @return
     */
    public static boolean isEmail(String str){
    	
    	// Null and empty input are rejected here, before the regex runs.
    	if(IsNull(str)){
    		return false;
    	}
    	if (str.matches("[\\w]+[\\w\\.\\_\\-]+@([\\w]+\\.){1,2}+[A-Za-z]+[A-Za-z]+")) {
    		return true;
    	}
		return false;
    }
    
   /**
    * 验证字符串是否含有空格
    * @param str
    * @return
    */
    public static boolean isSpaces(String str){
        	
        // Only the ASCII space counts; a tab or other whitespace returns false.
        if(str.indexOf(" ")>-1) {
        	
        	return true;
        
        }
        return false;
    	
    }
   /**
    * 获取当前运行应用的版本名称
    */
   public static String getAppVersion(Context mContext)   
   {   
	   // Returns an empty string when the package lookup throws, and can return null when the
	   // package has no versionName.
	   String pName="";   
       try   
       {   
           PackageInfo pInfo =
        		   mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
        				   0);   
           pName = pInfo.versionName;   
       }   
       catch (Exception e)   
       { 
    	   return "";
       }   
       return pName;   
   }
   /**
    * 获取当前运行应用的名称
    */
   public static String getAppName(Context mContext)   
   {   
	   String pName="";   
       try   
       {   
           PackageInfo pInfo =
        		   mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
        				   0);   
           // Loads the application label shown by the launcher; any failure gives "".
           pName = pInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();   
       }   
       catch (Exception e)   
       { 
    	   return "";
       }   
       return pName;   
   }
   /**
    * Base64加密
    */
	public static String base64encode(String data) {
		// A null input gives null. Note that data.getBytes() below uses the platform default
		// charset.
		if (data == null) {
			return null;
		}
		
		String encoded = null;
		
		try {
			// The result is Base64 first and then URL-encoded, so "ab" becomes "YWI=" and then
			// "YWI%3D"; '+' and '/' are escaped the same way.
			encoded = new String(Base64.encodeBase64(data.getBytes()));
			encoded = URLEncoder.encode(encoded, "UTF-8");
		} catch (Exception e) {
			Logs.e("info", data + " base64encode is err, e == " + e);
			return null;
		}
		return encoded;
	}
   
   /**
    * True for null or ""; a string made only of spaces is not treated as null.
    */
   public static boolean IsNull(String str) {
	   
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}
   /**
    * 验证用户名是否规范
    * @param str
    * @return
    */
   
   public static boolean isAccount(String str){
   
	   // Accepts only ASCII letters, digits and underscore, with at least one character, so "" and
	   // "a b" both return false.
	   if (str.matches("[A-Za-z0-9_]+")) {
		
    		return true;
	   }
	   return false;
   
   }
   
   /**
    * Reads the current configuration of Brasaria_Entry_Model.mActivity, which must be set.
    */
   public static boolean IsLANDSCAPE() {
	   // 检测屏幕方向,false 竖屏；true 横屏
		Configuration cf = Brasaria_Entry_Model.mActivity.getResources()
				.getConfiguration(); // 获取设置的配置信息
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logs.i("info", "IsLANDSCAPE is true");
			return true;
		}else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logs.i("info", "IsLANDSCAPE is false");
			return false;
		}
		// Any orientation other than portrait, including undefined, is reported as landscape.
		Logs.i("info", "IsLANDSCAPE is true");
		return true;
	}
   @SuppressLint("SimpleDateFormat")
   public static String getTimeDate() {
		// Formats the device's current local time, for example "2000-01-02 03:04:05" in the
		// pattern shown.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}
   
   public static int getOrientation() {
	   return Brasaria_Entry_Model.mActivity.getRequestedOrientation();
   }
   /**
    * 退出游戏
    */
   public static void exitGame() {
		   // new Handler() binds to the calling thread's Looper, so this must run on a thread that
		   // has one, such as the UI thread. The exit callback fires about 10 ms later.
		   new Handler().postDelayed(exit, 10);
	}  
   /**
    * 退出游戏回调
    */
   private static Runnable exit = new Runnable() {
		// The exit callback is skipped when no listener is registered.
		public void run() {
			if(mCallBackListener != null){
                mCallBackListener.Brasaria_ExitGame();
			}
		}
	};
	
   /**
    * 授权登录
    */
   private static Brasaria_LoginAuth mLoginAuth = null;

   /**
    *  授权登录
    * @param userplatformId
    */
   public static void loginCheck(String userplatformId) {
	   // IsExecute is cleared even when the call returns early because a login check is already
	   // running.
	   IsExecute = false;
	   // mLoginAuth works as a single-flight guard: it is non-null only while a check is in
	   // progress, and both completion callbacks reset it to null.
	   if(mLoginAuth != null) {
		   return;
	   }
	   Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, 
			   Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);
	   // On success the session id comes from netInitData and the token passed to this callback is
	   // not used; success and failure both go through LoginSuccess and LoginFail.
	   mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId, new Brasaria_LoginAuth.OnCompleteListener() {
		   @Override
		   public void onComplete_Success(String brasaria_token, String userinfo) {
			   mLoginAuth = null;
			   Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), userinfo);
		   }

		   @Override
		   public void onComplete_Fail(int code, String message) {
			   mLoginAuth = null;
			   Brasaria_Statics.LoginFail(code, message);
		   }
	   });
	   // The check Runnable reads mLoginAuth when it runs, so the field must be assigned, as
	   // above, before the thread is started.
	   new Thread(check).start();
   }
   
   /**
    *  授权登录
    * @param LoadingMsg
    * @param userplatformId
    */
   public static void loginCheck(String LoadingMsg, String userplatformId) {
	   // Same flow as the one-argument loginCheck, except that the caller supplies the loading
	   // message.
	   IsExecute = false;
	   if(mLoginAuth != null) {
		   return;
	   }
	   Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, LoadingMsg, false);
	   mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId, new Brasaria_LoginAuth.OnCompleteListener() {
		   @Override
		   public void onComplete_Success(String brasaria_token, String userinfo) {
			   mLoginAuth = null;
			   Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), userinfo);
		   }

		   @Override
		   public void onComplete_Fail(int code, String message) {
			   mLoginAuth = null;
			   Brasaria_Statics.LoginFail(code, message);
		   }
	   });
	   new Thread(check).start();
   }
   
   /**
    * 授权切换帐号登录
    * @param userplatformId
    */
   public static void switchloginCheck(String userplatformId) {
	   // Same guard as loginCheck, but the results go straight to Brasaria_SwitchingAccount. On
	   // success it passes the token from the auth callback and clears mGameInfo first.
	   IsExecute = false;
	   if(mLoginAuth != null) {
		   return;
	   }
	   Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, 
			   Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);
	   mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId, new Brasaria_LoginAuth.OnCompleteListener() {
		   @Override
		   public void onComplete_Success(String brasaria_token, String userinfo) {
			   mLoginAuth = null;
			   Brasaria_Loading.stop_Loading();
			   if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
				   Brasaria_Entry_Model.getInstance().mGameInfo.clean();
			   }
			   // mCallBackListener is called without a null check here, so it must be registered
			   // before a switch check starts.
			   mCallBackListener.Brasaria_SwitchingAccount(true, brasaria_token, userinfo);
		   }

		   @Override
		   public void onComplete_Fail(int code, String message) {
			   mLoginAuth = null;
			   Brasaria_Loading.stop_Loading();
			   mCallBackListener.Brasaria_SwitchingAccount(false, null, null);
		   }
	   });
	   new Thread(check).start();
   }
   
   /**
    * 授权登录
    */
   private static Runnable check = new Runnable() {
	   // Runs on the background thread started by the loginCheck variants.
	   public void run() {
		   mLoginAuth.start();
	   }
   };
   
   /**
    * 登陆失败..
    */
   public static void LoginFail(int code) {
	   // All three LoginFail overloads do the same thing: they forward only the code to the
	   // listener, and message and details are not passed on.
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   mCallBackListener.Brasaria_LoginFail(code);
   }
   
   public static void LoginFail(int code, String message) {
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   mCallBackListener.Brasaria_LoginFail(code);
   }

   public static void LoginFail(int code, String message, String details) {
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   mCallBackListener.Brasaria_LoginFail(code);
   }

   // 登陆成功..
   public static void LoginSuccess(String tokenId, String userInfo) {
	   // The busy flag and the loading dialog are cleared before the game info is reset and the
	   // listener is called.
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
		   Brasaria_Entry_Model.getInstance().mGameInfo.clean();
	   }
	   // If userInfo is not valid JSON, userinfojson stays null and the raw string is forwarded
	   // unchanged in the else branch below.
	   JSONObject userinfojson = null;
	   try {
		   userinfojson = new JSONObject (userInfo);
		   // For phone users, userName is replaced with the stored phone number. For example,
		   // {"userName":"u1"} becomes {"userName":"<phone>"}.
		   if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")) {
			   String userphone = Brasaria_Entry_Model.getInstance().userInfo.getUserPhone();
			   userinfojson.put("userName", userphone);
		   }
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   // The rewritten JSON is sent when parsing worked; otherwise the original text is sent.
	   if(userinfojson != null) {
		   mCallBackListener.Brasaria_LoginSuccess(tokenId, userinfojson.toString());
	   }else {
		   mCallBackListener.Brasaria_LoginSuccess(tokenId, userInfo);
	   }
   }

   /**
    * 切换登陆失败..
    */
   public static void SwitchingLoginFail() {
	   // Reports a failed switch with a null token and null user info.
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   mCallBackListener.Brasaria_SwitchingAccount(false, null, null);
   }

   // 切换登陆成功..
   public static void SwitchingLoginSuccess(String tokenId, String userInfo) {
	   // Mirrors LoginSuccess, including the userName rewrite for phone users, but reports through
	   // Brasaria_SwitchingAccount with the flag set to true.
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
		   Brasaria_Entry_Model.getInstance().mGameInfo.clean();
	   }
	   JSONObject userinfojson = null;
	   try {
		   userinfojson = new JSONObject (userInfo);
		   if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")) {
			   String userphone = Brasaria_Entry_Model.getInstance().userInfo.getUserPhone();
			   userinfojson.put("userName", userphone);
		   }
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   if(userinfojson != null) {
		   mCallBackListener.Brasaria_SwitchingAccount(true, tokenId, userinfojson.toString());
	   }else {
		   mCallBackListener.Brasaria_SwitchingAccount(true, tokenId, userInfo);
	   }
   }
   
   /**
    * 配置可用接口信息
    */
   public static String GetEnableInterface(boolean gousercenter,boolean switchaccount, boolean logout) {
	   // All three keys are always written, each as "Enabled" or "Disabled"; for example (true,
	   // false, true) gives UserCenter Enabled, SwitchAccount Disabled and Logout Enabled.
	   String res = null; 
	   JSONObject json = new JSONObject ();
	   try {
		   if(gousercenter) {
			   json.put("UserCenter", "Enabled");
		   }else {
			   json.put("UserCenter", "Disabled");
		   }
		   if(switchaccount) {
			   json.put("SwitchAccount", "Enabled");
		   }else {
			   json.put("SwitchAccount", "Disabled");
		   }
		   if(logout) {
			   json.put("Logout", "Enabled");
		   }else {
			   json.put("Logout", "Disabled");
		   }
		   // The object always holds three keys by this point, so res is null only when a
		   // JSONException was thrown.
		   if(json.length() > 0) {
			   res = json.toString();
		   }
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   return res;
   }

   // 充值成功后..
   public static void PaymentSuccess() {
	   // The busy flag and the loading dialog are cleared even when no payment listener is
	   // registered.
	   Logs.i("info", "Brasaria_Statics >> PaymentSuccess mChargingResult " + mChargingResult);
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   if (mChargingResult != null) {
		   // The order and prop ids come from the current mChargeInfo; without it, both are
		   // reported as null.
		   if(Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
			   mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		   }else {
			   mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success, null, null);
		   }
	   }
   }
   
   /**
    * Same flow as PaymentSuccess, but it reports Order_Success through Brasaria_OrderSuccess.
    */
   public static void PaymentOrderSuccess() {
	   Logs.i("info", "Brasaria_Statics >> PaymentOrderSuccess mChargingResult " + mChargingResult);
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   if (mChargingResult != null) {
		   if(Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
			   mChargingResult.Brasaria_OrderSuccess(Brasaria_ErrorCode.Order_Success, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		   }else {
			   mChargingResult.Brasaria_OrderSuccess(Brasaria_ErrorCode.Order_Success, null, null);
		   }
	   }
   }
   
   // 充值失败..
   public static void PaymentFail(int code) {
	   // Forwards the caller's code unchanged, along with the ids from mChargeInfo when that
	   // object is present.
	   Logs.i("info", "Brasaria_Statics >> PaymentFail mChargingResult " + mChargingResult + "  code = " + code);
	   IsExecute = false;
	   Brasaria_Loading.stop_Loading();
	   if (mChargingResult != null) {
		   if(Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
			   mChargingResult.Brasaria_PaymentFail(code, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		   }else {
			   mChargingResult.Brasaria_PaymentFail(code, null, null);
		   }
	   }
   }
   
   //注销
   public static void LogoutSuccess() {
	   // Resets the floating window, then the user info, then the game info, and only after that
	   // tells the listener. mCallBackListener must be registered before this runs.
	   BrasariaFloatManager.getInstance().reset();
	   if(Brasaria_Entry_Model.getInstance().userInfo != null) {
		   Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
	   }
	   if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
		   Brasaria_Entry_Model.getInstance().mGameInfo.clean();
	   }
	   mCallBackListener.Brasaria_LogoutSuccess();
   }
   
   //注销
   public static void LogoutFail(int code) {
	   // Forwards only the failure code; it does not clear IsExecute or the loading dialog.
	   mCallBackListener.Brasaria_LogoutFail(code);
   }
      
   /**
    * 保存数据
    * @param filename:文件名
    * @param data:数据内容
    */
   public static void SaveDataToPhone(String filename, String data) {
	   // Null or empty data is ignored, so nothing is written and no file is created.
	   if(IsNull(data)) {
		   return;
	   }
	   SaveDataToPhone(Brasaria_Entry_Model.mActivity, data.getBytes(), filename);
   }
   
   public static void SaveDataToPhone(Context con, String filename, String data) {
	   if(IsNull(data)) {
		   return;
	   }
	   SaveDataToPhone(con, data.getBytes(), filename);
   }
   
   /**
    * Overwrites the named file in the app's private storage with the bitwise-inverted bytes. It
    * returns false on an I/O error or when the file cannot be opened.
    */
   public static boolean SaveDataToPhone(Context context, byte[] b, String filename) {
	   try {
		   // Inversion means a stored byte 0x41 is written as 0xBE; GetDataFromPhone inverts it
		   // back.
		   byte[] bb = GetBytes(b);
		   FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		   DataOutputStream dos = new DataOutputStream(fos);
		   try {
			   dos.write(bb);
			   dos.close();
			   fos.close();
			   return true;
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "SaveDataToPhone is err , e == "+e);
			dos = null;
			fos = null;
			return false;
		}
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		Logs.e("info", "SaveDataToPhone is err , e == "+e);
		return false;
	}
   }
   
   /**
    * 获取手机数据
    * @param context
    * @return
    */
   public static byte[] GetDataFromPhone(Context context, String filename) {
	   // Returns null when the file is missing, empty or unreadable; otherwise it returns the
	   // bytes as they were originally saved.
	   byte[] b = null;
	   try {
		   //读数据
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   FileInputStream fis = context.openFileInput(filename);
		   DataInputStream dis = new DataInputStream(fis);
		   try {
			   // Reads one byte at a time until read() returns -1 at end of file.
			   for(int value = -1;(value = dis.read()) != -1;) {
				   bos.write(value);
			   }
			   // Only non-empty content is inverted back; an empty file leaves b as null.
			   if(bos.size() > 0) {
				   b = GetBytes(bos.toByteArray());
			   }
			   bos.close();
			   dis.close();
			   fis.close();
		   } catch (IOException e) {
			   e.printStackTrace();
			   Logs.e("info", "GetDataFromPhone is err , e == "+e);
		   }
		   bos = null;
		   dis = null;
		   fis = null;
	} catch (FileNotFoundException e) {
		Logs.i("info", "GetDataFromPhone is err , e == "+e);
	}
	   return b;
   }
   
   /**
    * 保存数据到SD卡
    * @param b:数据内容
    * @param filename:文件名
    * @return
    */
   public static boolean SaveDataToSD(byte[] b, String filename) {
	   // Returns false right away unless external storage is mounted.
	   String SDCardPath = GetSDCardPath();
	   if(SDCardPath == null) {
		   return false;
	   }
	   try {
		   byte[] bb = GetBytes(b);
		   // The file goes in the SD_Path folder under the storage root, which is created together
		   // with any missing parent folders.
		   String DataFilePath = SDCardPath+SD_Path;//存放路径
		   File f = new File(DataFilePath);
		   File f_data = new File(DataFilePath+filename);//数据
		   if(!f.exists()) {
			   Logs.i("info", "create DataFilePath");
			   f.mkdirs();
		   }
		   if(!f_data.exists()) {
			   Logs.i("info", "create DataFilePath/"+filename);
			   f_data.createNewFile();
		   }
		   // Writing replaces any earlier content with the inverted bytes of b.
		   FileOutputStream fout = new FileOutputStream(f_data);
		   fout.write(bb);
		   fout.close();
	} catch (Exception e) {
		Logs.i("info", "SaveDataToSD is err,e == "+e);
		return false;
	}
	   
	   return true;
   }
   
   /**
    * 获取SD卡存储数据
    * @return
    */
   public static byte[] GetDataFromSD(String filename) {
	   // Reads from the same folder SaveDataToSD uses and inverts the bytes back. A missing file,
	   // empty content or an unmounted card gives null.
	   byte[] b = null;
	   String SDCardPath = GetSDCardPath();
	   if(SDCardPath == null) {
		   return b;
	   }
	   
	   try {
		   int in = -1;
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   //文件路径
		   String DataFilePath = SDCardPath+SD_Path;//存放路径
		   File f_data = new File(DataFilePath+filename);//数据
		   //读取文件
		   FileInputStream fis = new FileInputStream(f_data);
		   while ((in = fis.read()) != -1) {
			   bos.write(in);
		   }
		   // An empty file gives null rather than an empty array.
		   if(bos.size() > 0) {
			   b = GetBytes(bos.toByteArray());
		   }
		   bos.close();
		   fis.close();
	} catch (Exception e) {
		Logs.i("info", "GetDataFromSD is err,e == "+e);
		return null;
	}
	   return b;
   }
   /**
    * 保存数据到SD卡
    * @param b:数据内容
    * @param filename:文件名
    * @return
    */
   public static boolean SaveDataToSdCard(byte[] b, String filename) {
	   
	   // Unlike SaveDataToSD, this writes b without inversion and directly under the storage root,
	   // so GetDataFromSD cannot read such a file back.
	   String SDCardPath = GetSDCardPath();
	   if(SDCardPath == null) {
		   return false;
	   }
	   
	   try {
		   // The path is the storage root itself, and the filename is joined to it with "/".
		   String DataFilePath = SDCardPath;//存放路径
		   File f = new File(DataFilePath);
		   File f_data = new File(DataFilePath+"/"+filename);//数据
		   if(!f.exists()) {
			   Logs.i("info", "create DataFilePath");
			   f.mkdirs();
		   }
		   if(!f_data.exists()) {
			   Logs.i("info", "create DataFilePath/"+filename);
			   f_data.createNewFile();
		   }
		   FileOutputStream fout = new FileOutputStream(f_data);
		   fout.write(b);
		   fout.close();
	} catch (Exception e) {
		Logs.i("info", "SaveDataToSD is err,e == "+e);
		return false;
	}
	   
	   return true;
   }
   
   /**
    * 获取sd卡路径
    * @return
    */
   public static String GetSDCardPath() {
	   // Returns the external storage directory only when its state is MEDIA_MOUNTED; any other
	   // state or any exception gives null.
	   try {
		   File sdDir = null;
		   boolean sdCardExist = Environment.getExternalStorageState()
				   .equals(android.os.Environment.MEDIA_MOUNTED);
		   if(sdCardExist) {
			   sdDir = Environment.getExternalStorageDirectory();//获取外存信息
			   return sdDir.toString();
		   }
	} catch (Exception e) {
		e.printStackTrace();
		Logs.e("info", "GetSDCardPath is err,e == "+e);
	}
	   return null;
   }

   /**
    * 对数据的二进制取反
    * @param b
    * @return
    */
   public  static byte[] GetBytes(byte[] b) {
	   // Null or empty input gives null, and every caller above relies on this to signal "no
	   // data".
	   if(b == null || b.length <= 0) {
		   return null;
	   }
	   byte[] bb = new byte[b.length];
	   for(int i = 0;i < b.length;i++) {
		   // A bitwise NOT, so applying it twice returns the original bytes: 0x00 becomes 0xFF and
		   // back to 0x00.
		   bb[i] = (byte) ~b[i];
	   }
	   return bb;
   }
   
   /**
    * 包装公共提示信息，组合网络弹出提示显示数据：msg[code]
    * @return
    */
   public static String GetToast_Ucenter(Context context, int code, String msg) {
	   // Appends the code in brackets, so "Network error" with code 1002 becomes "Network
	   // error[1002]".
	   msg += "["+code+"]";
	   return msg;
   }
   
   
   
   /**
    * 获取请求头
    * 默认值：0
    * @return
    */
   public static HashMap<String, String> getHeader() {
	 //判断网络类型
	   ConnectivityManager cm = (ConnectivityManager) Brasaria_Entry_Model.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE); 
	   // When there is no active network, info is null and getType throws; the empty catch below
	   // leaves networkSubType at 0.
	   NetworkInfo info = cm.getActiveNetworkInfo(); 
	   int networkSubType=0;
	   try {
		   networkSubType = info.getType();
		} catch (Exception e) {
		}
	   	   
	   // mMapPhoneInfo, mGameInfo, userInfo, localInitData and netInitData are all dereferenced
	   // without null checks, so they must be filled before this runs.
	   HashMap<String, String> map = new HashMap<String, String>();
	   //p_info_model|p_info_os|p_info_screensize|p_info_udid|p_info_simtype|
	   //base64(p_info_number)|p_info_brand
	   String oUa = "0|" +
		   		getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_PhoneModel)) + "|" +
		   		getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_FirmwareOS)) + "|" +
		   		getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_ScreenSize)) + "|" +
		   		getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_UdId)) + "|" +
		   		getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_SimType)) + "|" +
		   		getHeaderValue(base64encode(mMapPhoneInfo.get(mPhoneInfo_PhoneNumber))) + "|" +
		   		getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_PhoneBrand))
		   		;
	   map.put("oUa", oUa);
	    /**
	    * 格式：SDKversoin|gameVersion|gameResVersion
	    * 默认值为0，但是不包括链接的|号
	    */
	   String oversionStr = getHeaderValue(Brasaria_Statics.SDKVER) + "|"
	                      + getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()) + "|"//游戏版本号
	                      + getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameResVersion());//游戏资源包版本号
	   map.put("version", oversionStr);
	   //加入服务ID、渠道ID、运营商ID
	   map.put("oService", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
	   map.put("oChannel", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));
	   map.put("opid", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.opid));
	   // mac地址|0|0
	   String oDevice = getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_MAC)) 
			   	+ "|0|0";
	   
	   // The MAC address followed by two fixed "0" fields.
	   map.put("device", oDevice);
	   map.put("workNetType", getHeaderValue(DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceType()));
	   // Holds the ConnectivityManager type of the active network, or "0" when there is none.
	   map.put("networkSubType", String.valueOf(networkSubType));
	   // User id, palm id, user name, phone and email are Base64- and URL-encoded through
	   // base64encode before being sent.
	   map.put("oUser", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));
	   map.put("palmId", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPalmId())));
	   map.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
	   map.put("oServer", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
	   map.put("actionId", "0");
	   map.put("gameType", getHeaderValue(GameInfo.GameType));//游戏类型
	   map.put("deviceGroupId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
	   map.put("localeId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.localeId));
	   map.put("deviceIM", getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_IMEI)));//IMEI
	   map.put("deviceSerial", getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_Serial)));//设备序列号
	   map.put("sessionId",getHeaderValue(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));//sessionid
	   map.put("userName",getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserName())));//请求用户名
	   map.put("User-Agent", getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_UA)));//请求UA
	   map.put("advertising_id", getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_UserAdvID)));//广告ID
	   // The random device id from the quick-login class is read on every call, not cached here.
	   String deviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
	   map.put("deviceUniqueID", getHeaderValue(deviceId)); //设备唯一识别码
	   map.put("userPhone", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPhone()))); //当前登录的手机号
	   map.put("userEmail", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserEmail()))); //当前登录的邮箱账号
	   map.put("deviceIDFV", "0");// (iOS独有) 默认 0
	   // Cached after the first successful call; see GetHeaderCpuInfo.
	   map.put("cpuInfo", GetHeaderCpuInfo());// 总内存|CPU个数|CPU最大频率|CPU型号
	   return map;
   }
   /**
    * header头信息取值，空值返回"0"
    * @param value
    * @return
    */
   public static String getHeaderValue(String value) {
	   // Null and "" both become "0", and any other value, including "0" itself, is passed through
	   // unchanged.
	   if (!TextUtils.isEmpty(value)) {
		   return value;
	   } else {
		   return "0";
	   }
   }
   
   /**
    * 截取字符串之间字符
    * @param src 字符串
    * @param startTag 开头匹配
    * @param endTag 结尾匹配
    * @return
    */
   public static String getContent(String src, String startTag, String endTag) {
        // The text between the first startTag and the first endTag. For example, "a[b]c" with "["
        // and "]" gives start 2 and end 3, so the result is "b".
        String content = null;
        int start = src.indexOf(startTag); 
        // If startTag is absent, indexOf returns -1 and start becomes startTag.length() - 1; a
        // one-character tag therefore starts at 0.
        start = start + startTag.length(); 
        try 
        { 
            if (endTag != null) 
            { 
                // endTag is searched from the beginning of src, so it must appear after startTag.
                // Otherwise substring throws, the exception is printed, and null is returned.
                int end = src.indexOf(endTag); 
                content = src.substring(start,end); 
            } 
            else 
            { 
                content = src.substring(start); 
            } 
        } 
        catch (Exception e) 
        { 
            e.printStackTrace(); 
        } 
        return content;  
   } 
   public static String getChannel(Context con) {
       return null;
   }

	/**
	 * Lists the names at the assets root and reports whether one of them contains
	 * "0-offline-fee-cmcc".
	 */
	public static boolean IsJscmccPay(Context con) {
		boolean isjs = false;
		try {
			String filename[] = con.getAssets().list("");
			if (filename != null) {
				for (int i = 0; i < filename.length; i++) {
					// Null or empty names are skipped.
					if (IsNull(filename[i])) {
						Logs.i("info", "filename is null or string len is 0");
						continue;
					}
					String name = filename[i].trim();
					// A name whose first character sorts after '0' ends the scan. One sorting
					// before '0' is skipped. For example, [".x", "abc", "0-offline-fee-cmcc"]
					// returns false, because "abc" stops the loop first.
					if (!name.startsWith("0")) {
						int char_num = name.charAt(0);
						if (char_num > '0') {
							Logs.i("info", "assets has not file startwith 0, i == " + i);
							break;
						} else {
							continue;
						}
					}
					// Only names starting with '0' reach this check.
					if (name.contains("0-offline-fee-cmcc")) {
						// 返回 cmcc
						isjs = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "IsJscmccPay is error!!!");
		}
		return isjs;
	}
	/**
	 * 判断文件是否存在
	 * @param filename
	 * @return
	 */
   public static boolean FileIsExist_Assets(String filename) {
	   // Opening and closing the asset is the existence test; any IOException gives false.
	   try {
		   Brasaria_Entry_Model.mActivity.getAssets().open(filename).close();
	   } catch (IOException e) {
		   e.printStackTrace();
		   Logs.e("info", "FileIsExist_Assets is error, e == "+e);
		   return false;
	   }
	   return true;
   }
   
   /**
    * 获取文件内容
    * @param filename
    * @return
    */
   public static String getFile_Assets(String filename) {
	   // Try-with-resources closes the asset stream on every path.
	   try (InputStream in = Brasaria_Entry_Model.mActivity.getAssets().open(filename)) {
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   
		   int l=-1;
		   byte[] tmp=new byte[64];
		   // Copies the asset in 64-byte chunks until read returns -1.
		   while((l=in.read(tmp))>-1){
			   bos.write(tmp,0,l);
		   }
		   // An empty asset gives null, the same as a missing one; the bytes are decoded as UTF-8.
		   if(bos.size() > 0) {
			   //保证文件不为null
			   return new String(bos.toByteArray(), "UTF-8");
		   }
	} catch (IOException e) {
		e.printStackTrace();
		Logs.e("info", "getFile_Assets is error, e == "+e);
	}
	   return null;
   }
   
   /**
    * 获取ourpalm.cfg文件内容
    * @param key
    * @return null表示出错
    */
   public static String get_cfg_value(String key) {
	   // Reads the bundled "brasaria.cfg" asset; if it is missing or empty, the result is null.
	   String data = getFile_Assets("brasaria.cfg");
	   if(data == null) {
		   return null;
	   }
	   String value = null;
	   Properties p = new Properties();
	   ByteArrayInputStream bi = null;
		try {
			bi = new ByteArrayInputStream(data.getBytes());
			// Properties.load(InputStream) decodes bytes as ISO-8859-1, so a UTF-8 value arrives
			// split into several Latin-1 characters.
			p.load(bi);
			value = p.getProperty(key);
			if(value == null) {
				return null;
			}
			// Turning the value back into ISO-8859-1 bytes and decoding them as UTF-8 restores the
			// original non-ASCII text. If this step throws, the undecoded value is returned.
			value = new String(value.getBytes("ISO-8859-1") , "UTF-8");
		} catch (Exception e) {
			Logs.e("info", "get_cfg_value is error, e == " + e);
		}
	   return value;
   }
   
   /**
    * 查询自定义文件opm_info二级分类信息
    * @param key1 一级
    * @param key2 二级
    * @return
    */
   public static String get_info_value(String key1,String key2) {
	   // Reads the "opm_info" asset as a JSON object holding nested objects.
	   String data = getFile_Assets("opm_info");
	   if(data == null) {
		   return null;
	   }
	   String value = null;
	   try {
		   JSONObject info = new JSONObject(data);
		   // A missing key1 or key2, or a wrong type, throws JSONException; it is caught, and the
		   // result is null.
		   JSONObject group = info.getJSONObject(key1);
		   value = group.getString(key2);
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   return value;
   }
   
   /**
    * 判断是否非null值
    * isNull=yes,return "";
    * isNull=no，return input
    * @param input
    * @return
    */
   public static String getNotNull(String input) {
	   if(input == null) {
		   return "";
	   }
	   return input;
   }
   
   /**
    * 判断root权限
    */
   public static boolean isRoot() {
       // Checks these five directories in order for a file named "su".
       String[] path = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
       File f = null;
       for(int i = 0, le = path.length;i < le;i++) {
           try {
               // The first directory containing "su" returns true right away; an exception on one
               // path is logged and the next path is tried.
               f = new File(path[i] + "su");
               if(f != null && f.exists()) {
                   Logs.i("info",path[i] + "su, is root");
                   return true;
               }
           }catch(Exception e) {
               e.printStackTrace();
               Logs.e("info",path[i] + "su");
           }
       }
       return false;
   }
   
	/**
	 * Flag for whether channel login uses this SDK's login screen; it defaults to false.
	 */
	public static boolean LoginUseBrasaria = false;//渠道的登陆是否使用OurPalm的登陆界面,默认false
	
   /**
    * 充值成功后..
    */
	public static void PaymentSuccess(boolean isresult, int code, int resultcode) {
		// When isresult is true, success is reported only if code equals resultcode. For example,
		// (true, 0, 0) reports success, while (true, 1, 0) does nothing and leaves IsExecute and
		// the loading dialog as they were.
		if (isresult) {
			if (code == resultcode) {
				IsExecute = false;
				Brasaria_Loading.stop_Loading();
				if (mChargingResult != null) {
					if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
						mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success,
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getOrderId(),
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getPropId()
								);
					} else {
						mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success,null,null);
					}
				}
			}
		} else {
			// When isresult is false, success is reported whatever the codes are, with the same
			// mChargeInfo ids as PaymentSuccess().
			IsExecute = false;
			Brasaria_Loading.stop_Loading();
			if (mChargingResult != null) {
				if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
					mChargingResult.Brasaria_PaymentSuccess(
							Brasaria_ErrorCode.Charging_Success,
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getOrderId(),
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getPropId());
				} else {
					mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success,null,null);
				}
			}
		}
	}
	
	/**
	 * Returns "" when the operator is not in the lists below or when the lookup throws.
	 */
	public static String getSimType(Context con) {
		String simtype = "";
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			// getSimOperator returns the MCC+MNC digits of the SIM, for example "46001".
			String SimOperator = mTelephonyManager.getSimOperator();
			Logs.e("msg", "SimOperator == "+SimOperator);
			// Each list maps a set of operator codes to one label; for example "46001" gives "CUM"
			// and "46003" gives "CTM".
			if (SimOperator.equals("46000") || SimOperator.equals("46002") || SimOperator.equals("46007") || SimOperator.equals("46020")) {
				simtype = "CMCC";
			} else if (SimOperator.equals("46001") || SimOperator.equals("46006") || SimOperator.equals("46009")) {
				simtype = "CUM";
			} else if (SimOperator.equals("46003") || SimOperator.equals("46005") || SimOperator.equals("46011")) {
				simtype = "CTM";
			}
		} catch (Exception e) {
		}

		return simtype;
	}
	
	/**
	 * 获取手机 MAC 地址
	 */
	public static String GetPhoneMAC() {
		// Returns null when no MAC was stored; mMapPhoneInfo itself must already exist.
		return mMapPhoneInfo.get(mPhoneInfo_MAC);
	}
	
	
	/**
	 * 跳转浏览器打开url使用
	 * @param url
	 */
	public static void StartActionIntent(String url){
	   // The action string is the same as Intent.ACTION_VIEW, so this behaves like Open_Brower
	   // apart from the order of logging.
	   Intent intent = new Intent();
	   intent.setAction("android.intent.action.VIEW");
	   Uri content_url = Uri.parse(url);
	   intent.setData(content_url);
	   // startActivity throws ActivityNotFoundException if no app can handle the URI, and that
	   // exception is not caught here.
	   Brasaria_Entry_Model.mActivity.startActivity(intent);
	   Logs.i("info", "StartActionIntent url " + url);
	}
	
	/**
	 * @param url
	 */
	public static void Open_Brower(String url) {
		// Opens url with ACTION_VIEW from the entry activity, which must be set.
		Logs.i("info", " Open_Brower url = " + url);
		Uri content_url = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
		Brasaria_Entry_Model.mActivity.startActivity(intent);
	}
	
	/**
	 * 库存支付成功接口
	 */
	public static void PayInventorySuccess(String ssid,String pbid) {
		// The callback is skipped when no listener is registered.
		if(mCallBackListener != null) {
			mCallBackListener.Brasaria_PayInventorySuccess(ssid, pbid);
		}
	}
	
	/**
	 * 删除SD卡上的文件
	 * @param filename
	 */
	public static void DelFileToSD(String filename) {
		// Deletes only from the SD_Path folder under the storage root; an unmounted card returns
		// without doing anything.
		Logs.i("info", "DelFileToSD 开始");
		 String SDCardPath = GetSDCardPath();
		   if(SDCardPath == null) {
			   return;
		   }
		   
		   try {
			   //文件路径
			   String DataFilePath = SDCardPath+SD_Path;//存放路径
			   File f = new File(DataFilePath);
			   File f_data = new File(DataFilePath+filename);//数据
			   // Deletes only when both the folder and the file exist; otherwise nothing happens.
			   if(f.exists() && f_data.exists()) {
				   Logs.i("info", "DelFileToSD 都存在 开始删除");
				   f_data.delete();
			   }
		} catch (Exception e) {
			Logs.e("info", "DelFileToSDToSD is err,e == "+e);
		}
	}
	/**
	 * 删除数据文件
	 * @param filename
	 */
	public static void DelFileToPhone(String filename) {
		// Treats filename as a file system path as given, unlike SaveDataToPhone, which resolves
		// names inside the app's private file area.
		try {
			File f = new File(filename);
			if(f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			Logs.e("info", "DelFileToSDToSD is err,e == "+e);
		}
	}

	public static String GetHeaderCpuInfo() {
	    // Computed on first use and reused afterwards; the format is total memory|core count|max
	    // CPU frequency|CPU name.
	    if (IsNull(HeaderCpuInfo)) {
	        HeaderCpuInfo = DK_GetPhoneInfo.getTotalMemory() + "|" + DK_GetPhoneInfo.getNumCores() + "|" + DK_GetPhoneInfo.getMaxCpuFreq() + "|" + DK_GetPhoneInfo.getCpuName();
	    }
	 return HeaderCpuInfo;
	}

}
