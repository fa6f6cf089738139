/*
 * Walks every Brasaria_Friends call against the test server with one shared listener. The listener
 * records "成功 " or "失败 " plus the payload into got. call clears got, runs one request and waits
 * for the first answer; ok asserts success and strips the prefix. Tests run in name order because
 * the login done in the a_ test leaves static state that b_ and c_ rely on.
 */
package brasaria.android.friends;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.stubs.Brasaria_StandIn_Server.Request;

// 登录后的静态状态留给后面的测试，所以先跑走查，再跑参数检查
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Brasaria_FriendsTest extends Brasaria_Test_Base {

	private final List<String> got = new ArrayList<String>();
	/**
	 * Both callbacks append to got, so call can only tell the outcomes apart by their prefix.
	 */
	private final Brasaria_Friends.BrasariaFriendsListener listener = new Brasaria_Friends.BrasariaFriendsListener() {
		public void Brasaria_FriendsSuc(String m) {
			got.add("成功 " + m);
		}

		public void Brasaria_FriendsFal(String m) {
			got.add("失败 " + m);
		}
	};

	/**
	 * Clearing first makes got.get(0) this request's answer; any later callback is ignored by the
	 * return.
	 */
	private String call(Consumer<Brasaria_Friends> c) {
		got.clear();
		c.accept(Brasaria_Friends.getInstance());
		waitFor("好友应答", () -> !got.isEmpty());
		return got.get(0);
	}

	private static String ok(String r) {
		assertTrue(r, r.startsWith("成功 "));
		// The prefix is three characters (two Chinese characters and a space), so substring(3)
		// leaves just the payload.
		return r.substring(3);
	}

	/** 好友的每个接口都到达替身服务器，成功时交出应答里的数据，被拒时回 Brasaria_FriendsFal。 */
	@Test
	public void a_everyFriendsCallGetsItsPayloadOrRefusal() throws Exception {
		final Activity g = startGame();
		server.addUser("bob02", "pw123456");
		server.addUser("carol03", "pw123456");
		server.addUser("alice01", "pw123456");
		// Users are added before login; alice01 logs in, and her palmId is the caller's id in the
		// later requests.
		String me = loginByPage("alice01", "pw123456").getString("palmId");
		// 第一个请求不带监听器：应答到了不回调，也不崩溃
		Brasaria_Friends_Util.getInstance(g).getFriendsRankListData(null, me);
		// Interface 3007 in an entry post shows the listener-less request went out. The sleep and
		// the always-true wait then give its reply time to arrive without a callback.
		waitFor("无监听器的请求", () -> server.received("/ucenter/entry").stream()
				.anyMatch(r -> String.valueOf(r.json).contains("\"3007\"")));
		Thread.sleep(500);
		waitFor("它的应答", () -> true);
		JSONArray rec = new JSONArray(ok(call(f -> f.Brasaria_FriendsRecommended(g, listener))));
		// The test relies on the server listing bob first and carol second; these ids drive the
		// later calls.
		final String bob = rec.getJSONObject(0).getString("palmId"), carol = rec.getJSONObject(1).getString("palmId");
		assertTrue(ok(call(f -> f.Brasaria_FriendLookUp(g, listener, bob))).contains("bob02"));
		// An unknown id is refused, and the failure text carries reset 1002.
		assertTrue(call(f -> f.Brasaria_FriendLookUp(g, listener, "P0")).contains("\"reset\":\"1002\""));
		ok(call(f -> f.Brasaria_FriendsAdd(g, listener, carol)));
		// Posts interface 3003 directly, from bob to alice, so alice has a pending request to read
		// and accept.
		askServer(Brasaria_Entry_Model.getInstance().netInitData.getUser_url(),
				new JSONObject().put("interfaceId", "3003").put("palmId", bob).put("friendPalmId", me));
		final String msg = new JSONArray(ok(call(f -> f.Brasaria_FriendsAddInfo(g, listener)))).getJSONObject(0)
				.getString("messageId");
		ok(call(f -> f.Brasaria_ReplyAddFriends(g, listener, msg, true)));
		// Once bob's request has been accepted, adding bob again must fail.
		assertTrue(call(f -> f.Brasaria_FriendsAdd(g, listener, bob)).startsWith("失败"));
		assertEquals("[]", ok(call(f -> f.Brasaria_FriendsAddResult(g, listener))));
		ok(call(f -> f.Brasaria_FriendsUploadScore(g, listener, "500", "1")));
		ok(call(f -> f.Brasaria_FriendsUpdateNickName(g, listener, "小爱")));
		String rank = ok(call(f -> f.Brasaria_FriendsRankList(g, listener)));
		// The friends rank holds alice's new nickname, her score and bob, but not carol, whose add
		// was never accepted; the all-players rank does include carol.
		assertTrue(rank, rank.contains("小爱") && rank.contains("500") && rank.contains(bob) && !rank.contains(carol));
		assertTrue(ok(call(f -> f.Brasaria_FriendsALLRankList(g, listener, "1"))).contains(carol));
		assertEquals("[]", ok(call(f -> f.Brasaria_FriendsWinningList(g, listener, "1"))));
	}

	/** 两个请求先后发出、应答都还没到：各自的监听器收到各自的应答。 */
	@Test
	public void c_twoPendingRequestsEachAnswerTheirOwnListener() throws Exception {
		Activity g = startGame();
		final List<String> other = new ArrayList<String>();
		// Both requests are issued before either reply arrives; the counts show each reply reached
		// only its own listener.
		Brasaria_Friends.getInstance().Brasaria_FriendsRankList(g, listener);
		Brasaria_Friends.getInstance().Brasaria_FriendsRecommended(g, new Brasaria_Friends.BrasariaFriendsListener() {
			public void Brasaria_FriendsSuc(String m) {
				other.add(m);
			}

			public void Brasaria_FriendsFal(String m) {
				other.add(m);
			}
		});
		waitFor("两个应答", () -> got.size() + other.size() == 2);
		assertEquals(1, got.size());
		assertEquals(1, other.size());
	}

	/** 参数检查：缺 context、监听器或对方 palmId 时不发请求，也不回调。 */
	@Test
	public void b_friendsCallsWithMissingArgumentsSendNothing() throws Exception {
		Activity g = startGame();
		Brasaria_Friends f = Brasaria_Friends.getInstance();
		// An empty id, a null id, a null context and a null listener must each stop before
		// sending, so no 30xx interfaceId may appear in the entry posts.
		f.Brasaria_FriendLookUp(g, listener, "");
		f.Brasaria_FriendsAdd(g, listener, null);
		f.Brasaria_FriendsRecommended(null, listener);
		f.Brasaria_FriendsRankList(g, null);
		// The sleep and the always-true wait let any stray callback run before got is checked.
		Thread.sleep(300);
		waitFor("空闲", () -> true);
		assertTrue(got.isEmpty());
		for (Request r : server.received("/ucenter/entry")) {
			assertFalse(r.json, String.valueOf(r.json).contains("\"interfaceId\":\"30"));
		}
	}
}
