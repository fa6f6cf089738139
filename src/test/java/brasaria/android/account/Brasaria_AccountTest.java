package brasaria.android.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import brasaria.Brasaria_Test_Base;
import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.account.ui.Brasaria_Account_AutoLogin_LoadDIalog;
import brasaria.android.account.ui.Brasaria_Account_LoginWebview;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server;

public class Brasaria_AccountTest extends Brasaria_Test_Base {

	/** 登录页经桥交给 SDK 的平铺用户 JSON。 */
	private static String pageUser(String id, String name, String pwd, String type) throws Exception {
		return new JSONObject().put("userId", id).put("userName", name).put("palmId", "P" + id).put("nickName", name)
				.put("loginType", type + "Login").put("originalUserType", type).put("currentUserType", type)
				.put("password", pwd).toString();
	}

	/** 等到当前对话框是载入了 route 的登录页，返回其 WebView。 */
	private static BridgeWebView loginPage(String route) {
		waitFor(route, () -> latestDialog() instanceof Brasaria_Account_LoginWebview && latestDialog().isShowing()
				&& String.valueOf(shadowOf(webViewOf(latestDialog())).getLastLoadedUrl()).endsWith(route));
		return webViewOf(latestDialog());
	}

	/** 用户中心收到的某个服务的请求数。 */
	private int served(String service, String field, String value) {
		int n = 0;
		for (Brasaria_StandIn_Server.Request r : server.received("/ucenter/entry")) {
			if (r.json != null && r.json.contains("\"" + service + "\"") && r.json.contains("\"" + field + "\":\"" + value + "\"")) {
				n++;
			}
		}
		return n;
	}

