package brasaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server;

/**
 * 测试共用的步骤：每个测试起一个替身服务器，按程序本身的方式启动示例游戏，并像网页一样经桥调用 SDK。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Brasaria_Test_Base {

	protected Brasaria_StandIn_Server server;

	@Before
	public void startServer() throws Exception {
		Brasaria_Example_Activity.EVENTS.clear();
		// 真机总有 ANDROID_ID，Robolectric 的设备默认没有
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5a1e0c0ffee12345");
		server = new Brasaria_StandIn_Server();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 让主线程处理消息，直到条件成立（网络请求在后台线程里）。 */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时：" + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到示例游戏收到以 prefix 开头的回调，返回它。 */
	public static String waitEvent(final String prefix) {
		final String[] found = new String[1];
		waitFor(prefix, () -> {
			for (String e : Brasaria_Example_Activity.EVENTS.toArray(new String[0])) {
				if (e.startsWith(prefix)) {
					found[0] = e;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** 示例游戏启动，等到网络初始化拿到会话（InitSuccess 后示例游戏自己调用 Brasaria_Login）。 */
	public static Brasaria_Example_Activity startGame() {
		Brasaria_Example_Activity game = Robolectric.buildActivity(Brasaria_Example_Activity.class).setup().get();
		waitEvent("Brasaria_InitSuccess");
		waitFor("网络初始化", () -> Brasaria_Entry_Model.getInstance().netInitData.getSessionId() != null);
		return game;
	}

	/** 当前对话框里的桥接 WebView。 */
	public static BridgeWebView webViewOf(Dialog dialog) {
		return (BridgeWebView) dialog.findViewById(dialog.getContext().getResources()
				.getIdentifier("brasaria_ui_webview", "id", dialog.getContext().getPackageName()));
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** 像页面一样调用 SDK 注册的桥接方法。 */
	public static void callPage(WebView view, String handler, String data) throws Exception {
		JSONObject message = new JSONObject().put("handlerName", handler).put("data", data)
				.put("callbackId", "page_cb");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"brasaria-bridge://message/" + URLEncoder.encode(message.toString(), "UTF-8"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** SDK 经桥回给页面的最后一条 responseData；没有则为 null。 */
	public static String pageReply(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		String head = "javascript:BrasariaBridge._receive(";
		if (url == null || !url.startsWith(head)) {
			return null;
		}
		return new JSONObject(url.substring(head.length(), url.length() - 1)).optString("responseData", null);
	}

	/** 像打开着的登录页一样：先在替身服务器上用名字和密码登录，再经桥把用户交给 SDK，等到 LoginSuccess。 */
	public static void pageLogin(String name, String pwd) throws Exception {
		String body = brasaria_android_SdkJni.EncryptToDESFromKey(new JSONObject().put("service", "palm.platform.ucenter.login")
				.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId())
				.put("loginName", name).put("userPwd", pwd).toString(), "pagekey1");
		HttpURLConnection c = (HttpURLConnection) new URL(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject user = new JSONObject(brasaria_android_SdkJni.DecryptByDESFromKey(reply)).getJSONObject("data");
		callPage(webViewOf(latestDialog()), "invokeSdkLoginFinished", user.toString());
		waitEvent("Brasaria_LoginSuccess");
	}
}
