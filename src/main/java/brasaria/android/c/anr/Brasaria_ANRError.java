/*
 * Keeps only the latest error trace, as one string formatted like printStackTrace output; each
 * call to setAnrError replaces the previous one.
 */
package brasaria.android.c.anr;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 最近一次 ANR：setAnrError 记下看门狗报告的主线程堆栈，getAnrErrorMsg 返回它（之前为 ""）。
 */
public class Brasaria_ANRError {

	/**
	 * volatile so that a value written on one thread is visible to readers on any other thread.
	 */
	private static volatile String mLastMsg = "";

	public static void setAnrError(Throwable error) {
		StringWriter sw = new StringWriter();
		error.printStackTrace(new PrintWriter(sw));
		mLastMsg = sw.toString();
	}

	public static String getAnrErrorMsg() {
		return mLastMsg;
	}
}
