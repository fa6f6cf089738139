/*
 * Exercises the crash handler end to end against the test server. Uncaught Java crashes on a
 * thread named game become statistics log 110, and dump and report files on external storage are
 * uploaded and then deleted. The device header and network state are built without an ANDROID_ID,
 * and a main-thread stall becomes an ANR report. Fixture files are written with write into paths
 * derived from getAnrPath, and each test waits on server.received for the matching upload path.
 */
package brasaria.android.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import brasaria.Brasaria_Test_Base;
import brasaria.android.c.anr.Brasaria_ANRError;
import brasaria.android.statistics.Brasaria_Statistics_Data;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server.Request;

/**
 * Runs the SDK application through Brasaria_Device_Application, so storage is mounted and a
 * default uncaught handler exists before SDK setup.
 */
@Config(application = Brasaria_Device_Application.class)
public class Brasaria_CrashHandlerTest extends Brasaria_Test_Base {

	/**
	 * Creates parent folders first so fixtures can land in directories the SDK has not made yet.
	 * The text is written as UTF-8, and try-with-resources closes the stream even when writing
	 * fails.
	 */
	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	/** 游戏线程上未捕获的异常；等到统计地址收到它的 110 日志，返回日志内容。 */
	private List<Request> crashLogs() {
		// Keeps only the statistics posts that mention sdk-crash, so the counts and indexes below
		// ignore other statistics traffic.
		List<Request> list = server.received("/statistics");
		list.removeIf(r -> !r.json.contains("sdk-crash"));
		return list;
	}

	private JSONObject crashOnGameThread(Runnable crash) throws Exception {
		// Counting before the crash lets the method pick the first new report at index before,
		// even when earlier crashes were already logged.
		int before = crashLogs().size();
		Thread game = new Thread(crash, "game");
		game.start();
		// The join is bounded to 10 seconds and does not prove delivery; the wait on the server
		// does.
		game.join(10000);
		waitFor("110 sdk-crash", () -> crashLogs().size() > before);
		// Each post holds a logs array, and the first entry's val is itself a JSON string, parsed
		// again on return.
		JSONObject log = new JSONObject(crashLogs().get(before).json).getJSONArray("logs").getJSONObject(0);
		assertEquals("110", log.getString("id"));
		return new JSONObject(log.getString("val"));
	}

	/** 崩溃日志 110 sdk-crash 发往 initStatisticsUrl，SDK 代码里的为 brasaria_AndroidSDK，游戏代码里的为 brasaria_AndroidGame。 */
	@Test
	public void uncaughtCrashIsLog110WithSdkOrGameCode() throws Exception {
		startGame();
		// The runnable throws from inside SDK classes, so the report is tagged as SDK code.
		JSONObject sdk = crashOnGameThread(() -> Brasaria_Statistics_Data.setStatisticsUrl(null));
		assertEquals("brasaria_AndroidSDK", sdk.getString("code"));
		// 设备上崩溃后进程即结束，所以每个进程只报一次；这里复位，在同一进程里再崩一次
		Field sent = Brasaria_CrashHandler.class.getDeclaredField("isSended");
		// The field is private, so reflection opens it before it is cleared on the singleton.
		sent.setAccessible(true);
		sent.set(Brasaria_CrashHandler.getInstance(), false);
		final IllegalStateException gameError = new IllegalStateException("关卡数据缺失");
		// A stack whose only frame is in a non-SDK class makes the handler attribute the crash to
		// the game.
		gameError.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.game.Battle", "update", "Battle.java", 42) });
		JSONObject game = crashOnGameThread(() -> { throw gameError; });
		assertEquals("brasaria_AndroidGame", game.getString("code"));
		assertEquals("关卡数据缺失", game.getString("message"));
	}

