/*
 * Covers app start-up on the paused main looper. It checks the launcher activity's logo sequence
 * and timing, and the init data the SDK takes from the test server: URLs, update type, prompt page
 * and device id. It also checks the offline path, which retries init when a connectivity broadcast
 * arrives. drawable and shownLogo turn resource names and the shown ImageView into resource ids
 * for comparison.
 */
package brasaria.android.logo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import brasaria.Brasaria_Test_Base;
import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.info.NetInitData;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server.Request;

public class Brasaria_StartTest extends Brasaria_Test_Base {

	/**
	 * Base that every URL in the init data is expected to start with.
	 */
	private static final String HOST = "http://127.0.0.1:18931";

	/** 启动器：SDK logo，ourplam_logotime 后游戏 logo，再启动 brasaria_class_name 的游戏，15 秒后 logo 页关闭。 */
	@Test
	public void launcherShowsLogosThenStartsTheGameAndFinishes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity from the launch intent rather than naming the class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity logo = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(drawable("brasaria_logo_protrait"), shownLogo(logo));
		assertNull(shadowOf(logo).getNextStartedActivity());

		// 2000 ms swaps in the game logo and another 2000 ms starts the game, which implies a
		// 2-second logo time here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(drawable("brasaria_gamelogo_portrait1"), shownLogo(logo));
		assertNull(shadowOf(logo).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(Brasaria_Example_Activity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		// The game starts at 4000 ms; 15000 ms later is 19000 ms, so at 14900 ms after the start
		// the page is still open and the next 100 ms closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
		assertFalse(logo.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(logo.isFinishing());
	}

	/**
	 * Returns 0 when the name is not a drawable of the app package, which makes the logo
	 * assertions fail.
	 */
	private static int drawable(String name) {
		Context app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	private static int shownLogo(Activity logo) {
		// Expects the content's first child to be a layout whose first child is the logo
		// ImageView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	/** 初始化：会话与地址取自替身，无更新，公告开关打开提示页，设备唯一标识取到并存下。 */
	@Test
	public void initTakesServerDataChecksUpdateOpensPromptAndStoresDeviceId() throws Exception {
		server.initNotice = "停服维护公告";
		startGame();
		NetInitData net = Brasaria_Entry_Model.getInstance().netInitData;
		// The session id must equal the one in the data of the server's init reply.
		assertEquals(new JSONObject(server.received("/ucenter/init").get(0).reply).getJSONObject("data")
				.getString("sessionId"), net.getSessionId());
		assertEquals(HOST + "/ucenter/entry", net.getUser_url());
		assertEquals(HOST + "/billing", net.getBilling_Url());
		assertEquals(HOST + "/statistics", net.getStatistics_url());
		assertEquals(HOST + "/sdkpage/login/login_prompt", net.getAccount_PromptUrl());

		waitFor("提示页", () -> latestDialog() instanceof Brasaria_Prompt_Webview);
		// Update type 3 is what this init yields when no update is offered.
		assertEquals(3, Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType());
		assertEquals(net.getAccount_PromptUrl(), shadowOf(webViewOf(latestDialog())).getLastLoadedUrl());
		// Calls the page's bridge method; the reply's noticeInfo content must be the initNotice
		// set on the server.
		callPage(webViewOf(latestDialog()), "invokeSdkGetPromptInfo", "");
		assertEquals("停服维护公告", new JSONObject(pageReply(webViewOf(latestDialog())))
				.getJSONObject("noticeInfo").getString("content"));

		waitFor("设备唯一标识", () -> Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId() != null);
		String issued = null;
		// Takes randomDeviceId from the last createRandomDeviceId reply, and the stored id must
		// match it.
		for (Request r : server.received("/ucenter/entry")) {
			if (r.json.contains("createRandomDeviceId")) {
				issued = new JSONObject(r.reply).getJSONObject("data").getString("randomDeviceId");
			}
		}
		assertEquals(issued, Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId());
	}

	/** 离线：无网络且替身停着时初始化交给离线处理，网络恢复的广播到来后重做初始化并成功。 */
	@Test
	public void offlineInitRetriesWhenTheNetworkReturns() throws Exception {
		server.stop();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the server stopped, init goes to offline handling, which ends
		// in Brasaria_LoginFail with no session.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Robolectric.buildActivity(Brasaria_Example_Activity.class).setup();
		waitEvent("Brasaria_LoginFail");
		assertNull(Brasaria_Entry_Model.getInstance().netInitData.getSessionId());

		server.start();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The connectivity broadcast triggers the retry; exactly one init post shows the first
		// attempt never reached the server.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("重连后的初始化", () -> Brasaria_Entry_Model.getInstance().netInitData.getSessionId() != null);
		assertEquals(1, server.received("/ucenter/init").size());
	}
}
