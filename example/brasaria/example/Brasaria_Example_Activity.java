/*
 * A sample host game that drives the SDK entry point. The listener logs every SDK callback in
 * arrival order and also appends it to EVENTS. Init success is the only callback that does
 * anything more: it calls Brasaria_Login, so login always comes after a successful init. Every
 * lifecycle, activity result, new intent, configuration and permission callback runs the
 * framework's handling first and is then forwarded to the Brasaria_Entry instance.
 */
package brasaria.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;

/**
 * 示例游戏（宿主的一方）：onCreate 调用 Brasaria_Init，监听器打印每个回调，初始化成功后调用
 * Brasaria_Login，并把生命周期转给 SDK。打印过的回调也记在 EVENTS 里。
 */
public class Brasaria_Example_Activity extends Activity {

	/**
	 * A shared list of callback lines in arrival order. It is static so that it outlives the
	 * activity, and Brasaria_Run reads it after the run. It is a plain ArrayList with no
	 * synchronization.
	 */
	public static final List<String> EVENTS = new ArrayList<String>();

	/**
	 * Each line goes both to standard output and to EVENTS, so the console log and the list stay
	 * in the same order.
	 */
	static void print(String event) {
		System.out.println("[示例游戏] " + event);
		EVENTS.add(event);
	}

	/**
	 * The listener is created as a field, together with the activity, so it already exists when
	 * onCreate passes it to init.
	 */
	private final Brasaria_CallBackListener mListener = new Brasaria_CallBackListener() {
		public void Brasaria_InitSuccess() {
			print("Brasaria_InitSuccess");
			// Login is requested only from here, so it cannot start before init succeeds; if init
			// fails, no login is attempted.
			Brasaria_Entry.getInstance(Brasaria_Example_Activity.this).Brasaria_Login();
		}

		public void Brasaria_InitFail(int errCode) {
			print("Brasaria_InitFail " + errCode);
		}

		public void Brasaria_LoginSuccess(String Session, String UserId) {
			print("Brasaria_LoginSuccess " + Session + " " + UserId);
		}

		public void Brasaria_SwitchingAccount(boolean Check, String Session, String UserId) {
			print("Brasaria_SwitchingAccount " + Check + " " + Session + " " + UserId);
		}

		public void Brasaria_LoginFail(int errCode) {
			print("Brasaria_LoginFail " + errCode);
		}

		public void Brasaria_LogoutSuccess() {
			print("Brasaria_LogoutSuccess");
		}

		public void Brasaria_LogoutFail(int errCode) {
			print("Brasaria_LogoutFail " + errCode);
		}

		public void Brasaria_ExitGame() {
			print("Brasaria_ExitGame");
		}

		public void Brasaria_PayInventorySuccess(String propsName, String propsId) {
			print("Brasaria_PayInventorySuccess " + propsName + " " + propsId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 单机游戏由启动 Intent 的 gameType 给出 "2"
		String gameType = getIntent().getStringExtra("gameType");
		// A launch Intent without a gameType extra falls back to "1"; the two "1.0" strings are
		// passed unchanged.
		Brasaria_Entry.getInstance(this).Brasaria_Init(gameType == null ? "1" : gameType, "1.0", "1.0", mListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each forward runs after the call to super, and getInstance(this) is called again in
		// every callback instead of being stored.
		Brasaria_Entry.getInstance(this).Brasaria_onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Brasaria_Entry.getInstance(this).Brasaria_onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Brasaria_Entry.getInstance(this).Brasaria_onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Brasaria_Entry.getInstance(this).Brasaria_onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Brasaria_Entry.getInstance(this).Brasaria_onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Brasaria_Entry.getInstance(this).Brasaria_onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is forwarded without filtering.
		Brasaria_Entry.getInstance(this).Brasaria_onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Brasaria_Entry.getInstance(this).Brasaria_onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Brasaria_Entry.getInstance(this).Brasaria_onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Brasaria_Entry.getInstance(this).Brasaria_onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
