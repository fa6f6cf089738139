package brasaria.android.opservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_OpServiceTest extends Brasaria_Test_Base {

	/**
	 * Set by questionPage; upload reads the next activity this game started to find the service
	 * activity.
	 */
	private Brasaria_Example_Activity game;
	private WebView page;

	/**
	 * The dialog is shown asynchronously after EnterServiceQuestion, so the web view is taken only
	 * once the newest dialog is a Brasaria_OpService_WebviewNew.
	 */
	private void questionPage() {
		game = startGame();
		Brasaria_Entry.getInstance(game).EnterServiceQuestion();
		waitFor("问题页", () -> latestDialog() instanceof Brasaria_OpService_WebviewNew);
		page = webViewOf(latestDialog());
	}

	/**
	 * Writes a fresh 64x48 PNG to shot.png in the cache dir and truncates any earlier file, so
	 * callers should keep the returned File to compare its length.
	 */
	private static File image() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** 页面要上传图片：起客服 Activity，从相册选回 img，返回页面回调收到的结果。 */
	private JSONObject upload(File img, long limit) throws Exception {
		page.loadUrl("about:blank");
		// The limit travels as a decimal string under filesize; for example, 1 << 20 becomes
		// "1048576".
		callPage(page, "invokeSdkUploadImg", new JSONObject().put("uploadurl", "http://127.0.0.1:" + server.port()
				+ "/opservice/upload").put("filesize", String.valueOf(limit)).toString());
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Brasaria_OpService_Activity.class.getName(), started.getComponent().getClassName());
		// setup() drives the activity through its lifecycle, and the pick request is read only
		// after that.
		Brasaria_OpService_Activity op = Robolectric.buildActivity(Brasaria_OpService_Activity.class, started).setup().get();
		Intent pick = shadowOf(op).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands the PNG's file URI back as the picked item with RESULT_OK, as the gallery would.
		shadowOf(op).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		// A one-element array lets the polling lambda store the reply, since a lambda may only
		// capture effectively final locals.
		final String[] reply = new String[1];
		waitFor("页面回调", () -> {
			try {
				return (reply[0] = pageReply(page)) != null;
			} catch (Exception e) {
				// pageReply throws checked exceptions that the predicate cannot declare, so they
				// are rethrown as an AssertionError and fail the test.
				throw new AssertionError(e);
			}
		});
		return new JSONObject(reply[0]);
	}

	/** 问题页，图片上传到替身（替身核对文件名与压缩后大小），回复检查 0/1。 */
	@Test
	public void questionPageUploadAndReplyCheck() throws Exception {
		questionPage();
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sdkpage/question/question_index"));
		JSONObject res = upload(image(), 1 << 20);
		assertEquals("0", res.getString("status"));
		assertEquals("上传成功", res.getJSONObject("data").getString("desc"));
		assertEquals(1, server.received("/opservice/upload").size());

		// -1 means not answered yet; each wait ends when its callback stores 0 or more.
		final int[] reply = { -1, -1 };
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(r -> reply[0] = r);
		waitFor("回复检查", () -> reply[0] >= 0);
		server.newReply = true;
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(r -> reply[1] = r);
		waitFor("回复检查", () -> reply[1] >= 0);
		assertArrayEquals(new int[] { 0, 1 }, reply);
	}

	/** 前端地址只有主机、没有路径：问题页照常打开。 */
	@Test
	public void questionPageWithHostOnlyFrontUrl() throws Exception {
		game = startGame();
		Brasaria_Entry_Model.getInstance().netInitData.setGscFrontUrl("http://127.0.0.1:" + server.port());
		Brasaria_Entry.getInstance(game).EnterServiceQuestion();
		waitFor("问题页", () -> latestDialog() instanceof Brasaria_OpService_WebviewNew);
	}

	/** 图片大小上限：超过 filesize 的不上传，页面得 "3"；正好等于上限的照常上传。 */
	@Test
	public void imageSizeLimit() throws Exception {
		questionPage();
		File img = image();
		// A limit one byte below the file's length yields status "3" and nothing is sent. A limit
		// equal to the length uploads with "0", so the limit is inclusive.
		assertEquals("3", upload(img, img.length() - 1).getString("status"));
		assertEquals(0, server.received("/opservice/upload").size());
		assertEquals("0", upload(img, img.length()).getString("status"));
	}
}
