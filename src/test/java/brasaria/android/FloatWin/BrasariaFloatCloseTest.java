/*
 * Drags the float button after login and checks where it settles on release and when the recycle
 * tip opens. The drag helper takes screen positions for the finger, with the touch 10 pixels into
 * the button, so an expected y is the finger's y minus 10.
 */
package brasaria.android.FloatWin;

import static brasaria.android.FloatWin.BrasariaFloatManagerTest.drag;
import static brasaria.android.FloatWin.BrasariaFloatManagerTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Tip;
import brasaria.example.Brasaria_Example_Activity;

public class BrasariaFloatCloseTest extends Brasaria_Test_Base {

	/** 松手的规则：离回收处远时不提示、吸向近边；贴着左边拖停在松手处；拖到回收处后取消，按钮回来。 */
	@Test
	public void releaseRules() throws Exception {
		server.addUser("zhouba", "pw123456");
		Brasaria_Example_Activity game = startGame();
		loginByPage("zhouba", "pw123456");
		View win = BrasariaFloatManager.getInstance().mCloseWin;
		int width = game.getResources().getDisplayMetrics().widthPixels;
		Dialog before = latestDialog();
		drag(win, 10, 245, 100, 450);
		// The same latest dialog means no recycle tip opened for this drop.
		assertSame(before, latestDialog());
		waitFor("吸到左边", () -> BrasariaFloatManager.mParams.x <= 0);

		drag(win, 10, 450, 10, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, BrasariaFloatManager.mParams.x);
		// Finger y 200 minus the 10-pixel touch offset gives 190; x stays 0 because the drop was
		// at the left edge.
		assertEquals(190, BrasariaFloatManager.mParams.y);

		drag(win, 10, 200, width - 80, 200);
		waitFor("吸到右边", () -> BrasariaFloatManager.mParams.x >= width);

		// A drop near the bottom at the right side opens the tip and hides the button until cancel
		// brings it back.
		drag(win, width - 20, 200, width - 20, 450);
		Dialog tip = latestDialog();
		assertTrue(tip instanceof Brasaria_Tip);
		assertFalse(shown(win));
		tip.findViewById(Brasaria_GetResId.GetId(game, "brasaria_tip_cancel_btn", "id")).performClick();
		assertTrue(shown(win));
	}
}