	/** 转储器写下的 .tmp/.dmp 一对以 multipart 传到 /crash，200 后删除；sendNavtiveCrashLogs 记下的报告传到 /bcrash。 */
	@Test
	public void nativeCrashFilesUploadedAndDeleted() throws Exception {
		Brasaria_Example_Activity act = startGame();
		// Climbs four directories up from the ANR path to the storage root that also holds
		// brasaria_crash and DCIM.
		File sd = new File(Brasaria_CrashHandler.getInstance().getAnrPath()).getParentFile().getParentFile().getParentFile().getParentFile();
		File dmp = new File(sd, "brasaria_crash/c1.dmp");
		File tmp = new File(sd, "brasaria_crash/c1.tmp");
		write(dmp, "MDMP");
		// The .tmp JSON names its .dmp through filename, which ties the pair together for upload.
		write(tmp, new JSONObject().put("crashmsg", "SIGSEGV").put("filename", dmp.getPath())
				.put("filetime", "2026-12-12 08:00:00").toString());
		// CheackCrash scans the folder; the wait requires the upload and the removal of both
		// files.
		Brasaria_CrashHandler.getInstance().CheackCrash(act);
		waitFor("上传并删除", () -> !server.received("/logmonitor/sdk/upload/crash").isEmpty() && !tmp.exists() && !dmp.exists());
		Request up = server.received("/logmonitor/sdk/upload/crash").get(0);
		assertTrue(up.json.contains("brasaria_AndroidNative"));
		// The dump is sent as a zip whose first entry keeps the dump's file name.
		assertEquals("c1.dmp", new ZipInputStream(new ByteArrayInputStream(up.file)).getNextEntry().getName());

		// The native report is saved as a .txt under DCIM/data/o_our/nativeLogFile and must be
		// gone once /bcrash has received it.
		Brasaria_CrashHandler.sendNavtiveCrashLogs("SIGABRT", "#00 pc 0001 libgame.so");
		File reports = new File(sd, "DCIM/data/o_our/nativeLogFile");
		waitFor("/bcrash 后删除报告", () -> reports.isDirectory() && !server.received("/logmonitor/sdk/upload/bcrash").isEmpty()
				&& reports.list((d, n) -> n.endsWith(".txt")).length == 0);
		assertTrue(server.received("/logmonitor/sdk/upload/bcrash").get(0).json.contains("libgame.so"));
		// 外存未挂载（没有文件名）时本地崩溃处理照常返回，不抛出
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Brasaria_CrashHandler.sendNavtiveCrashLogs("SIGABRT", "#01 pc 0002 libgame.so");
	}

	/** 规则：设备没有 ANDROID_ID 时照样取得请求头；移动网络的 APN 附加信息为空时网络状态为 "2"。 */
	@Test
	public void headerWithoutAndroidIdAndNetStateWithoutApn() {
		Application app = RuntimeEnvironment.getApplication();
		// A null ANDROID_ID exercises the fallback path, and the oUa header must still be produced
		// with its leading field.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi disconnected and mobile connected with no extra info select the mobile branch,
		// which must yield state "2".
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Brasaria_CrashInfo info = new Brasaria_CrashInfo(app);
		assertTrue(info.getHeader().get("oUa").startsWith("0|"));
		assertEquals("2", info.getNetState());
	}

	/** 看门狗把主线程卡住记进 Brasaria_ANRError；带它的 ANR 报告传到 /noresponse。 */
	@Test
	public void mainThreadStallRecordedAndAnrReportUploaded() throws Exception {
		Brasaria_Example_Activity act = startGame();
		// Polls for up to 20 seconds while blocking the main thread, so the watchdog sees a stall
		// and records a stack that holds this test method's name.
		long end = System.currentTimeMillis() + 20000;
		while (!Brasaria_ANRError.getAnrErrorMsg().contains("mainThreadStallRecordedAndAnrReportUploaded")
				&& System.currentTimeMillis() < end) {
			Thread.sleep(200); // 主线程不处理消息
		}
		String detail = Brasaria_ANRError.getAnrErrorMsg();
		assertTrue(detail, detail.contains("mainThreadStallRecordedAndAnrReportUploaded"));
		// 像 Brasaria_AnrHandler 一样写下 traces 摘录与报告
		String anr = Brasaria_CrashHandler.getInstance().getAnrPath() + "anr-1";
		write(new File(anr + ".log"), "\"main\" prio=5 tid=1 Sleeping");
		write(new File(anr + ".txt"), new JSONObject().put("anrmessage", "Input dispatching timed out")
				.put("anrdetail", detail).put("anrfile", anr).put("noResponseDateTime", "2026-12-12 08:00:00").toString());
		// CheackAnr must upload to /noresponse and delete the .txt; those are the two things the
		// wait checks.
		Brasaria_CrashHandler.getInstance().CheackAnr(act);
		waitFor("/noresponse", () -> !server.received("/logmonitor/sdk/upload/noresponse").isEmpty()
				&& !new File(anr + ".txt").exists());
		String sent = server.received("/logmonitor/sdk/upload/noresponse").get(0).json;
		assertTrue(sent.contains("sdk-no-response") && sent.contains("mainThreadStallRecordedAndAnrReportUploaded"));
	}
}
