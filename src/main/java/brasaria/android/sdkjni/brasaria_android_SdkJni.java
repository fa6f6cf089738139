/*
 * Declares static JNI entry points for SMS sending, SMS result reporting, DES encryption, MD5
 * building, signing, keystore lookup, game-value encryption and app-info parsing. No method has a
 * Java body, so each call runs whatever native code is registered for it. Every method except the
 * last returns a value.
 */
package brasaria.android.sdkjni;

import android.content.Context;

public class brasaria_android_SdkJni
{
	/**
	 * Each method is declared native. Calling one before a matching JNI implementation is bound
	 * throws UnsatisfiedLinkError.
	 */
	public static native String getPublicKey();
	public static native String getPublicKey_local();
	
	public static native String sendSms(int which);
	public static native String SmsDataParse(String keys,String value);
	public static native String SmsSendSuccess(int which);
	public static native String SmsSendFail(int which);
	
	public static native String EncryptToDESFromKey(String input,String key);
	public static native String DecryptByDESFromKey(String input);
	
	public static native String CreateToMD5(String func,String v1,String v2,String v3,String v4,String v5,String v6,String v7,String v8,String v9, String passWord);
	public static native String CreateToMD5To3C(String v1,String v2,String v3,String v4,String v5, String v6);
	public static native String CreateToMD5ToScore(String v1,String v2,String v3,String v4,String v5,String v6,String v7,String v8,String v9, String v10);
	
	public static native String RunSign(Context content);
	
	public static native String EncryptGameData(float value);
	public static native float DecryptGameData(String value);
	
	public static native String GetKeystore(Context content);
	public static native String GetKeystoredes(Context content);
	
	public static native void AnalysisAppinfo(String content);
}
