/*
 * Drives a logged-in game session against the test server and checks the heartbeat. beats counts
 * heartbeat posts whose heartbeatType is "1". The test sets a feedback value on the server, which
 * must switch the floating button to the _new drawable. heartbeatThreadAlive scans the stack of
 * every live thread for the heartbeat class to confirm that onDestroy stops the loop.
 */
package brasaria.android.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server;

public class Brasaria_Account_HeartBeatTest extends Brasaria_Test_Base {

	/**
	 * Counts only heartbeat posts with heartbeatType "1". Each body is parsed as JSON, so a body
	 * without that key throws instead of counting as zero.
	 */
	private int beats() throws Exception {
		int n = 0;
		for (Brasaria_StandIn_Server.Request r : server.received("/ucenter/heartbeat")) {
			n += "1".equals(new JSONObject(r.json).getString("heartbeatType")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Finds the heartbeat loop by matching a class name against every frame of every thread's
	 * snapshot. It is true only while some thread is executing inside Brasaria_Account_HeartBeat.
	 */
	private static boolean heartbeatThreadAlive() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(Brasaria_Account_HeartBeat.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** 心跳按 heartBeatInterval（分钟）发送，show > 0 时悬浮按钮换成 _new 图，onDestroy 停止心跳。 */
	@Test
	public void heartbeatShowsFeedbackDotAndStopsOnDestroy() throws Exception {
		server.initSwitches.put("heartBeatInterval", "1");
		server.addUser("wangwu", "pw123456");
		Brasaria_Example_Activity game = startGame();
		loginByPage("wangwu", "pw123456");
		// Login alone sends no type-1 beat; with an interval of 1 minute, the first beat comes
		// about a minute later.
		assertEquals(0, beats());
		// Feedback is set before that beat, so the beat's reply carries the value that switches
		// the button art.
		server.feedback = 1;
		// The 50-second sleep covers most of the one-minute interval before polling starts.
		Thread.sleep(50000);
		waitFor("一分钟后的心跳", () -> {
			try {
				return beats() > 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		ImageView button = (ImageView) BrasariaFloatManager.getInstance().mCloseWin.getChildAt(0);
		int newArt = Brasaria_GetResId.GetId(game, "brasaria_float_left_new", "drawable");
		waitFor("_new 图", () -> shadowOf(button.getDrawable()).getCreatedFromResId() == newArt);

		assertTrue(heartbeatThreadAlive());
		Brasaria_Entry.getInstance(game).Brasaria_onDestroy();
		waitFor("心跳线程结束", () -> !heartbeatThreadAlive());
	}
}
