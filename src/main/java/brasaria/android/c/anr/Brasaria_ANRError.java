package brasaria.android.c.anr;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 一次 ANR：记下主线程堆栈，getAnrErrorMsg 返回最近一次的内容（之前为 ""）。
 */
public class Brasaria_ANRError extends Error {

	private static volatile String mLastMsg = "";

	public Brasaria_ANRError(Throwable cause) {
		super(cause.getMessage(), cause);
		StringWriter sw = new StringWriter();
		cause.printStackTrace(new PrintWriter(sw));
		mLastMsg = sw.toString();
	}

	public static String getAnrErrorMsg() {
		return mLastMsg;
	}
}
