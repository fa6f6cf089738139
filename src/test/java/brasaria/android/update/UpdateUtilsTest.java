/*
 * Exercises the SDK's update path under Robolectric. It covers four things: a prompt-page call
 * that should open a download URL, progress messages drawn by UpdateDialog, the prompt page's
 * WebView settings and bridge replies, and the update callback after the server forgets its
 * sessions. Most tests start the example game with startGame and drive the page bridge with
 * callPage and pageReply, all inherited from Brasaria_Test_Base, on the WebView of the dialog
 * returned by latestDialog. The progress test skips the game and feeds the dialog's handler
 * directly.
 */
package brasaria.android.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebSettings;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import brasaria.Brasaria_Test_Base;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.stubs.Brasaria_StandIn_Server;
import brasaria.example.Brasaria_Example_Activity;

public class UpdateUtilsTest extends Brasaria_Test_Base {

	/** 提示页的 invokeSdkDownloadGame 交给 downloadAPK；本 SDK 级别（35）用 ACTION_VIEW 打开下载地址。 */
	@Test
	public void promptPageDownloadOpensTheUrl() throws Exception {
		Brasaria_Example_Activity game = startGame();
		PackageInfo downloads = new PackageInfo(); // 设备事实：装有系统下载组件
		downloads.packageName = "com.android.providers.downloads";
		// Registering the package with the shadow package manager makes later package lookups in
		// this test find it; Robolectric's package manager starts without it.
		shadowOf(game.getPackageManager()).installPackage(downloads);
		new Brasaria_Prompt_Webview(game).show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_PromptUrl());
		String url = "http://127.0.0.1:18931/download/game.apk";
		callPage(webViewOf(latestDialog()), "invokeSdkDownloadGame", "{\"url\":\"" + url + "\",\"fileSize\":\"1048576\"}");
		assertEquals("true", pageReply(webViewOf(latestDialog())));
		Intent open = shadowOf(game).getNextStartedActivity();
		// Other activities may be started before the download view, so intents are drained until
		// one with ACTION_VIEW; getNextStartedActivity returns null once the queue is empty, which
		// also ends the loop.
		while (open != null && !Intent.ACTION_VIEW.equals(open.getAction())) {
			open = shadowOf(game).getNextStartedActivity();
		}
		// The view intent must carry exactly the URL the page passed in, not a rewritten or local
		// file address.
		assertEquals(url, open.getDataString());
	}

	/** API 19-23 上 DownloadManager 的进度经 UpdateDialog 的 handler 显示为百分比与大小。 */
	@Test
	public void updateDialogShowsProgress() {
		// setup() takes the Activity through create, start and resume, so the dialog's show() has
		// a resumed host window to attach to.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The theme is found by resource name, "brasaria_LoginDialog" of type "style", rather than
		// by a generated R constant.
		UpdateDialog dialog = new UpdateDialog(game, Brasaria_GetResId.GetId(game, "brasaria_LoginDialog", "style"));
		dialog.show();
		// The message has what 291, arg1 524288 (512 × 1024 bytes done) and arg2 1048576 (1024 ×
		// 1024 bytes total). 524288 / 1048576 gives the 50% checked below, and the sizes render as
		// 512K and 1M.
		dialog.handler.sendMessage(Message.obtain(dialog.handler, 291, 512 * 1024, 1024 * 1024));
		// sendMessage only queues the message; idling the main looper delivers it, so the text
		// views are updated before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50%", ((TextView) dialog.findViewById(Brasaria_GetResId.GetId(game, "brasaria_upadate_tv2", "id"))).getText().toString());
		assertEquals("512K/1M", ((TextView) dialog.findViewById(Brasaria_GetResId.GetId(game, "brasaria_upadate_tv1", "id"))).getText().toString());
	}

	/** 提示页的桥：不许混合内容；页面不带数据也拿到更新信息；清缓存不删应用的文件。 */
	@Test
	public void promptPageBridge() throws Exception {
		Brasaria_Example_Activity game = startGame();
		// The bridge reply checked below needs update info already stored on Brasaria_Entry_Model,
		// so the test waits for the startup update check to fill mUpdateInfo.
		waitFor("更新检查", () -> Brasaria_Entry_Model.getInstance().mUpdateInfo != null);
		File deviceId = new File(game.getFilesDir(), "RandomDeviceId");
		// The device-id file must exist before the cache is cleared; otherwise the final assertion
		// could pass only because the file was never written.
		waitFor("设备标识文件", deviceId::exists);
		new Brasaria_Prompt_Webview(game).show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_PromptUrl());
		BridgeWebView web = webViewOf(latestDialog());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
		// An empty payload stands for a page that sends no data of its own; the reply must still
		// come from the stored update info.
		callPage(web, "invokeSdkGameUpdateInfo", "");
		// 3 matches the code the server's sdkUpgrade answer gives when no latestVersion is set,
		// which is the default here.
		assertEquals(3, new JSONObject(pageReply(web)).getInt("updateType"));
		callPage(web, "invokeSdkClearAppcache", "");
		// Clearing the web cache must leave files under getFilesDir() in place, so the device-id
		// file written at startup is still there.
		assertTrue(deviceId.exists());
	}

	/** 更新检查的应答不是成功（替身重启后会话失效）时，回调仍以 3（无更新）到来。 */
	@Test
	public void updateCheckFailureStillCallsBack() throws Exception {
		Brasaria_Example_Activity game = startGame();
		// A new server object starts with an empty sessions map but binds the same port, read from
		// brasaria.cfg. The session id the SDK got at startup is therefore unknown to it, and the
		// update request is answered with the "invalid session" failure.
		server.stop();
		server = new Brasaria_StandIn_Server();
		server.start();
		List<Integer> flags = new ArrayList<>();
		// flags::add is the update callback, so every flag the manager reports is appended in
		// order.
		new UpdateManager(game, flags::add).checkUpdate(Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
		waitFor("更新回调", () -> !flags.isEmpty());
		// Only the first reported flag is checked; a failed check must still report 3 rather than
		// leaving the caller without a callback.
		assertEquals(Integer.valueOf(3), flags.get(0));
	}
}
