/*
 * Checks that a crash report which cannot be delivered is kept on external storage and later
 * resent unchanged. The server is stopped, a game thread crashes with a long message, and the
 * saved file is found. The server is then restarted and the main looper is idled until the file
 * disappears. The last sdk-crash post must carry the full message, and a later crash must still be
 * reported.
 */
package brasaria.android.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import brasaria.Brasaria_Test_Base;
import brasaria.stubs.Brasaria_StandIn_Server.Request;

@Config(application = Brasaria_Device_Application.class)
public class Brasaria_CrashResendTest extends Brasaria_Test_Base {

	/** 规则：崩溃日志发送失败时存到 DCIM/data/o_our/carshLogFile，reSendLogs（初始化 60 秒后）原样重发，成功后删除。 */
	@Test
	public void failedCrashReportIsSavedAndResentIntact() throws Exception {
		StringBuilder text = new StringBuilder();
		// 700 repeats of a four-character phrase give a 2800-character message, so an exact match
		// shows nothing was shortened on the way.
		for (int i = 0; i < 700; i++) {
			text.append("存档损坏");
		}
		final String message = text.toString();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/data/o_our/carshLogFile");
		server.stop();
		RuntimeException crash = new IllegalStateException(message);
		new Thread(() -> { throw crash; }, "game").start();
		waitFor("存下的报告", () -> dir.listFiles() != null && dir.listFiles().length > 0);
		File saved = dir.listFiles()[0];
		server.start();
		// Up to 90 seconds covers the resend that runs 60 seconds after init; idling the main
		// looper lets delayed main-thread work run.
		long end = System.currentTimeMillis() + 90000;
		while (saved.exists() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
		}
		assertFalse("重发成功后删除", saved.exists());
		Request last = null;
		for (Request r : server.received("/statistics")) {
			// Keeps the last sdk-crash post, which is the resent one.
			last = r.json.contains("sdk-crash") ? r : last;
		}
		JSONObject val = new JSONObject(new JSONObject(last.json).getJSONArray("logs").getJSONObject(0).getString("val"));
		assertEquals(message, val.getString("message"));
		// 重发线程随后检查存下的文件（还没有游戏 Activity）；之后的崩溃照常上报
		Thread.sleep(1000);
		Field sent = Brasaria_CrashHandler.class.getDeclaredField("isSended");
		sent.setAccessible(true);
		sent.set(Brasaria_CrashHandler.getInstance(), false);
		new Thread(() -> { throw new IllegalStateException("再次崩溃"); }, "game").start();
		waitFor("再次上报", () -> server.received("/statistics").stream().anyMatch(r -> r.json.contains("再次崩溃")));
	}
}
