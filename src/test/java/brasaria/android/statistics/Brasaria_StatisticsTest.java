package brasaria.android.statistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server.Request;
import brasaria.tools.android.sqlite.DK_UseSqlLite;

// 心跳线程每个进程只建一次：起跑的 job11 测试须最先运行
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Brasaria_StatisticsTest extends Brasaria_Test_Base {

	/**
	 * The LOGS_Info_Table layout opened by the test, so it can write a debug row directly and
	 * later count the rows left.
	 */
	private static final String[][] LOGS_DB = { { "LOGS_Info_Table",
			"DK_ID integer primary key autoincrement,logid text,logvalue text" } };

	/** 统计包里 key 为 logKey 的日志条数。 */
	private int sent(String logKey) {
		int n = 0;
		for (Request r : server.received("/statistics")) {
			n += r.json.split("\"key\":\"" + logKey + "\"", -1).length - 1;
		}
		return n;
	}

	private static boolean stored(String flag, String logKey) {
		// Rows are fetched by flag, and column 2 holds the log key. A row still stored under "0"
		// is what the tests treat as unsent.
		String[][] rows = Brasaria_StatisticsDb_Option.queryStatisticsInfo(RuntimeEnvironment.getApplication(), flag);
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i][2].equals(logKey)) {
				return true;
			}
		}
		return false;
	}

	/** 行已删除：发出后应答已处理。 */
	private static boolean gone(String logKey) {
		return !stored("0", logKey) && !stored("1", logKey);
	}

	/**
	 * A small payload used for every test log.
	 */
	private static HashMap<String, Object> value() {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("level", 3);
		return m;
	}

	/**
	 * Builds one config entry whose key is "k" followed by the id, for example "5" gives "k5".
	 */
	private static JSONObject config(String id, String periodicity) throws Exception {
		return new JSONObject().put("logId", id).put("logKey", "k" + id).put("periodicity", periodicity);
	}

	/** 启动行、按应答周期的心跳、专属属性、115、114 检查日志，以及初始化后重发存下的调试日志。 */
	@Test
	public void job11_launchHeartbeatSpecAttrAnalyticsCheckAndDebugLogs() throws Exception {
		DK_UseSqlLite db = new DK_UseSqlLite(RuntimeEnvironment.getApplication());
		// A 114 row stored before startGame must be resent to /logmonitor/sdk/stat/ac after init
		// and then deleted.
		db.OpenWriteDB("LOGS_Info_v1.db", 1, LOGS_DB);
		ContentValues row = new ContentValues();
		row.put("logid", "114");
		row.put("logvalue", "{\"logValue\":\"上次未发出\"}");
		db.AddDatatoDB(row, "LOGS_Info_Table");
		db.CloseDB();
		server.statPeriod = 1;
		Brasaria_Example_Activity game = startGame();
		// "lauch" is the key exactly as sent.
		waitFor("启动行", () -> sent("lauch") > 0);
		waitFor("每个周期一次心跳", () -> sent("heartbeat") >= 2);
		waitFor("调试日志重发", () -> !server.received("/logmonitor/sdk/stat/ac").isEmpty());
		assertTrue(server.received("/logmonitor/sdk/stat/ac").get(0).json.contains("logid=114"));
		waitFor("重发成功后删除", () -> {
			db.OpenReadDB("LOGS_Info_v1.db", 1, LOGS_DB);
			Cursor c = db.QueryDB("LOGS_Info_Table", null, null, null, null, null, null, null);
			int n = c.getCount();
			c.close();
			db.CloseDB();
			return n == 0;
		});
		Brasaria_Entry sdk = Brasaria_Entry.getInstance(game);
		HashMap<String, String> attr = new HashMap<String, String>();
		attr.put("vip", "金卡");
		sdk.Brasaria_SetSpecAttr(attr);
		sdk.Brasaria_SendAnalyticsInfoLog("first_pay", value());
		waitFor("115", () -> sent("sdk-three-party-access") > 0);
		for (Request r : server.received("/statistics")) {
			if (r.json.contains("sdk-three-party-access")) {
				// The 115 log carries the special attributes as a JSON string.
				assertEquals("{\"vip\":\"金卡\"}", new JSONObject(r.json).getString("specAttr"));
			}
		}
		int before = server.received("/statistics").size();
		sdk.Brasaria_CleanSpecAttr();
		waitFor("下一个心跳", () -> server.received("/statistics").size() > before);
		// After Brasaria_CleanSpecAttr, the next statistics request carries an empty specAttr.
		assertEquals("", new JSONObject(server.received("/statistics").get(before).json).getString("specAttr"));
		boolean initChecked = false;
		for (Request r : server.received("/statistics")) {
			initChecked |= r.json.contains("sdk-debug") && r.json.contains("Brasaria_Init");
		}
		assertTrue("Brasaria_Init 的 114 检查日志", initChecked);
		sdk.Brasaria_onDestroy(); // 停掉心跳，以免它带走后面测试存下的行
		// 心跳停掉后在一个周期内再建：只剩一个心跳线程，2.5 个周期里至多 3 次
		Brasaria_Statistics_heartBeat beat = new Brasaria_Statistics_heartBeat();
		beat.CreateStatisticsHeartBeat();
		beat.DestroyStatisticsHeartBeat();
		beat.CreateStatisticsHeartBeat();
		int beats = sent("heartbeat");
		Thread.sleep(2500);
		beat.DestroyStatisticsHeartBeat();
		assertTrue(sent("heartbeat") - beats <= 3);
	}

	/** 规则：logConfigs 的 periodicity 0 立即发、1 只存、2 存且在 type 为 0 时发；白名单外的 ID 既不存也不发。 */
	@Test
	public void rule_periodicityAndWhitelist() throws Exception {
		// Ids 5, 6 and 7 have periodicity 0, 1 and 2 and are on the whitelist; id 8 is in neither.
		server.logConfigs = new JSONArray().put(config("5", "0")).put(config("6", "1")).put(config("7", "2"));
		server.validLogs = new JSONArray().put("5").put("6").put("7");
		Brasaria_Entry sdk = Brasaria_Entry.getInstance(startGame());
		waitFor("启动行的应答", () -> sent("lauch") > 0 && gone("lauch"));
		sdk.Brasaria_SendGameInfoLog("6", "k6", value());
		// Periodicity 1 is stored unsent straight away.
		assertTrue(stored("0", "k6"));
		sdk.Brasaria_SendGameInfoLog("8", "k8", value());
		// Id 8 is neither stored nor sent; the last line of this test confirms that none of it was
		// sent.
		assertTrue(gone("k8"));
		sdk.Brasaria_SendGameInfoLog("5", "k5", value());
		// Sending k5 with periodicity 0 also flushes the stored k6, and both rows are then
		// removed.
		waitFor("0 立即发送，并带上存着的 6", () -> sent("k5") == 1 && sent("k6") == 1 && gone("k5") && gone("k6"));
		// The reply now sets type 1. k7 is sent because the type was still 0 when it was logged,
		// while k7b is only stored.
		server.statType = 1;
		sdk.Brasaria_SendGameInfoLog("7", "k7", value());
		waitFor("type 为 0 时 2 也发送", () -> sent("k7") == 1 && gone("k7"));
		sdk.Brasaria_SendGameInfoLog("7", "k7b", value());
		assertTrue("应答把 type 改为 1 后 2 只存", stored("0", "k7b"));
		assertEquals(0, sent("k8"));
		// 推送日志存下后按存的顺序与存着的 k7b 一起发出
		Brasaria_Push_Statics.SendPushLog(RuntimeEnvironment.getApplication(), Brasaria_Push_Statics.PushLogType_push, "c1", "m1", "1", "", "", "0");
		waitFor("推送日志", () -> sent("msg-push") == 1 && gone("msg-push") && gone("k7b"));
		for (Request r : server.received("/statistics")) {
			if (r.json.contains("msg-push")) {
				// The push log is sent in the same batch, after the stored k7b, so k7b is first in
				// the logs array.
				assertEquals("k7b", new JSONObject(r.json).getJSONArray("logs").getJSONObject(0).getString("key"));
			}
		}
	}

	/** 规则：发出的行在应答无误后删除，没有应答时回到未发送（经 Brasaria_Statistics_DB 存、读、删）。 */
	@Test
	public void rule_rowsDeletedAfterCleanReplyElseBackToUnsent() throws Exception {
		server.logConfigs = new JSONArray().put(config("5", "0")).put(config("6", "1"));
		Brasaria_Entry sdk = Brasaria_Entry.getInstance(startGame());
		waitFor("启动行的应答", () -> sent("lauch") > 0 && gone("lauch"));
		sdk.Brasaria_SendGameInfoLog("6", "k6", value());
		server.stop();
		sdk.Brasaria_SendGameInfoLog("5", "k5", value());
		waitFor("没有应答，回到未发送", () -> stored("0", "k6") && stored("0", "k5"));
		server.start();
		sdk.Brasaria_SendGameInfoLog("5", "k5b", value());
		waitFor("应答无误后删除", () -> sent("k6") == 1 && gone("k6") && gone("k5") && gone("k5b"));
		assertEquals(1, sent("k5"));
	}

	/** 规则：清单的 useCheckLog 为 "NO" 时不发 114 检查日志（放在最后：开关关上后本进程里不再打开）。 */
	@Test
	public void rule_useCheckLogNoSendsNoCheckLog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the useCheckLog meta-data to "NO" before the game starts, so no sdk-debug log may
		// be sent.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("useCheckLog", "NO");
		startGame();
		waitFor("启动行", () -> sent("lauch") > 0);
		assertEquals(0, sent("sdk-debug"));
	}
}
