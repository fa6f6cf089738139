/*
 * A Robolectric test that boots the app as a device would. It resolves the manifest launcher
 * activity, builds it, and then advances the main looper in 100 ms steps, building any game
 * activity the launcher starts. The loop ends when the launcher is finishing and latestDialog() is
 * a showing Brasaria_Webview_Base, or after 60 seconds of wall time. Along the way it logs logo
 * changes, the launcher closing and the first non-null session id. Afterwards it prints the
 * recorded callbacks and then either the dialog's last loaded URL or its visible text.
 */
package brasaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.android.view.Brasaria_Webview_Base;

/**
 * 运行类：起替身服务器，像设备一样启动应用（Application、清单里的启动器 logo 页、它启动的游戏），
 * 让消息循环和时钟走到初始化完成、第一个登录界面出现，并打印经过。
 * 用 mvn -q -B test -Dtest=Brasaria_Run 运行。
 */
public class Brasaria_Run extends Brasaria_Test_Base {

	private static void say(String what) {
		// Each line is prefixed with the simulated uptime clock, which moves forward with idleFor
		// rather than with real time.
		System.out.println("[运行 " + SystemClock.uptimeMillis() + " ms] " + what);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		say("应用：" + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity logo = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		say("启动器：" + logo.getClass().getName());
		String shown = null;
		Activity game = null;
		boolean inited = false, finished = false;
		// The deadline uses real time, so the 20 ms sleeps and the host's speed count toward the
		// 60 seconds, not the simulated clock.
		long end = System.currentTimeMillis() + 60000;
		while (!(finished && latestDialog() instanceof Brasaria_Webview_Base && latestDialog().isShowing())) {
			if (System.currentTimeMillis() > end) {
				say("60 秒内未到登录界面");
				break;
			}
			// Moves the simulated clock forward by 100 ms and runs the main-thread tasks that fall
			// due; this is what lets delayed logo steps and posted callbacks fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String now = logoShown(logo);
			if (now != null && !now.equals(shown)) {
				say("logo 页显示：" + (shown = now));
			}
			// getNextStartedActivity removes one intent per call, so at most one start is handled
			// per pass. A start that arrives after the game exists is only logged.
			Intent next = shadowOf(logo).getNextStartedActivity();
			if (next != null && game != null) {
				say("另启动：" + next);
			} else if (next != null) {
				say("logo 页启动游戏：" + next.getComponent().getClassName());
				game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			if (!finished && logo.isFinishing()) {
				finished = true;
				say("logo 页关闭");
			}
			// Init counts as complete once the model's session id is non-null, and this is checked
			// only after a game activity exists.
			if (!inited && game != null && Brasaria_Entry_Model.getInstance().netInitData.getSessionId() != null) {
				inited = true;
				say("网络初始化完成，会话：" + Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			}
			Thread.sleep(20);
		}
		say("回调：" + Brasaria_Example_Activity.EVENTS);
		say("当前 Activity：" + (game == null ? logo : game).getClass().getName());
		Dialog dialog = latestDialog();
		if (dialog != null) {
			BridgeWebView web = webViewOf(dialog);
			say("对话框 " + dialog.getClass().getSimpleName() + "："
					+ (web != null ? shadowOf(web).getLastLoadedUrl() : text(dialog.getWindow().getDecorView())));
		}
	}

	private static String logoShown(Activity logo) {
		// Expects the content root to be a ViewGroup whose first child is an ImageView; any other
		// layout returns null, and no logo line is printed.
		View root = ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
		if (!(root instanceof ViewGroup) || !(((ViewGroup) root).getChildAt(0) instanceof ImageView)) {
			return null;
		}
		// Robolectric records the resource id a drawable was created from, and its entry name
		// identifies which logo is on screen.
		int id = shadowOf(((ImageView) ((ViewGroup) root).getChildAt(0)).getDrawable()).getCreatedFromResId();
		return logo.getResources().getResourceEntryName(id);
	}

	private static String text(View v) {
		// A depth-first walk that joins the text of every TextView, each followed by a space;
		// other leaf views add nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
