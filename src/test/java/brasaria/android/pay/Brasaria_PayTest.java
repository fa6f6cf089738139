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
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_PayTest extends Brasaria_Test_Base {

	final List<String> results = new ArrayList<String>();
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
	String orderId;

	/** 悬浮窗是静态的：在本测试的主线程里收起，下个测试才不会去移除它。 */
	@After
	public void hideFloat() {
		BrasariaFloatManager.getInstance().reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 游戏启动，登录页经桥回报登录结果（type 为用户类型）。 */
	void logIn(String type) throws Exception {
		game = startGame();
		waitFor("登录页", () -> latestDialog() != null && latestDialog().isShowing());
		String uid = server.addUser("payer", "pw");
		callPage(webViewOf(latestDialog()), "invokeSdkLoginFinished", new JSONObject().put("userId", uid)
				.put("userName", "payer").put("palmId", "P" + uid).put("nickName", "payer").put("loginType", "commonLogin")
				.put("originalUserType", type).put("currentUserType", type).toString());
		waitEvent("Brasaria_LoginSuccess");
	}

	void setRole(int type) {
		Brasaria_Entry.getInstance(game).Brasaria_SetGameInfo(type, "一区", "1", "勇者", "r1", "10", "0");
	}

	void pay(String propId) {
		Brasaria_Entry.getInstance(game).Brasaria_Pay(propId, "6", "CNY", "宝石", "1", "60宝石", "http://game", "ext",
				callBack, "10", "0");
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
		assertTrue(url, url.endsWith("/pay/cashier?orderId=" + orderId));
		return page;
	}

	/** 任务 8：替身给出计费信息，收银台页取订单并回报结果；关闭收银台即下单成功。 */
	@Test
	public void cashierPageReportsResults() throws Exception {
		BridgeWebView page = cashier();
		callPage(page, "invokeSdkPayResult", "{\"payResult\":\"1\"}");
		callPage(page, "invokeSdkPayResult", "{\"payResult\":\"0\"}");
		((Brasaria_GW_ShowDialog) latestDialog()).findViewById(game.getResources()
				.getIdentifier("brasaria_ui_webview_closebtn", "id", game.getPackageName())).performClick();
		assertEquals("[103, 101 " + orderId + " p1, 104 " + orderId + "]", results.toString());
	}

	/** 微信 H5：页面给出本地帧的 mweb 地址，替身给 deeplink，以 21000 拉起微信，返回后查单。 */
	void payByWeChat() throws Exception {
		BridgeWebView page = cashier();
		JSONObject data = new JSONObject().put("mweb_url", "http://127.0.0.1:" + server.port() + "/billing/wechat/mweb?prepay=" + orderId)
				.put("Referer", "http://game");
		callPage(page, "invokeSdkOpenNativePay", brasaria_android_SdkJni.EncryptToDESFromKey(
				new JSONObject().put("driverid", Brasaria_GW_ShowDialog.DRIVERID_WXPAY_H5).put("data", data).toString(), "k1234567"));
		ShadowActivity shadow = shadowOf(game);
		waitFor("拉起微信", () -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(21000, started.requestCode);
		assertEquals("weixin://wap/pay?prepay=" + orderId, started.intent.getDataString());
		shadow.receiveResult(started.intent, 0, new Intent());
	}

	@Test
	public void weChatH5PaidOrderSucceeds() throws Exception {
		payByWeChat();
		server.setPaid(orderId);
		waitFor("查单", () -> !results.isEmpty());
		assertEquals("[101 " + orderId + " p1]", results.toString());
	}
}
