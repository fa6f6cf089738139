package brasaria.android.PushServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import brasaria.Brasaria_Test_Base;
import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server;

public class Brasaria_PushTest extends Brasaria_Test_Base {

	/**
	 * Provider table of seen push ids; storedIds appends "0" and "1" to it for its two queries.
	 */
	private static final Uri PUSH_IDS = Uri.parse("content://brasaria.android.AUTH_PUSHID/brasaria_push_id");
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

	/** 每个测试是一个新进程：接收器要重新注册。 */
	@Before
	public void freshProcess() throws Exception {
		// The static receiver field survives between tests in one JVM; clearing it by reflection
		// makes the service register its receiver again as it would in a new process.
		Field f = Brasaria_AlarmServer_PushMsg.class.getDeclaredField("sendReceiver");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** 游戏启动；按 StartPullServer 请求的服务创建推送服务（onCreate 布下心跳闹钟）。 */
	private Brasaria_Example_Activity startPush() {
		Brasaria_Example_Activity game = startGame();
		// create() runs only onCreate, which is enough here because the alarm is armed there.
		Robolectric.buildService(Brasaria_PushServer.class, shadowOf(app).getNextStartedService()).create();
		// 轮询的 AsyncTask 就地执行，主线程空闲即表示回复已处理
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return game;
	}

	/** 像系统一样触发心跳闹钟。 */
	private void heartbeat() {
		// Fires the earliest scheduled alarm, then idles so the broadcast and the inline poll
		// finish.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** 正文为 text 的通知。 */
	private Notification shown(String text) {
		for (Notification n : shown()) {
			// Matches the body text exactly; the first match is returned and no match fails the
			// test.
			if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
				return n;
			}
		}
		throw new AssertionError("没有通知：" + text);
	}

	private static JSONObject message(String id, String title, String content) throws Exception {
		return new JSONObject().put("pushId", id).put("title", title).put("content", content);
	}

	/** 统计服务器收到的某类推送日志的 messageid。 */
	private List<String> pushLogs(String logId) throws Exception {
		List<String> ids = new ArrayList<>();
		for (Brasaria_StandIn_Server.Request r : server.received("/statistics")) {
			// Each /statistics request holds a logs array; entries whose id equals logId carry a
			// val JSON string with a messageid.
			JSONArray logs = new JSONObject(r.json).getJSONArray("logs");
			for (int i = 0; i < logs.length(); i++) {
				if (logs.getJSONObject(i).getString("id").equals(logId)) {
					ids.add(new JSONObject(logs.getJSONObject(i).getString("val")).getString("messageid"));
				}
			}
		}
		return ids;
	}

	private boolean logged(String logId, String... ids) {
		try {
			// Any exception counts as false, so waitFor keeps trying instead of failing at once.
			return pushLogs(logId).containsAll(List.of(ids));
		} catch (Exception e) {
			return false;
		}
	}

	/** 排队的消息成为一条通知并记 70001，下一次轮询不再重复；推送令牌为 base64(opid + 设备唯一标识)。 */
	@Test
	public void queuedMessageBecomesOneNotification() throws Exception {
		Brasaria_Example_Activity game = startPush();
		server.queuePush(message("p100", "周末活动", "今晚双倍经验"));
		heartbeat();
		// One queued message gives exactly one notification, titled from the message.
		assertEquals(1, shown().size());
		assertEquals("周末活动", shown("今晚双倍经验").extras.getString(Notification.EXTRA_TITLE));
		waitFor("70001 日志", () -> logged("70001", "p100"));
		heartbeat();
		// Two heartbeats give two /push requests, yet the second poll adds no notification.
		assertEquals(2, server.received("/push").size());
		assertEquals(1, shown().size());

		final String[] token = new String[1];
		Brasaria_Entry.getInstance(game).Brasaria_GetPushToken(new Brasaria_PushCallBack() {
			public void Success(String json) {
				token[0] = json;
			}

			public void Fail(String json) {
				token[0] = "失败";
			}
		});
		waitFor("推送令牌", () -> token[0] != null);
		String device = Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId();
		assertEquals(Base64.getEncoder().encodeToString(("5001" + device).getBytes("UTF-8")),
				new JSONObject(token[0]).getString("pushtoken"));
	}

	/** 点击：命令 2 打开浏览器，3 发 VIEW，其他启动游戏；每次点击记 70002。没有标题时用应用名。 */
	@Test
	public void tapCommands() throws Exception {
		startPush();
		server.queuePush(message("t2", "网页", "看公告").put("command", "2").put("commandContent", "http://127.0.0.1:18931/sdkpage/notice"));
		// t3 has no title, so its notification is expected to carry the app label instead.
		server.queuePush(new JSONObject().put("pushId", "t3").put("content", "去商城").put("command", "3").put("commandContent", "brasaria://shop"));
		server.queuePush(message("t1", "回来玩", "体力满了"));
		heartbeat();
		assertEquals(3, shown().size());
		assertEquals("Brasaria 示例游戏", shown("去商城").extras.getString(Notification.EXTRA_TITLE));
		List<Intent> started = new ArrayList<>();
		// Sends each notification's PendingIntent in order and records the activity it started, so
		// indexes 0, 1 and 2 match commands 2, 3 and the default.
		for (String text : new String[] {"看公告", "去商城", "体力满了"}) {
			shown(text).contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			started.add(shadowOf(app).getNextStartedActivity());
		}
		assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
		assertEquals("http://127.0.0.1:18931/sdkpage/notice", started.get(0).getDataString());
		assertEquals(Intent.ACTION_VIEW, started.get(1).getAction());
		assertEquals("brasaria://shop", started.get(1).getDataString());
		assertEquals(Brasaria_Example_Activity.class.getName(), started.get(2).getComponent().getClassName());
		waitFor("70002 日志", () -> logged("70002", "t1", "t2", "t3"));
	}

	/** 游戏 Activity 在应用包内（getLocalClassName 是相对名，第一次启动找不到）且没有 brasaria_class_name 时，点击启动应用的启动 Activity。 */
	@Test
	public void tapWithoutClassNameStartsTheLauncher() throws Exception {
		startPush();
		// The remembered activity becomes the logo screen and brasaria_class_name is removed from
		// the meta-data, so the tap must fall back to the launcher activity.
		Brasaria_Entry_Model.mActivity = Robolectric.buildActivity(Brasaria_LogoScreen_Activity.class).get();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("brasaria_class_name");
		// Makes Robolectric refuse to start activities the manifest does not declare, as a device
		// would.
		shadowOf(app).checkActivities(true);
		server.queuePush(message("t4", "回来玩", "活动开始了"));
		heartbeat();
		shown("活动开始了").contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Brasaria_LogoScreen_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** data.pushInterval（秒）重布闹钟，没有时用默认间隔；多次重布后一次心跳仍只轮询一次；TIME_TICK 拉起服务。 */
	@Test
	public void intervalRearmsTheAlarm() throws Exception {
		startPush();
		server.pushInterval = "120";
		heartbeat();
		// pushInterval "120" seconds becomes an alarm interval of 120 * 1000 = 120000 ms.
		assertEquals(120 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		server.pushInterval = null;
		heartbeat();
		// Without pushInterval the default applies: 30 minutes, 1800000 ms.
		assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		heartbeat();
		// Three heartbeats, three polls: re-arming twice left no extra alarm that would poll more
		// than once per beat.
		assertEquals(3, server.received("/push").size());

		// A TIME_TICK broadcast makes the receiver start the push service.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Brasaria_PushServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private int storedIds() {
		// The query on "0" gives the stored ids; the query on "1" is made without reading its
		// result.
		Cursor c = app.getContentResolver().query(Uri.withAppendedPath(PUSH_IDS, "0"), null, null, null, null);
		int n = c.getCount();
		c.close();
		app.getContentResolver().query(Uri.withAppendedPath(PUSH_IDS, "1"), null, null, null, null);
		return n;
	}

	/** 经 Ourplam_Push_Model 与提供者去重：24 小时内见过的 id 不再显示，更早的在启动时删去；id 须完全相同。 */
	@Test
	public void seenIdsAreNotShownForADay() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Seeds two rows with times in seconds: one 25 hours old and one 1 hour old.
		for (Object[] row : new Object[][] {{"old", now - 25 * 3600}, {"d12", now - 3600}}) {
			ContentValues v = new ContentValues();
			v.put("PushId", (String) row[0]);
			v.put("PushTime", (Long) row[1]);
			v.put("PushData", "-");
			app.getContentResolver().insert(PUSH_IDS, v);
		}
		startPush();
		// At start the 25-hour row is deleted, leaving only d12.
		waitFor("删去 24 小时前的 id", () -> storedIds() == 1);
		server.queuePush(message("old", "旧", "一天前的消息"));
		server.queuePush(message("d12", "近", "一小时前的消息"));
		server.queuePush(message("d1", "新", "另一条消息"));
		heartbeat();
		// old was deleted so it shows again, d12 is under 24 hours old and is skipped, d1 is new:
		// two notifications.
		assertEquals(2, shown().size());
		shown("一天前的消息");
		shown("另一条消息");
	}

	/** 移动网络已连接、APN 附加信息为空：网络状态是 "2"（非 wap），不抛异常。 */
	@Test
	public void mobileWithoutApnIsNet() {
		ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
		// Wi-Fi disconnected and mobile connected with no extra info is the case expected to give
		// "2".
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("2", new Brasaria_PushServer_DK_GetPhoneInfo(app).getNetState());
	}

	/** 消息里的 visibility 不当作 vibrate。 */
	@Test
	public void visibilityIsNotVibrate() throws Exception {
		Brasaria_PushServer_Data data = new Brasaria_PushServer_Data();
		// visibility set to "1" must leave vibrate at 0.
		data.praseToBaseInfo(message("v1", "标题", "正文").put("visibility", "1"));
		assertEquals(0, data.getVibrate());
	}
}
