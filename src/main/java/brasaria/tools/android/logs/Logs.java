/*
 * Gates every call on one shared static switch, so nothing reaches android.util.Log until
 * isShowLog is set true.
 */
package brasaria.tools.android.logs;

import android.util.Log;

/**
 * SDK 日志：只在 isShowLog 打开时（Brasaria_Entry.SetLogs）经 android.util.Log 输出。
 */
public class Logs {

	public static boolean isShowLog = false;

	public static void i(String tag, String msg) {
		if (isShowLog) {
			// String.valueOf turns a null msg into the text "null" before it reaches Log.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isShowLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isShowLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