	private static List<View> windowViews(Activity game) {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private static boolean welcomeShows(Activity game, String name) {
		int id = game.getResources().getIdentifier("brasaria_ui_loginwelcom_username", "id", game.getPackageName());
		for (View v : windowViews(game)) {
			TextView t = v.findViewById(id);
			if (t != null && name.contentEquals(t.getText())) {
				return true;
			}
		}
		return false;
	}

	/** 悬浮按钮是单例，别让上一个测试的按钮留下。 */
	@Before
	public void resetFloat() {
		BrasariaFloatManager.getInstance().reset();
	}

	private static void clearEvents() {
		Brasaria_Example_Activity.EVENTS.clear();
	}

	/** 任务 3：无存储用户时开登录页，页面登录后存库并回调；再次登录时 3 秒后自动登录存储的用户。 */
	@Test
	public void loginPageThenAutoLogin() throws Exception {
		String id = server.addUser("wang01", "pw123456");
		Brasaria_Example_Activity game = startGame();
		callPage(loginPage("login/login_first"), "invokeSdkLoginFinished", pageUser(id, "wang01", "pw123456", "common"));
		assertTrue(waitEvent("Brasaria_LoginSuccess").contains("\"userId\":\"" + id + "\""));
		assertEquals("wang01", Brasaria_UserInfo.getUserInfo_id(game, id).getUserName());

		clearEvents();
		Brasaria_Entry.getInstance(game).Brasaria_Login();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(latestDialog() instanceof Brasaria_Account_AutoLogin_LoadDIalog);
		assertEquals(0, served("palm.platform.ucenter.login", "loginName", "wang01"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(waitEvent("Brasaria_LoginSuccess").contains("\"userId\":\"" + id + "\""));
		assertEquals(1, served("palm.platform.ucenter.login", "loginName", "wang01"));
		assertTrue(welcomeShows(game, "wang01"));
		assertTrue(windowViews(game).contains(BrasariaFloatManager.getInstance().mCloseWin));
	}

	/** 任务 3：游客（类型 1）再次登录走 speedyLogin，成功后开升级页。 */
	@Test
	public void touristLogsInThroughSpeedyLogin() throws Exception {
		Brasaria_Example_Activity game = startGame();
		BridgeWebView page = loginPage("login/login_first");
		callPage(page, "invokeSdkGetFastLoginDeviceId", "");
		waitFor("设备号", () -> replyOf(page) != null);
		String deviceId = new JSONObject(pageReply(page)).getString("deviceId");
		callPage(page, "invokeSdkLoginFinished", new JSONObject(pageUser("7001", "游客7001", "", "speedy"))
				.put("deviceId", deviceId).toString());
		waitEvent("Brasaria_LoginSuccess");

		clearEvents();
		Brasaria_Entry.getInstance(game).Brasaria_Login();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		waitFor("speedyLogin", () -> served("palm.platform.ucenter.speedyLogin", "deviceId", deviceId) == 1);
		loginPage("login/upgrade_tip");
	}

	private static String replyOf(BridgeWebView page) {
		try {
			return pageReply(page);
		} catch (Exception e) {
			return null;
		}
	}

	/** 任务 4：旧接口用注册过的用户名和密码登录。 */
	@Test
	public void loginWithNameAndPassword() throws Exception {
		String id = server.addUser("li02", "secret88");
		Brasaria_Example_Activity game = startGame();
		callPage(loginPage("login/login_first"), "invokeSdkCloseWebiew", "");
		assertEquals("Brasaria_LoginFail 11", waitEvent("Brasaria_LoginFail"));
		Brasaria_Entry.getInstance(game).Brasaria_Login_SupportPreApi("li02", "secret88");
		assertTrue(waitEvent("Brasaria_LoginSuccess").contains("\"userId\":\"" + id + "\""));
	}

	/** 任务 5：切换页登录给出 SwitchingAccount；注销清掉用户与游戏信息。 */
	@Test
	public void switchAccountThenLogout() throws Exception {
		String id = server.addUser("zhao03", "pw777777");
		Brasaria_Example_Activity game = startGame();
		callPage(loginPage("login/login_first"), "invokeSdkLoginFinished", pageUser("1", "old", "x", "common"));
		waitEvent("Brasaria_LoginSuccess");
		Brasaria_Entry.getInstance(game).Brasaria_SwitchAccount();
		callPage(loginPage("login/login_switch"), "invokeSdkLoginFinished", pageUser(id, "zhao03", "pw777777", "common"));
		String ev = waitEvent("Brasaria_SwitchingAccount");
		assertTrue(ev, ev.startsWith("Brasaria_SwitchingAccount true S") && ev.contains("\"userId\":\"" + id + "\""));

		Brasaria_Entry.getInstance(game).Brasaria_SetGameInfo(2, "一服", "s1", "角色", "r1", "3", "0");
		Brasaria_Entry.getInstance(game).Brasaria_Logout();
		waitEvent("Brasaria_LogoutSuccess");
		assertEquals("", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
		assertEquals("", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
	}

	/** 旧接口密码错误：替身拒绝，SDK 不报失败而改开切换登录页。 */
	@Test
	public void wrongPasswordFallsBackToSwitchPage() throws Exception {
		server.addUser("sun04", "right111");
		Brasaria_Example_Activity game = startGame();
		callPage(loginPage("login/login_first"), "invokeSdkCloseWebiew", "");
		waitEvent("Brasaria_LoginFail 11");
		clearEvents();
		Brasaria_Entry.getInstance(game).Brasaria_Login_SupportPreApi("sun04", "wrong222");
		loginPage("login/login_switch");
		assertEquals(1, served("palm.platform.ucenter.login", "loginName", "sun04"));
		assertEquals("[]", Brasaria_Example_Activity.EVENTS.toString());
	}

	/** 提示页开着时登录被推迟，提示页关闭后才开登录页。 */
	@Test
	public void loginWaitsForThePromptPage() throws Exception {
		server.initNotice = "今晚停服维护";
		startGame();
		waitFor("提示页", () -> latestDialog() instanceof Brasaria_Prompt_Webview);
		Dialog prompt = latestDialog();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof Brasaria_Account_LoginWebview);
		}
		callPage(webViewOf(prompt), "invokeSdkCloseWebiew", "");
		assertFalse(prompt.isShowing());
		loginPage("login/login_first");
	}

	/** 页面的一次调用只得一个回答：坏数据答 "false"；游客登录失败时答失败。 */
	@Test
	public void pageCallGetsOneAnswer() throws Exception {
		Brasaria_Example_Activity game = startGame();
		callPage(loginPage("login/login_first"), "invokeSdkLoginFinished",
				new JSONObject(pageUser("7002", "游客7002", "", "speedy")).put("deviceId", "D7002").toString());
		waitEvent("Brasaria_LoginSuccess");
		Brasaria_Entry.getInstance(game).Brasaria_SwitchAccount();
		BridgeWebView page = loginPage("login/login_switch");
		callPage(page, "invokeSdkUnreadMessageStatus", "坏数据");
		assertEquals("false", pageReply(page));

		server.stop();
		callPage(page, "invokeSdkUserLogin", "{\"userId\":\"7002\"}");
		waitFor("答复", () -> !"false".equals(replyOf(page)));
		assertEquals("0", new JSONObject(pageReply(page)).getString("status"));
	}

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
		loginByPage("sunqi", "pw123456");
		Brasaria_Entry.getInstance(game).Brasaria_Logout();
		waitEvent("Brasaria_LogoutSuccess");
		goCenterShowsOnlyTheToast(game, 2);
	}
}
