/*
 * Checks the activity-notice flow through Brasaria_Entry. check registers a listener, waits for
 * one new callback and returns its name, and the tests compare results over repeated checks as the
 * server's notice time changes. The page test then opens the notice dialog and reads the URL its
 * WebView last loaded.
 */
package brasaria.android.activitynotice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry;

public class Brasaria_ActivityNoticeTest extends Brasaria_Test_Base {

	/**
	 * Collects callbacks across calls and is never cleared, so check reads the entry at the index
	 * it recorded before its call.
	 */
	private final List<String> got = new ArrayList<String>();

	private String check(Brasaria_Entry entry) {
		final int n = got.size();
		entry.Brasaria_ActivityNoticeisNotice(new Brasaria_ActivityNotice.ActivityNoticeListener() {
			public void Brasaria_ExistNewNotice() {
				got.add("ExistNewNotice");
			}

			public void Brasaria_NoNewNotice() {
				got.add("NoNewNotice");
			}
		});
		waitFor("公告", () -> got.size() > n);
		return got.get(n);
	}

	/** 第一次有新公告，同一 latestTime 再查则没有；公告页打开 noticeUrl。 */
	@Test
	public void noticeCheckThenPage() throws Exception {
		Brasaria_Entry entry = Brasaria_Entry.getInstance(startGame());
		// A second query with the same latestTime must report no new notice, which shows the time
		// seen by the first check is remembered.
		assertEquals("ExistNewNotice", check(entry));
		assertEquals("NoNewNotice", check(entry));

		entry.Brasaria_OpenActivityNoticeWebView();
		waitFor("公告页", () -> latestDialog() instanceof Brasaria_ActivityNotice_Webview);
		ViewGroup content = (ViewGroup) latestDialog().findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("http://127.0.0.1:" + server.port() + "/sdkpage/notice", shadowOf(web).getLastLoadedUrl());
	}

	/** latestTime 按数值比较：更大的才算新公告（999 之后 1000 是新的，998 不是）。 */
	@Test
	public void noticeTimeComparison() throws Exception {
		Brasaria_Entry entry = Brasaria_Entry.getInstance(startGame());
		server.noticeTime = 999;
		assertEquals("ExistNewNotice", check(entry));
		// Traced: 999 counts as new here, 1000 is above 999 so it is new, and 998 is below the
		// 1000 last seen so it is not. A plain string compare would rank "999" above "1000".
		server.noticeTime = 1000;
		assertEquals("ExistNewNotice", check(entry));
		server.noticeTime = 998;
		assertEquals("NoNewNotice", check(entry));
	}
}
