package brasaria.android.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_AccountTest extends Brasaria_Test_Base {

	private void goCenterShowsOnlyTheToast(Brasaria_Example_Activity game, int toasts) {
		Dialog before = latestDialog();
		Brasaria_Entry.getInstance(game).Brasaria_GoCenter();
		waitFor("提示", () -> ShadowToast.shownToastCount() == toasts);
		assertEquals(Brasaria_GetResId.GetString(game, "brasaria_tip_useriderror"), ShadowToast.getTextOfLatestToast());
		assertSame(before, latestDialog());
	}

	/** 没有用户（尚未登录、注销之后）时，用户中心只给提示，不开页面。 */
	@Test
	public void userCentreWithoutUserShowsToast() throws Exception {
		server.addUser("sunqi", "pw123456");
		Brasaria_Example_Activity game = startGame();
		goCenterShowsOnlyTheToast(game, 1);
		pageLogin("sunqi", "pw123456");
		Brasaria_Entry.getInstance(game).Brasaria_Logout();
		waitEvent("Brasaria_LogoutSuccess");
		goCenterShowsOnlyTheToast(game, 2);
	}
}
