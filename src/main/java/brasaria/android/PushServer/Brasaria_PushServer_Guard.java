/*
 * Keeps the push service running. onCreate schedules the pull alarm at the default heartbeat
 * interval. Every start request, and the destroy callback too, send a start intent with action
 * "brasaria.android.PushServer.Brasaria_PushServer".
 */
package brasaria.android.PushServer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import brasaria.tools.android.logs.Logs;

public class Brasaria_PushServer_Guard extends Service {
	private final String TAG = "Brasaria_PushServer_Guard = >";
	
	
	int count = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class LocalBinder extends Binder {
		Brasaria_PushServer_Guard getService() {
			return Brasaria_PushServer_Guard.this;
		}
	}

	@Override
	public void onCreate() {
		Logs.i("info", TAG + "onCreate");
		Brasaria_AlarmServer_PushMsg.startAlarm(this, Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logs.i("info", TAG + "onStartCommand");
		Intent PullServer = new Intent("brasaria.android.PushServer.Brasaria_PushServer");
        startService(PullServer);
		// If the system kills this service, it restarts it and redelivers the last start intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		Logs.i("info", TAG + "onDestroy");
		Intent PullServer = new Intent("brasaria.android.PushServer.Brasaria_PushServer");
        startService(PullServer);
		super.onDestroy();
	}
}
