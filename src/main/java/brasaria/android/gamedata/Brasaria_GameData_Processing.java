/*
 * Static wrappers that pass int, long and float values to the native SDK bridge to be encoded as
 * strings, and decode those strings back through the same bridge.
 */
package brasaria.android.gamedata;

import brasaria.android.sdkjni.brasaria_android_SdkJni;

public class Brasaria_GameData_Processing {

	public static String EncryptGameData(float data) {
		return brasaria_android_SdkJni.EncryptGameData(data);
	}

	public static String EncryptGameData(int data) {
		return brasaria_android_SdkJni.EncryptGameData(data);
	}

	public static String EncryptGameData(long data) {
		return brasaria_android_SdkJni.EncryptGameData(data);
	}

	public static float DecryptGameData(String data) {
		return brasaria_android_SdkJni.DecryptGameData(data);
	}

	public static int DecryptGameData_toint(String data) {
		// The decoded value arrives as a float, and the cast drops any fraction toward zero, so
		// 3.9 gives 3.
		return (int) brasaria_android_SdkJni.DecryptGameData(data);
	}

	public static long DecryptGameData_tolong(String data) {
		return (long) brasaria_android_SdkJni.DecryptGameData(data);
	}
}
