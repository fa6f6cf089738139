/*
 * Manages at most one connectivity receiver. ManageOffline(false) registers it on the application
 * context if none is registered yet. ManageOffline(true), or the first broadcast showing a working
 * network, unregisters it. A reconnect then restarts network init with INIT_NET_INIT, outside the
 * lock. All receiver changes happen under the instance monitor, so calls from different threads
 * cannot register it twice.
 */
package brasaria.android.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * 离线处理：离线时等待网络连上，再重新做一次网络初始化；在线时停止等待。可在任意线程调用
 */
public class Brasaria_OfflineManager {
	private static Brasaria_OfflineManager mInstance;
	private Context mContext;
	private BroadcastReceiver mReceiver;

	private Brasaria_OfflineManager() {
	}

	public static synchronized Brasaria_OfflineManager getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OfflineManager();
		}
		return mInstance;
	}

	public synchronized void ManageOffline(boolean online) {
		Logs.i("info", "ManageOffline online = " + online);
		if (online) {
			stopWaiting();
			return;
		}
		// If the manager is already waiting, a repeated offline report adds no second receiver.
		if (mReceiver != null) {
			return;
		}
		mContext = Brasaria_Entry_Model.mActivity.getApplicationContext();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 注册时收到的粘性广播不算网络变化
				if (isInitialStickyBroadcast()
						|| !DK_GetPhoneInfo.getInstance(context).NetworkIsAvailable()) {
					return;
				}
				synchronized (Brasaria_OfflineManager.this) {
					// A receiver that has already been stopped or replaced may still receive a
					// queued broadcast; this check keeps it from restarting init.
					if (mReceiver != this) {
						return;
					}
					stopWaiting();
				}
				Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void stopWaiting() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
