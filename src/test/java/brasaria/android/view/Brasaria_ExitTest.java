package brasaria.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_ExitTest extends Brasaria_Test_Base {

	/** 任务 12：ExitGame(true) 先弹退出框，确认后游戏收到 Brasaria_ExitGame；ExitGame(false) 立即回调。 */
	@Test
	public void exitWithDialogThenWithout() {
		Brasaria_Example_Activity g = startGame();
		Brasaria_Entry.getInstance(g).Brasaria_ExitGame(true);
		Dialog exit = latestDialog();
		assertTrue(exit instanceof Brasaria_Exit && exit.isShowing());
		assertFalse(Brasaria_Example_Activity.EVENTS.contains("Brasaria_ExitGame"));
		exit.findViewById(Brasaria_GetResId.GetId(g, "brasaria_tip_confirm_btn", "id")).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertFalse(exit.isShowing());
		assertEquals(1, Collections.frequency(Brasaria_Example_Activity.EVENTS, "Brasaria_ExitGame"));
		Brasaria_Entry.getInstance(g).Brasaria_ExitGame(false);
		assertEquals(2, Collections.frequency(Brasaria_Example_Activity.EVENTS, "Brasaria_ExitGame"));
		assertSame(exit, latestDialog());
	}
}
