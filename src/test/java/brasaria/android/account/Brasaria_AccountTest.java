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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import brasaria.Brasaria_Test_Base;
import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.account.net.Brasaria_Account_Net_VerificationUser;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.account.ui.Brasaria_Account_AutoLogin_LoadDIalog;
import brasaria.android.account.ui.Brasaria_Account_LoginWebview;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server;
import brasaria.tools.android.logs.Logs;

public class Brasaria_AccountTest extends Brasaria_Test_Base {

	/** 登录页经桥交给 SDK 的平铺用户 JSON。 */
	private static String pageUser(String id, String name, String pwd, String type) throws Exception {
		// Builds the flat JSON a login page hands over: loginType is type plus "Login" and palmId
		// is "P" plus id, e.g. type "common" gives "commonLogin".
		return new JSONObject().put("userId", id).put("userName", name).put("palmId", "P" + id).put("nickName", name)
				.put("loginType", type + "Login").put("originalUserType", type).put("currentUserType", type)
				.put("password", pwd).toString();
	}

	/** 等到当前对话框是载入了 route 的登录页，返回其 WebView。 */
	private static BridgeWebView loginPage(String route) {
		// Waits until the newest dialog is a showing login webview whose last loaded URL ends with
		// route; String.valueOf turns a WebView that has loaded nothing into "null", which does
		// not match.
		waitFor(route, () -> latestDialog() instanceof Brasaria_Account_LoginWebview && latestDialog().isShowing()
				&& String.valueOf(shadowOf(webViewOf(latestDialog())).getLastLoadedUrl()).endsWith(route));
		return webViewOf(latestDialog());
	}

	/** 用户中心收到的某个服务的请求数。 */
	private int served(String service, String field, String value) {
		int n = 0;
		for (Brasaria_StandIn_Server.Request r : server.received("/ucenter/entry")) {
			// Counts requests whose JSON text holds the quoted service name and the exact
			// "field":"value" pair; it is a text match, so the pair must appear with no spaces.
			if (r.json != null && r.json.contains("\"" + service + "\"") && r.json.contains("\"" + field + "\":\"" + value + "\"")) {
				n++;
			}
		}
		return n;
	}

