/*
 * Checks two view helpers of the SDK. The first is the exit flow through
 * Brasaria_Entry.Brasaria_ExitGame, where the flag chooses between a confirmation dialog and an
 * immediate callback. The second is Brasaria_Toast, whose text must reach the platform toast
 * without any thread running Brasaria_Toast code afterwards. Game callbacks are observed through
 * the static EVENTS list of Brasaria_Example_Activity.
 */
package brasaria.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_ExitTest extends Brasaria_Test_Base {

	/** ExitGame(true) 先弹退出框，确认后游戏收到 Brasaria_ExitGame；ExitGame(false) 立即回调。 */
	@Test
	public void exitWithDialogThenWithout() {
		Brasaria_Example_Activity g = startGame();
		Brasaria_Entry.getInstance(g).Brasaria_ExitGame(true);
		Dialog exit = latestDialog();
		assertTrue(exit instanceof Brasaria_Exit && exit.isShowing());
		// Showing the dialog alone must not report the exit; the event is expected only after the
		// player confirms.
		assertFalse(Brasaria_Example_Activity.EVENTS.contains("Brasaria_ExitGame"));
		// The confirm button is found by its resource name, "brasaria_tip_confirm_btn" of type
		// "id", and clicked directly.
		exit.findViewById(Brasaria_GetResId.GetId(g, "brasaria_tip_confirm_btn", "id")).performClick();
		// idleFor advances the main looper clock by 50 ms, running the click handling and any task
		// posted with a delay up to 50 ms before the dialog state is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertFalse(exit.isShowing());
		// Exactly one event proves the confirm click reported the exit once, not once per listener
		// or per dismissal.
		assertEquals(1, Collections.frequency(Brasaria_Example_Activity.EVENTS, "Brasaria_ExitGame"));
		Brasaria_Entry.getInstance(g).Brasaria_ExitGame(false);
		// No looper idling happens between the call and this check, so ExitGame(false) must record
		// the event synchronously, raising the count from 1 to 2.
		assertEquals(2, Collections.frequency(Brasaria_Example_Activity.EVENTS, "Brasaria_ExitGame"));
		// The latest dialog is still the earlier exit dialog, which shows that the false path
		// opened no new dialog.
		assertSame(exit, latestDialog());
	}

	/** 提示条在主线程显示，不为每条提示留下一个一直循环的线程。 */
	@Test
	public void toastLeavesNoThread() throws Exception {
		// The last argument 0 is the duration passed through to the toast.
		Brasaria_Toast.makeText(RuntimeEnvironment.getApplication(), "网络异常", 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep gives any background thread the toast might have started time to appear before
		// the thread scan.
		Thread.sleep(200);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				// startsWith also catches nested and anonymous classes, whose names begin with
				// "Brasaria_Toast$", so no live thread may have any such frame in its stack.
				assertFalse(e.getClassName().startsWith(Brasaria_Toast.class.getName()));
			}
		}
		// ShadowToast records toasts shown on the main looper, so the text must have reached a
		// real Toast call.
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}
}
