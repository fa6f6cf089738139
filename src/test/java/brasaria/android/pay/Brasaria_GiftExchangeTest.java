/*
 * Tests gift-code exchange through Brasaria_Entry.Brasaria_GiftExchange. The helper records the
 * first callback as either "packageId text" or the failure code, and optionally checks that the
 * latest toast begins with a named string resource. The cases cover a valid code, an invalid code,
 * an empty code, a stopped server and no active network.
 */
package brasaria.android.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import brasaria.Brasaria_Test_Base;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_GiftExchangeTest extends Brasaria_Test_Base {

	/**
	 * Cleared before each exchange; the first entry is the result.
	 */
	final List<String> results = new ArrayList<String>();
	Brasaria_Example_Activity game;

	/** 兑换 code，返回回调结果，并核对提示文字以 tip 资源开头。 */
	String exchange(String code, String tip) {
		results.clear();
		Brasaria_Entry.getInstance(game).Brasaria_GiftExchange(code, "http://game", "ext", new Brasaria_GiftExchangeCallBack() {
			public void Brasaria_Success(String packageId, String text) {
				results.add(packageId + " " + text);
			}

			public void Brasaria_Fail(int value) {
				results.add(String.valueOf(value));
			}
		});
		waitFor("礼包回调", () -> !results.isEmpty());
		// A null tip skips the toast check; the success case passes null.
		if (tip != null) {
			// Uses a prefix match because the toast may end in a suffix such as "[-5]", which is
			// checked later.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
					game.getString(game.getResources().getIdentifier(tip, "string", game.getPackageName()))));
		}
		return results.get(0);
	}

	/** 有效礼包码换得礼包号，附带游戏的透传参数。 */
	@Test
	public void validCodeGivesPackage() {
		game = startGame();
		assertEquals("9001 ext", exchange("GIFT2026A", null));
	}

	/** 错误码：无效码按码提示并回调该码；服务器无应答为未知错误带码；空码 111；无网络 -5。 */
	@Test
	public void giftErrorCodes() {
		game = startGame();
		assertEquals("21185", exchange("NOPE", "brasaria_libao_21185"));
		// An empty code calls back 111 but shows the same 21185 tip as the invalid code.
		assertEquals("111", exchange("", "brasaria_libao_21185"));
		server.stop();
		assertEquals("-5", exchange("GIFT2026A", "brasaria_tip_unknownerror"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("[-5]"));
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("-5", exchange("GIFT2026A", "brasaria_tip_opennetwork_ex"));
	}
}
