/*
 * Follows the float button through the SDK's life: shown after login, hidden while paused, hidden
 * while an account page is open, and gone once the recycle tip is confirmed. openedPage returns
 * the URL of the page a tap or GoCenter opened and closes it through the bridge, so each step
 * starts with the button shown again.
 */
package brasaria.android.FloatWin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Tip;
import brasaria.example.Brasaria_Example_Activity;

public class BrasariaFloatManagerTest extends Brasaria_Test_Base {

	private BrasariaFloatClose win;

	static boolean shown(View win) {
		// Advances 50 ms of looper time first so posted window add or remove calls run before
		// attachment is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return win.isAttachedToWindow();
	}

	/** 手指在屏幕 (x, y)，按在按钮内 (10, 10) 处；依次按下、移动、抬起。 */
	static void drag(View win, int x0, int y0, int x, int y) {
		// Each step is {action, x, y} in screen terms; the move and the release share the end
		// point.
		int[][] steps = { { MotionEvent.ACTION_DOWN, x0, y0 }, { MotionEvent.ACTION_MOVE, x, y }, { MotionEvent.ACTION_UP, x, y } };
		for (int[] s : steps) {
			MotionEvent e = MotionEvent.obtain(0, 0, s[0], s[1], s[2], 0);
			// Shifts the event so its position inside the view is (10, 10) while the raw position
			// stays the screen point: for (100, 450) the offset is (-90, -440).
			e.offsetLocation(10 - s[1], 10 - s[2]);
			win.dispatchTouchEvent(e);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private String openedPage() throws Exception {
		Dialog page = latestDialog();
		assertTrue(page instanceof Brasaria_Account_Webview);
		assertFalse(shown(win));
		String url = shadowOf(webViewOf(page)).getLastLoadedUrl();
		callPage(webViewOf(page), "invokeSdkCloseWebiew", "");
		assertTrue(shown(win));
		return url;
	}

	/** 用户中心页；暂停、恢复时隐藏、显示悬浮按钮；点按开菜单页；拖动吸边；拖到回收处经提示后隐藏。 */
	@Test
	public void userCentreAndFloatButton() throws Exception {
		server.addUser("zhaoliu", "pw123456");
		Brasaria_Example_Activity game = startGame();
		loginByPage("zhaoliu", "pw123456");
		Brasaria_Entry entry = Brasaria_Entry.getInstance(game);
		win = BrasariaFloatManager.getInstance().mCloseWin;
		assertTrue(shown(win));
		entry.Brasaria_onPause();
		assertFalse(shown(win));
		entry.Brasaria_onResume();
		assertTrue(shown(win));

		entry.Brasaria_GoCenter();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getAccount_index(), openedPage());

		// A one-pixel move counts as a tap and opens the menu page.
		drag(win, 10, 245, 11, 246);
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getAccount_MenuUrl(), openedPage());

		drag(win, 10, 245, 100, 150);
		waitFor("吸到左边", () -> BrasariaFloatManager.mParams.x <= 0);
		// Finger y 150 minus the 10-pixel touch offset gives 140.
		assertEquals(140, BrasariaFloatManager.mParams.y);

		drag(win, 10, 150, 300, 450);
		Dialog tip = latestDialog();
		assertTrue(tip instanceof Brasaria_Tip);
		assertFalse(shown(win));
		tip.findViewById(Brasaria_GetResId.GetId(game, "brasaria_tip_confirm_btn", "id")).performClick();
		// After confirming, even a resume does not bring the button back, and the manager's
		// mCloseWin is cleared.
		entry.Brasaria_onResume();
		assertFalse(shown(win));
		assertNull(BrasariaFloatManager.getInstance().mCloseWin);
	}
}
