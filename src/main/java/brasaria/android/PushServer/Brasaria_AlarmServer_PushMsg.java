/*
 * Schedules a repeating heartbeat broadcast through AlarmManager and makes sure one shared
 * receiver listens for it and for several system events. startAlarm first registers the receiver
 * on the application context, then replaces any pending heartbeat alarm with a new inexact
 * repeating one. CancelAlarm rebuilds the same PendingIntent so AlarmManager can match and remove
 * it. StartPullServer starts the push Service by class name, and that Service calls startAlarm
 * when it is created.
 */
package brasaria.android.PushServer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import brasaria.tools.android.logs.Logs;

public class Brasaria_AlarmServer_PushMsg
{
	/**
	 * The same action string is used as the receiver filter and as the alarm Intent's action, so
	 * the two must stay equal for heartbeats to arrive.
	 */
	public static String PULLMSG_ACTION_HEARTBEAT = "brasaria.pushmsg.heartbeat";
	/**
	 * 30 * 1000 * 60 = 1,800,000 ms, which is thirty minutes.
	 */
	public static long PULLMSG_HEARTBEAT_INTERVAL = 30*1000*60;
	
	private static Brasaria_Alarm_BroadcastReceiver sendReceiver = null;

	private static void init_Broadcast(Context context)
	{
		// Registering on the application context ties the receiver to the process rather than to a
		// short-lived Activity or Service context.
		context = context.getApplicationContext();
		IntentFilter Pullmsg_Intent = new IntentFilter(PULLMSG_ACTION_HEARTBEAT);
		IntentFilter User_Present_Intent = new IntentFilter(Intent.ACTION_USER_PRESENT);
		IntentFilter Boot_CompLeted_Intent = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
		IntentFilter TimeTick_Intent = new IntentFilter(Intent.ACTION_TIME_TICK);
		IntentFilter ACTION_Intent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);



		// The static null check means registration happens once per process; later calls skip it
		// and keep the existing receiver.
		if (sendReceiver == null)
		{
			// One receiver instance is registered for all five filters, so its onReceive has to
			// sort the broadcasts by action.
			sendReceiver = new Brasaria_Alarm_BroadcastReceiver();
			context.registerReceiver(sendReceiver, Pullmsg_Intent);
			context.registerReceiver(sendReceiver, User_Present_Intent);
			context.registerReceiver(sendReceiver, Boot_CompLeted_Intent);
			context.registerReceiver(sendReceiver, TimeTick_Intent);
			context.registerReceiver(sendReceiver, ACTION_Intent);
		}
	}
	
	/**
	 * 开启定时服务
	 */
	public static void startAlarm(Context context, long time)
	{
		Logs.i("info", "startAlarm  startAlarm");
		init_Broadcast(context);
		Intent AlarmIntent = new Intent(PULLMSG_ACTION_HEARTBEAT);
		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with an Intent of the same action makes getBroadcast return a matching
		// PendingIntent on every call, which is what lets cancel find an earlier alarm.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, AlarmIntent,
																PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling first means a repeated call replaces the alarm instead of adding a second
		// one; with time = 60000 the first heartbeat comes about a minute from now and then
		// roughly every minute, since inexact alarms may be batched.
		mAlarmManager.cancel(mPendingIntent);
		mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + time, time,
				mPendingIntent);
	}
	
	public static void CancelAlarm(Context context)
	{
		Intent AlarmIntent = new Intent(PULLMSG_ACTION_HEARTBEAT);
		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Action and request code must match startAlarm's, otherwise this cancel would not hit the
		// scheduled alarm.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, AlarmIntent,
																PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.cancel(mPendingIntent);
	}
	
	//开启拉取消息服务
	public static void StartPullServer(Context mContext)
	{
		Logs.i("info", " Brasaria_AlarmServer_PushMsg  onStartCommand");
		Intent i = new Intent();
		// Calling startService on a service that is already running only delivers another
		// onStartCommand.
		i.setClassName(mContext, Brasaria_PushServer.class.getName());
		mContext.startService(i);
	}
	
	public static void StartGuardServer(Context mContext)
	{
	}
}
