package brasaria.android.ranklist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.stubs.Brasaria_StandIn_Server;

public class Brasaria_RankListTest extends Brasaria_Test_Base {

	/**
	 * Shared by scoreCb and the campaign callbacks; the waits and assertions rely on its size and
	 * order.
	 */
	private final List<String> got = new ArrayList<String>();

	private final Brasaria_RankList_ScoreCallBack scoreCb = new Brasaria_RankList_ScoreCallBack() {
		public void Brasaria_ScoreSuccess() {
			got.add("ScoreSuccess");
		}

		public void Brasaria_ScoreFail(int errorCode) {
			got.add("ScoreFail " + errorCode);
		}
	};

	/** 像登录页一样把替身里的用户交给 SDK。 */
	private void login() throws Exception {
		String id = server.addUser("rank01", "pw123456");
		callPage(webViewOf(latestDialog()), "invokeSdkLoginFinished", new JSONObject().put("userId", id)
				.put("userName", "rank01").put("palmId", "P" + id).put("nickName", "rank01").put("loginType", "commonLogin")
				.put("originalUserType", "common").put("currentUserType", "common").put("bindTokenId", server.tokenOf(id))
				.toString());
		waitEvent("Brasaria_LoginSuccess");
	}

	/**
	 * Depth-first search that returns the first WebView found, or null. The loop condition checks
	 * instanceof before each cast, so leaf views end the loop at once.
	 */
	private static WebView firstWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = firstWebView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Turns each /gsc request into "score/type", for example "5/1".
	 */
	private List<String> scoresSent() throws Exception {
		List<String> sent = new ArrayList<String>();
		for (Brasaria_StandIn_Server.Request r : server.received("/gsc")) {
			JSONObject j = new JSONObject(r.json);
			sent.add(j.getString("score") + "/" + j.getString("type"));
		}
		return sent;
	}

	/** 未登录时替身拒收积分，登录后签名上报成功；活动查询、url1 排行榜页、url2 活动对话框。 */
	@Test
	public void scoreCampaignRankPageAndActivityDialog() throws Exception {
		Brasaria_Entry entry = Brasaria_Entry.getInstance(startGame());
		entry.Brasaria_RandListScore(120, 0, scoreCb);
		waitFor("积分被拒", () -> got.size() == 1);
		login();
		entry.Brasaria_RandListScore(120, 0, scoreCb);
		waitFor("积分", () -> got.size() == 2);
		assertEquals("[ScoreFail -1, ScoreSuccess]", got.toString());

		final JSONObject[] campaign = new JSONObject[2];
		entry.Brasaria_RankListAnyCompaign(new Brasaria_RankList_CallBack() {
			public void Brasaria_WithCampaign(JSONObject returnStr) {
				campaign[0] = returnStr;
			}

			public void Brasaria_Withoutcampaign(int errorCode) {
				got.add("Withoutcampaign " + errorCode);
			}
		});
		waitFor("活动", () -> campaign[0] != null);
		assertEquals("{\"actId\":\"1\",\"actName\":\"积分赛\"}", campaign[0].toString());
		// A null campaignId makes the query call Withoutcampaign -1. It is set back to "1" so that
		// the activity dialog later finds the campaign.
		server.campaignId = null;
		entry.Brasaria_RankListAnyCompaign(new Brasaria_RankList_CallBack() {
			public void Brasaria_WithCampaign(JSONObject returnStr) {
			}

			public void Brasaria_Withoutcampaign(int errorCode) {
				got.add("Withoutcampaign " + errorCode);
			}
		});
		waitFor("无活动", () -> got.size() == 3);
		assertEquals("Withoutcampaign -1", got.get(2));
		server.campaignId = "1";

		entry.Brasaria_OpenRankList();
		waitFor("排行榜页", () -> latestDialog() instanceof Brasaria_RankList_Webview);
		// The rank dialog's web view is found through its decor view, and its URL must end with
		// the rank page path.
		assertTrue(shadowOf(firstWebView(latestDialog().getWindow().getDecorView())).getLastLoadedUrl().endsWith("/sdkpage/ranklist/rank"));

		entry.Brasaria_OpenRankListActivity(new Brasaria_RankList_ActivityCallBack() {
			public void Brasaria_ActivitySuccess(JSONObject returnStr) {
				campaign[1] = returnStr;
			}

			public void Brasaria_ActivityFail(int errorCode) {
				got.add("ActivityFail " + errorCode);
			}
		});
		waitFor("活动对话框", () -> latestDialog() instanceof Brasaria_RankList_Activity);
		android.app.Dialog dialog = latestDialog();
		assertTrue(shadowOf(firstWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl().endsWith("/sdkpage/ranklist/activity"));
		// Clicking the button closes the dialog and delivers ActivitySuccess carrying the
		// campaign, which is read below.
		dialog.findViewById(dialog.getContext().getResources().getIdentifier("brasaria_ranklist_btn", "id",
				dialog.getContext().getPackageName())).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("积分赛", campaign[1].getString("actName"));
	}

	/** 同一个工具对象先后发出积分上报与活动查询：两个回调各得自己的应答。 */
	@Test
	public void scoreAndCampaignOnOneUtilEachAnswerTheirOwnCallBack() throws Exception {
		// Both requests go out back to back on one util; each callback must get one reply, and the
		// campaign reply must contain activityInfo.
		Brasaria_RankList_Util util = new Brasaria_RankList_Util(startGame());
		final List<String> score = new ArrayList<String>(), rank = new ArrayList<String>();
		util.jifencaozuo(120, "0", into(score));
		util.getData(into(rank));
		waitFor("两个应答", () -> score.size() + rank.size() == 2);
		assertEquals(1, score.size());
		assertEquals(1, rank.size());
		assertTrue(rank.get(0), rank.get(0).contains("activityInfo"));
	}

	/**
	 * Success and failure both append, so the test checks only how many replies each list
	 * received.
	 */
	private static Brasaria_RankList_PrivateCallBack into(final List<String> list) {
		return new Brasaria_RankList_PrivateCallBack() {
			public void GetSuccess(JSONObject str) {
				list.add(String.valueOf(str));
			}

			public void GetFail(JSONObject str) {
				list.add(String.valueOf(str));
			}
		};
	}

	/** 积分类型只收 0、1；上报未回前的重复调用被忽略，回来后可再报。 */
	@Test
	public void scoreTypeCheckAndBusyFlag() throws Exception {
		Brasaria_Entry entry = Brasaria_Entry.getInstance(startGame());
		login();
		// Type 2 gets no callback and sends nothing. 5/1 is sent, and 6/1 arrives before that
		// reply, so it is dropped. After the reply, 7/0 is accepted, which gives "[5/1, 7/0]".
		entry.Brasaria_RandListScore(5, 2, scoreCb);
		entry.Brasaria_RandListScore(5, 1, scoreCb);
		entry.Brasaria_RandListScore(6, 1, scoreCb);
		waitFor("积分", () -> got.size() == 1);
		entry.Brasaria_RandListScore(7, 0, scoreCb);
		waitFor("再报", () -> got.size() == 2);
		assertEquals("[ScoreSuccess, ScoreSuccess]", got.toString());
		assertEquals("[5/1, 7/0]", scoresSent().toString());
	}
}
