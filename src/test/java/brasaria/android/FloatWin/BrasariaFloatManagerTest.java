package brasaria.android.FloatWin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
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

	private boolean shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return win.isAttachedToWindow();
	}

	/** 手指在屏幕 (x, y)，按在按钮内 (10, 10) 处。 */
	private void touch(int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		e.offsetLocation(10 - x, 10 - y);
		win.dispatchTouchEvent(e);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private String openedPage() throws Exception {
		Dialog page = latestDialog();
		assertTrue(page instanceof Brasaria_Account_Webview);
		assertFalse(shown());
		String url = shadowOf(webViewOf(page)).getLastLoadedUrl();
		callPage(webViewOf(page), "invokeSdkCloseWebiew", "");
		assertTrue(shown());
		return url;
	}

	/** 任务 6：用户中心页；暂停、恢复时隐藏、显示悬浮按钮；点按开菜单页；拖动吸边；拖到回收处经提示后隐藏。 */
	@Test
	public void userCentreAndFloatButton() throws Exception {
		server.addUser("zhaoliu", "pw123456");
		Brasaria_Example_Activity game = startGame();
		pageLogin("zhaoliu", "pw123456");
		Brasaria_Entry entry = Brasaria_Entry.getInstance(game);
		win = BrasariaFloatManager.getInstance().mCloseWin;
		assertTrue(shown());
		entry.Brasaria_onPause();
		assertFalse(shown());
		entry.Brasaria_onResume();
		assertTrue(shown());

		entry.Brasaria_GoCenter();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getAccount_index(), openedPage());

		touch(MotionEvent.ACTION_DOWN, 10, 245);
		touch(MotionEvent.ACTION_UP, 11, 246);
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getAccount_MenuUrl(), openedPage());

		touch(MotionEvent.ACTION_DOWN, 10, 245);
		touch(MotionEvent.ACTION_MOVE, 100, 150);
		touch(MotionEvent.ACTION_UP, 100, 150);
		waitFor("吸到左边", () -> BrasariaFloatManager.mParams.x <= 0);
		assertEquals(140, BrasariaFloatManager.mParams.y);
		touch(MotionEvent.ACTION_DOWN, 10, 150);
		touch(MotionEvent.ACTION_MOVE, 10, 300);
		touch(MotionEvent.ACTION_UP, 10, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, BrasariaFloatManager.mParams.x);
		assertEquals(290, BrasariaFloatManager.mParams.y);

		touch(MotionEvent.ACTION_DOWN, 10, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 450);
		touch(MotionEvent.ACTION_UP, 300, 450);
		Dialog tip = latestDialog();
		assertTrue(tip instanceof Brasaria_Tip);
		assertFalse(shown());
		tip.findViewById(Brasaria_GetResId.GetId(game, "brasaria_tip_confirm_btn", "id")).performClick();
		entry.Brasaria_onResume();
		assertFalse(shown());
		assertNull(BrasariaFloatManager.getInstance().mCloseWin);
	}
}