	private static List<View> windowViews(Activity game) {
		// The views added to the window manager, which include the float button and the welcome
		// banner.
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private static boolean welcomeShows(Activity game, String name) {
		int id = game.getResources().getIdentifier("brasaria_ui_loginwelcom_username", "id", game.getPackageName());
		for (View v : windowViews(game)) {
			// Looks in each window view for the welcome name field; contentEquals compares with
			// the CharSequence from getText.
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
		// Clears the singleton's state carried over from an earlier test.
		BrasariaFloatManager.getInstance().reset();
	}

	private static void clearEvents() {
		Brasaria_Example_Activity.EVENTS.clear();
	}

	/** 无存储用户时开登录页，页面登录后存库并回调；再次登录时 3 秒后自动登录存储的用户。 */
	@Test
	public void loginPageThenAutoLogin() throws Exception {
		String id = server.addUser("wang01", "pw123456");
		Brasaria_Example_Activity game = startGame();
		// With no stored user, the first login page is login_first.
		callPage(loginPage("login/login_first"), "invokeSdkLoginFinished", pageUser(id, "wang01", "pw123456", "common"));
		assertTrue(waitEvent("Brasaria_LoginSuccess").contains("\"userId\":\"" + id + "\""));
		assertEquals("wang01", Brasaria_UserInfo.getUserInfo_id(game, id).getUserName());

		clearEvents();
		// A user is now stored, so Login shows the auto-login dialog and sends no login request
		// yet.
		Brasaria_Entry.getInstance(game).Brasaria_Login();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(latestDialog() instanceof Brasaria_Account_AutoLogin_LoadDIalog);
		assertEquals(0, served("palm.platform.ucenter.login", "loginName", "wang01"));
		// After 3 seconds of looper time the stored user is logged in with exactly one login
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(waitEvent("Brasaria_LoginSuccess").contains("\"userId\":\"" + id + "\""));
		assertEquals(1, served("palm.platform.ucenter.login", "loginName", "wang01"));
		assertTrue(welcomeShows(game, "wang01"));
		assertTrue(windowViews(game).contains(BrasariaFloatManager.getInstance().mCloseWin));
	}

	/** 游客（类型 1）再次登录走 speedyLogin，成功后开升级页。 */
	@Test
	public void touristLogsInThroughSpeedyLogin() throws Exception {
		Brasaria_Example_Activity game = startGame();
		BridgeWebView page = loginPage("login/login_first");
		// The page first asks the SDK for the fast-login device id, and the finished login passes
		// it back.
		callPage(page, "invokeSdkGetFastLoginDeviceId", "");
		waitFor("设备号", () -> replyOf(page) != null);
		String deviceId = new JSONObject(pageReply(page)).getString("deviceId");
		callPage(page, "invokeSdkLoginFinished", new JSONObject(pageUser("7001", "游客7001", "", "speedy"))
				.put("deviceId", deviceId).toString());
		waitEvent("Brasaria_LoginSuccess");

		clearEvents();
		Brasaria_Entry.getInstance(game).Brasaria_Login();
		// For a speedy user the second login calls speedyLogin with the same device id and then
		// opens the upgrade tip page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		waitFor("speedyLogin", () -> served("palm.platform.ucenter.speedyLogin", "deviceId", deviceId) == 1);
		loginPage("login/upgrade_tip");
	}

	private static String replyOf(BridgeWebView page) {
		// Returns null on a parse error so waitFor can keep polling while no reply has arrived.
		try {
			return pageReply(page);
		} catch (Exception e) {
			return null;
		}
	}

	/** 旧接口用注册过的用户名和密码登录。 */
	@Test
	public void loginWithNameAndPassword() throws Exception {
		String id = server.addUser("li02", "secret88");
		Brasaria_Example_Activity game = startGame();
		// Closing the first page without logging in reports LoginFail with code 11.
		callPage(loginPage("login/login_first"), "invokeSdkCloseWebiew", "");
		assertEquals("Brasaria_LoginFail 11", waitEvent("Brasaria_LoginFail"));
		Brasaria_Entry.getInstance(game).Brasaria_Login_SupportPreApi("li02", "secret88");
		assertTrue(waitEvent("Brasaria_LoginSuccess").contains("\"userId\":\"" + id + "\""));
	}

	/** 切换页登录给出 SwitchingAccount；注销清掉用户与游戏信息。 */
	@Test
	public void switchAccountThenLogout() throws Exception {
		String id = server.addUser("zhao03", "pw777777");
		Brasaria_Example_Activity game = startGame();
		// A first user must be logged in before switching.
		callPage(loginPage("login/login_first"), "invokeSdkLoginFinished", pageUser("1", "old", "x", "common"));
		waitEvent("Brasaria_LoginSuccess");
		Brasaria_Entry.getInstance(game).Brasaria_SwitchAccount();
		callPage(loginPage("login/login_switch"), "invokeSdkLoginFinished", pageUser(id, "zhao03", "pw777777", "common"));
		String ev = waitEvent("Brasaria_SwitchingAccount");
		// The event is passed as the message so a failed assertion shows it in full.
		assertTrue(ev, ev.startsWith("Brasaria_SwitchingAccount true S") && ev.contains("\"userId\":\"" + id + "\""));

		Brasaria_Entry.getInstance(game).Brasaria_SetGameInfo(2, "一服", "s1", "角色", "r1", "3", "0");
		Brasaria_Entry.getInstance(game).Brasaria_Logout();
		waitEvent("Brasaria_LogoutSuccess");
		// Logout leaves empty strings, not nulls, as the user id and role id.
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
		// The wrong password sends one login request, then the switch page opens and no callback
		// reaches the game, so EVENTS stays empty.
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
		// 更新检查失败时没有更新信息，公告照样交给页面
		Brasaria_Entry_Model.getInstance().mUpdateInfo = null;
		callPage(webViewOf(prompt), "invokeSdkGetPromptInfo", "");
		// The notice content still reaches the page with mUpdateInfo set to null.
		assertEquals("今晚停服维护", new JSONObject(pageReply(webViewOf(prompt))).getJSONObject("noticeInfo").getString("content"));
		callPage(webViewOf(prompt), "invokeSdkCloseWebiew", "");
		assertFalse(prompt.isShowing());
		// The login page opens only after the prompt is closed.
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
		// Malformed data gets the reply "false".
		callPage(page, "invokeSdkUnreadMessageStatus", "坏数据");
		assertEquals("false", pageReply(page));

		// With the server stopped the tourist login request fails, and the page gets status "0".
		server.stop();
		callPage(page, "invokeSdkUserLogin", "{\"userId\":\"7002\"}");
		// Waits for a reply other than the earlier "false".
		waitFor("答复", () -> !"false".equals(replyOf(page)));
		assertEquals("0", new JSONObject(pageReply(page)).getString("status"));
	}

	/** 登录页交来的结果与升级通知里的密码不写进设备日志。 */
	@Test
	public void passwordsStayOutOfTheLog() throws Exception {
		// Logging is on only for the login steps, so ShadowLog captures what the SDK writes; it is
		// off again before the scan.
		Logs.isShowLog = true;
		String id = server.addUser("wu07", "pw070707");
		startGame();
		BridgeWebView page = loginPage("login/login_first");
		callPage(page, "invokeSdkUserUpgradeNotify", "{\"userId\":\"" + id + "\",\"password\":\"pw171717\"}");
		callPage(page, "invokeSdkLoginFinished", pageUser(id, "wu07", "pw070707", "common"));
		waitEvent("Brasaria_LoginSuccess");
		Logs.isShowLog = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Each captured message is checked against both the login password and the
			// upgrade-notify password.
			assertFalse(item.msg, item.msg.contains("pw070707") || item.msg.contains("pw171717"));
		}
	}

	/** 注册经注册回调报登录成功；绑定的结果交给绑定调用方的回调。 */
	@Test
	public void registerAndBindReportToTheirCallers() throws Exception {
		startGame();
		// Registration reports through the login callback, so the game sees LoginSuccess with the
		// new user name.
		Brasaria_Account_Interface.Brasaria_Regist("reg05", "pw505050");
		assertTrue(waitEvent("Brasaria_LoginSuccess").contains("\"userName\":\"reg05\""));
		final String[] bound = new String[1];
		Brasaria_Account_Interface.Brasaria_BindAccount("bind05", "pw515151", new Brasaria_AuthorityCallBack() {
			public void Brasaria_Success() {
				bound[0] = "ok";
			}

			public void Brasaria_Fail(int code) {
				bound[0] = "fail " + code;
			}
		});
		waitFor("绑定结果", () -> bound[0] != null);
		assertEquals("ok", bound[0]);
	}

	/** 一个登录对象设的数据回调不影响别的登录对象；验证用户的请求带上 tokenId。 */
	@Test
	public void netObjectsAnswerTheirOwnCallers() throws Exception {
		String id = server.addUser("qian06", "pw606060");
		Brasaria_Example_Activity game = startGame();
		final List<String> got = new ArrayList<>();
		Brasaria_Account_Net.Account_Net_callback cb = new Brasaria_Account_Net.Account_Net_callback() {
			public void Success(String token, JSONObject info) {
				got.add("ok " + token);
			}

			public void Fail(int code, String msg) {
				got.add("fail");
			}
		};
		// The first object of each pair only sets a login callback and the second does the
		// request; a "stale" entry would show that callback being called by another object.
		new Brasaria_Account_Net_Login(game, cb).setLogin_Net_callback(msg -> got.add("stale"));
		new Brasaria_Account_Net_Login(game, cb).Login("qian06", "pw606060");
		waitFor("登录", () -> got.size() == 1);
		new Brasaria_Account_Net_Login_Quick(game, cb).setLogin_Net_callback(msg -> got.add("stale"));
		new Brasaria_Account_Net_Login_Quick(game, cb).Login_Quick("D0606");
		// Quick login returns a token of its own, so only its "ok " prefix is checked.
		waitFor("快速登录", () -> got.size() == 2);
		assertEquals("ok " + id, got.get(0));
		assertTrue(got.get(1), got.get(1).startsWith("ok "));

		new Brasaria_Account_Net_VerificationUser(game, cb).Verification("T0909");
		waitFor("验证", () -> got.size() == 3);
		// Exactly one verification request carried tokenId T0909.
		assertEquals(1, served("0002", "tokenId", "T0909"));
	}

	/** 存储的用户没有登录类型也列得出；DeleteAll 删掉全部。 */
	@Test
	public void storedUsersListedThenAllDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Brasaria_UserInfo user = new Brasaria_UserInfo();
		user.setUserID("8001");
		user.setUserName("zhou08");
		user.setUserPwd("pw808080");
		// The saved user has no login type set, yet it is listed.
		Brasaria_UserInfo.save(app, user);
		assertEquals(1, Brasaria_UserInfo.getUserInfoList(app, false, false).size());
		Brasaria_UserInfo.DeleteAll(app);
		assertEquals(0, Brasaria_UserInfo.getUserInfoList(app, false, false).size());
	}

	private void goCenterShowsOnlyTheToast(Brasaria_Example_Activity game, int toasts) {
		Dialog before = latestDialog();
		Brasaria_Entry.getInstance(game).Brasaria_GoCenter();
		// ShadowToast counts every toast in the test, so the wait is for the running total.
		waitFor("提示", () -> ShadowToast.shownToastCount() == toasts);
		assertEquals(Brasaria_GetResId.GetString(game, "brasaria_tip_useriderror"), ShadowToast.getTextOfLatestToast());
		// The same latest dialog means no page opened.
		assertSame(before, latestDialog());
	}

	/** 没有用户（尚未登录、注销之后）时，用户中心只给提示，不开页面。 */
	@Test
	public void userCentreWithoutUserShowsToast() throws Exception {
		server.addUser("sunqi", "pw123456");
		Brasaria_Example_Activity game = startGame();
		// One toast before login, a second after logout.
		goCenterShowsOnlyTheToast(game, 1);
		loginByPage("sunqi", "pw123456");
		Brasaria_Entry.getInstance(game).Brasaria_Logout();
		waitEvent("Brasaria_LogoutSuccess");
		goCenterShowsOnlyTheToast(game, 2);
	}
}
