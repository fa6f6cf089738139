/*
 * Payment tests that drive Brasaria_Entry.Brasaria_Pay from the example game. Each path logs in
 * through the login page's bridge and sets a role first, then runs to one end: a refusal, forced
 * tourist binding, the cashier dialog's results, or a WeChat H5 launch followed by an order query.
 * Every callback appends one entry to results, so asserting on results.toString() checks both
 * order and count. The @After method resets the static float window on the main looper so a later
 * test does not touch it.
 */
package brasaria.android.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import brasaria.Brasaria_Test_Base;
import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpayH5;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_PayTest extends Brasaria_Test_Base {

	final List<String> results = new ArrayList<String>();
	/**
	 * Each callback leaves its own shape: success is "code orderId propId", failure is just the
	 * code, order success is "code orderId". For example, "101 X p1" shows that
	 * Brasaria_PaymentSuccess fired.
	 */
	final Brasaria_PaymentCallBack callBack = new Brasaria_PaymentCallBack() {
		public void Brasaria_PaymentSuccess(int code, String orderId, String propId) {
			results.add(code + " " + orderId + " " + propId);
		}

		public void Brasaria_PaymentFail(int code, String orderId, String propId) {
			results.add(String.valueOf(code));
		}

		public void Brasaria_OrderSuccess(int code, String orderId, String propId) {
			results.add(code + " " + orderId);
		}
	};

	Brasaria_Example_Activity game;
	/**
	 * Filled by cashier() from the page's order-info reply; used in expected strings and the
	 * WeChat URLs.
	 */
	String orderId;

	/** 悬浮窗是静态的：在本测试的主线程里收起，下个测试才不会去移除它。 */
	@After
	public void hideFloat() {
		BrasariaFloatManager.getInstance().reset();
		// Runs the main-looper tasks queued by reset, so the window is removed within this test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 游戏启动，登录页经桥回报登录结果（type 为用户类型）。 */
	void logIn(String type) throws Exception {
		game = startGame();
		loginPage(type);
	}

	void loginPage(String type) throws Exception {
		waitFor("登录页", () -> latestDialog() != null && latestDialog().isShowing());
		String uid = server.addUser("payer", "pw");
		callPage(webViewOf(latestDialog()), "invokeSdkLoginFinished", new JSONObject().put("userId", uid)
				.put("userName", "payer").put("palmId", "P" + uid).put("nickName", "payer").put("loginType", "commonLogin")
				.put("originalUserType", type).put("currentUserType", type).toString());
		waitEvent("Brasaria_LoginSuccess");
	}

	void setRole(int type) {
		// The first argument is the role type. Type 1 alone still makes payment refuse with
		// gameinfologin_noset; cashier() uses 2.
		Brasaria_Entry.getInstance(game).Brasaria_SetGameInfo(type, "一区", "1", "勇者", "r1", "10", "0");
	}

	void pay(String propId) {
		Brasaria_Entry.getInstance(game).Brasaria_Pay(propId, "6", "CNY", "宝石", "1", "60宝石", "http://game", "ext",
				callBack, "10", "0");
	}

	/** 付款被拒：回调 100，并提示 tip。 */
	void refused(String propId, String tip) {
		results.clear();
		pay(propId);
		// Resolves the tip by resource name and waits for an exact toast match, then expects
		// exactly one callback of 100.
		String text = game.getString(game.getResources().getIdentifier(tip, "string", game.getPackageName()));
		waitFor(tip, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[100]", results.toString());
	}

	/** 参数规则：无回调只提示；缺道具、未登录、未设角色、角色未登录都回调 100。 */
	@Test
	public void parameterRulesRefusePayment() throws Exception {
		game = startGame();
		waitFor("登录页", () -> latestDialog() != null && latestDialog().isShowing());
		// Closes the login page without logging in, so the first refusals happen while logged out.
		callPage(webViewOf(latestDialog()), "invokeSdkCloseWebiew", "");
		// With a null callback, the call only shows the callback-error toast and adds nothing to
		// results.
		Brasaria_Entry.getInstance(game).Brasaria_Pay_Console("p1", "6", "CNY", "宝石", "1", "60宝石", "ext", null);
		String tip = game.getString(game.getResources().getIdentifier("brasaria_tip_callbackerror", "string", game.getPackageName()));
		waitFor("无回调提示", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
		// The refusals come in order: null prop gives pbiderror, logged out gives useriderror,
		// logged in without a role gives setgameinfoerror, and role type 1 gives
		// gameinfologin_noset.
		refused(null, "brasaria_tip_pbiderror");
		refused("p1", "brasaria_tip_useriderror");
		Brasaria_Entry.getInstance(game).Brasaria_Login();
		loginPage("common");
		refused("p1", "brasaria_tip_setgameinfoerror");
		setRole(1);
		refused("p1", "brasaria_tip_gameinfologin_noset");
		// None of the refused calls reached the billing endpoint.
		assertTrue(server.received("/billing/gameClient/main.do").isEmpty());
	}

	/** 强制游客绑定：游客付款先开绑定页，关闭即回调 100，不去取计费信息。 */
	@Test
	public void touristMustBindBeforePaying() throws Exception {
		// Set before startGame so the init answer turns forced tourist binding on.
		server.initSwitches.put("forceTouristBindSwitch", "1");
		logIn("speedy");
		setRole(2);
		pay("p1");
		waitFor("绑定页", () -> latestDialog() instanceof Brasaria_Account_Webview && latestDialog().isShowing());
		BridgeWebView page = webViewOf(latestDialog());
		// The tourist is sent to the upgrade page instead of the cashier; closing it calls back
		// 100.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pcenter/upgrade"));
		callPage(page, "invokeSdkCloseWebiew", "");
		assertEquals("[100]", results.toString());
		assertTrue(server.received("/billing/gameClient/main.do").isEmpty());
	}

	/** 付款直到收银台打开，从页面取订单号。 */
	BridgeWebView cashier() throws Exception {
		logIn("common");
		setRole(2);
		pay("p1");
		waitFor("收银台", () -> latestDialog() instanceof Brasaria_GW_ShowDialog);
		BridgeWebView page = webViewOf(latestDialog());
		String url = shadowOf(page).getLastLoadedUrl();
		callPage(page, "invokeSdkGetOrderInfo", "");
		orderId = new JSONObject(pageReply(page)).getString("orderId");
		// The cashier loads the pcenter index URL taken from init data.
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getPcenter_IndexUrl(), url);
		return page;
	}

	/** 替身给出计费信息，收银台页取订单并回报结果；关闭收银台即下单成功。 */
	@Test
	public void cashierPageReportsResults() throws Exception {
		BridgeWebView page = cashier();
		callPage(page, "invokeSdkPayResult", "{\"payResult\":\"1\"}");
		callPage(page, "invokeSdkPayResult", "{\"payResult\":\"0\"}");
		((Brasaria_GW_ShowDialog) latestDialog()).findViewById(game.getResources()
				.getIdentifier("brasaria_ui_webview_closebtn", "id", game.getPackageName())).performClick();
		// payResult "1" calls back 103 as a failure, payResult "0" calls back 101 with order and
		// prop, and the close button calls back 104 as order success.
		assertEquals("[103, 101 " + orderId + " p1, 104 " + orderId + "]", results.toString());
	}

	/** 微信 H5：页面给出本地帧的 mweb 地址，替身给 deeplink，以 21000 拉起微信，返回后查单。 */
	void payByWeChat() throws Exception {
		BridgeWebView page = cashier();
		JSONObject data = new JSONObject().put("mweb_url", "http://127.0.0.1:" + server.port() + "/billing/wechat/mweb?prepay=" + orderId)
				.put("Referer", "http://game");
		// The payload is DES-encrypted through the JNI helper before it goes to the bridge, as the
		// page sends it.
		callPage(page, "invokeSdkOpenNativePay", brasaria_android_SdkJni.EncryptToDESFromKey(
				new JSONObject().put("driverid", Brasaria_GW_ShowDialog.DRIVERID_WXPAY_H5).put("data", data).toString(), "k1234567"));
		ShadowActivity shadow = shadowOf(game);
		// 初始化时的权限申请也记作 startActivityForResult：找 21000 那一个
		ShadowActivity.IntentForResult[] wx = new ShadowActivity.IntentForResult[1];
		waitFor("以 21000 拉起微信", () -> {
			ShadowActivity.IntentForResult s = shadow.getNextStartedActivityForResult();
			// Drains the started-for-result queue and keeps the first entry with request code
			// 21000, skipping others such as the permission request made at init.
			wx[0] = s != null && s.requestCode == 21000 ? s : wx[0];
			return wx[0] != null;
		});
		ShadowActivity.IntentForResult started = wx[0];
		assertEquals("weixin://wap/pay?prepay=" + orderId, started.intent.getDataString());
		// Returning from WeChat with result 0 and an empty intent triggers the order query.
		shadow.receiveResult(started.intent, 0, new Intent());
	}

	@Test
	public void weChatH5PaidOrderSucceeds() throws Exception {
		payByWeChat();
		// The order is marked paid after the return, so the query calls back 101.
		server.setPaid(orderId);
		waitFor("查单", () -> !results.isEmpty());
		assertEquals("[101 " + orderId + " p1]", results.toString());
	}

	/** 同一个微信 H5 对象付第二单，渠道数据既无 deeplink 也无 mweb 地址：不再拉起上一单的 deeplink。 */
	@Test
	public void weChatH5SecondPayDoesNotReuseOldDeeplink() throws Exception {
		cashier();
		// Built directly so the same object pays twice. The first Pay with a deeplink launches
		// once; the second, with empty channel data, must launch nothing.
		Brasaria_GW_Pay_WXpayH5 h5 = new Brasaria_GW_Pay_WXpayH5();
		h5.Pay(new JSONObject().put("deeplink", "weixin://wap/pay?prepay=" + orderId), (Brasaria_GW_ShowDialog) latestDialog());
		pay("p1");
		waitFor("第二个收银台", () -> latestDialog() instanceof Brasaria_GW_ShowDialog && latestDialog().isShowing());
		h5.Pay(new JSONObject(), (Brasaria_GW_ShowDialog) latestDialog());
		waitFor("空闲", () -> true);
		int wx = 0;
		// Counts every recorded start with request code 21000; exactly one is expected.
		for (ShadowActivity.IntentForResult s; (s = shadowOf(game).getNextStartedActivityForResult()) != null;) {
			wx += s.requestCode == 21000 ? 1 : 0;
		}
		assertEquals(1, wx);
	}

	/** 微信查单：订单未支付则回调 102。 */
	@Test
	public void weChatH5UnpaidOrderFails() throws Exception {
		payByWeChat();
		waitFor("查单", () -> !results.isEmpty());
		assertEquals("[102]", results.toString());
	}
}
