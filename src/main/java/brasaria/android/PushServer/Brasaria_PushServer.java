/*
 * Runs as a started, unbound Service around the heartbeat alarm. onCreate schedules startAlarm
 * with 60000 ms. onStartCommand returns START_STICKY so the system may recreate the service after
 * its process is killed. onDestroy starts the same class again before finishing.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import brasaria.tools.android.logs.Logs;

@SuppressLint("Registered")
public class Brasaria_PushServer extends Service
{
	private final String TAG = "Brasaria_Testservoce = >";
	
	public class LocalBinder extends Binder
	{
		Brasaria_PushServer getService()
		{
			return Brasaria_PushServer.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Logs.i("info", TAG+"onBind");
		// Returning null means clients cannot bind; the service is only used through startService.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		Logs.i("info", TAG+"onCreate");
		Brasaria_AlarmServer_PushMsg.startAlarm(this, 60000L);
		super.onCreate();
	}

	int count = 0;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logs.i("info", TAG+"onStartCommand");
		return START_STICKY;
	}
	@Override
	public void onDestroy()
	{
		Logs.i("info", TAG+"onDestroy");
		
		Intent service = new Intent();  //set the class which is need to startService
		service.setClassName(this, "brasaria.android.PushServer.Brasaria_PushServer"); 
		startService(service);
		
		super.onDestroy();
	}
}
