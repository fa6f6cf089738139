/*
 * Reacts to each broadcast that reaches the shared receiver. Connectivity change, user present,
 * boot completed, time tick and any unmatched action restart the push Service. The heartbeat
 * action builds a notice object and starts it. A package-specific notice-click action passes the
 * click's Bundle to a Handler, which opens a URL for command "2" or "3" and otherwise brings the
 * app forward. After any of those branches it sends a click log with the push id and message. The
 * static mContext, set on every onReceive, is the context the Handler later uses.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Alarm_BroadcastReceiver extends BroadcastReceiver
{
	private final String TAG = "BroadcastReceiver = >";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String Action = intent.getAction();
		// Stored statically so the Handler, which runs after onReceive returns, can still start
		// activities and read the package name.
		mContext = context;
		// These four system actions only act as triggers to start the push Service; the Intent's
		// extras are not read.
		if (Action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
				Action.equals(Intent.ACTION_USER_PRESENT)||
				Action.equals(Intent.ACTION_BOOT_COMPLETED)||
				Action.equals(Intent.ACTION_TIME_TICK))
		{
			Logs.i("info", TAG+"PULLMSG_ACTION_HEARTBEAT++++++++++++++++++++++++++++"+Action);
			//断开或者连接时  && 启动PUSH服务 
			Brasaria_AlarmServer_PushMsg.StartPullServer(context);
			Brasaria_AlarmServer_PushMsg.StartGuardServer(context);
			
		}
		else if (Action.equals(Brasaria_AlarmServer_PushMsg.PULLMSG_ACTION_HEARTBEAT))
		{
			// Copies the push-side log switch into Logs before logging, so heartbeat logging
			// follows Brasaria_PushServer_Statics.Push_isShowLog.
			Logs.isShowLog = Brasaria_PushServer_Statics.Push_isShowLog;
			Logs.i("info", TAG+"PULLMSG_ACTION_HEARTBEAT+"+(index++)+" 包名 = "+context.getPackageName());
			Brasaria_PushServer_Notice mNotice = new Brasaria_PushServer_Notice(context);
			mNotice.start();
		}
		else if(Action.equals(Brasaria_PushServer_Notice.Notice_Broadcast+mContext.getPackageName()))
		{
			Logs.i("info", TAG+"brasaria.pushserver.notice. 点击了  "+Action);
			Bundle mBundle = intent.getBundleExtra(Brasaria_PushServer_Notice.Intent_Bundle_key);
			// Handing the Bundle over as a message moves the activity launch to a later turn of
			// the Handler's looper instead of doing it inside onReceive.
			Message msg = new Message();
			msg.what = 1;
			msg.setData(mBundle);
			handler.sendMessage(msg);
			//启动APP || 打开网页
		}
		else
		{
			Logs.i("info", TAG+"PULLMSG_ACTION_HEARTBEAT++++++++++++++++++++++++++++"+Action);
			Brasaria_AlarmServer_PushMsg.StartPullServer(context);
			Brasaria_AlarmServer_PushMsg.StartGuardServer(context);
		}
	}

	/**
	 * Counts heartbeats received in this process; it appears only in the log line.
	 */
	private static int index = 0;
	private static Context mContext;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				Bundle mBundle = msg.getData();
				// Missing keys default to "1", which falls through to the branch that reopens the
				// app.
				String command = mBundle.getString(Brasaria_PushServer_Notice.Intent_Command_key, "1");
				String commandContent = mBundle.getString(Brasaria_PushServer_Notice.Intent_CommandContent_key, "1");
				if (command.equals("2"))// 启动浏览器
				{
					Logs.i("info", TAG+"浏览器 ");
					// 加载html页面
					Intent intent_url = new Intent();
					intent_url.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(commandContent);
					intent_url.setData(content_url);
					// FLAG_ACTIVITY_NEW_TASK is required because mContext is not an Activity;
					// commands "2" and "3" both open commandContent as a URI with ACTION_VIEW.
					intent_url.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
					mContext.startActivity(intent_url);
				}
				else if (command.equals("3"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(commandContent));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					mContext.startActivity(intent);
				}
				else
				{
					// Any other command reopens the app: it uses the class of
					// Brasaria_Entry_Model.mActivity when that is set, otherwise the package's
					// launch intent.
					PackageManager packageManager = mContext.getPackageManager();
					Logs.i("info", TAG+" handleMessage  mContext.getPackageName() ++++++++++++++++++++++++++++"+mContext.getPackageName());
					if(Brasaria_Entry_Model.mActivity !=null)
					{
						// getLocalClassName gives the class name with the package prefix removed;
						// if starting the resulting component throws, the catch block retries with
						// the name from getCurrentActivityName.
						String activityName = Brasaria_Entry_Model.mActivity.getLocalClassName();
						try
						{
							Intent intent_start = new Intent(Intent.ACTION_MAIN);
							intent_start.addCategory(Intent.CATEGORY_LAUNCHER);
							intent_start.setComponent(new ComponentName(mContext.getPackageName(),activityName));
							intent_start.setAction(Intent.ACTION_MAIN);
							intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );  
							mContext.startActivity(intent_start);
						}
						catch(Exception e)
						{
							Logs.i("info", TAG+" handleMessage  Exception ="+e);
							activityName = getCurrentActivityName(mContext);
							Intent intent_start = new Intent(Intent.ACTION_MAIN);
							intent_start.addCategory(Intent.CATEGORY_LAUNCHER);
							intent_start.setComponent(new ComponentName(mContext.getPackageName(),activityName));
							intent_start.setAction(Intent.ACTION_MAIN);
							intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );  
							mContext.startActivity(intent_start);
						}
					}
					else
					{
						// getLaunchIntentForPackage gives the Intent for the package's launcher
						// activity.
						Intent intent_start = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
						intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						mContext.startActivity(intent_start);
					}
				}
				// Sent after whichever branch ran, reading the push id and message from the same
				// Bundle with "0" as the default.
				Brasaria_Push_Statics.SendPushLog(mContext, Brasaria_Push_Statics.PushLogType_click,
						Brasaria_Push_Statics.PushChannelID_Brasaria, mBundle.getString(Brasaria_PushServer_Notice.Intent_pushId_key, "0"), "0", "2", mBundle.getString(Brasaria_PushServer_Notice.Intent_pushMsg_key, "0"), "0");
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 从应用meta-data的brasaria_class_name读取Activity类名；没有时用应用的启动 Activity
	 */
	private String getCurrentActivityName(Context context)
	{
		String activityName = "";
		ApplicationInfo Info = null;
		try
		{
			Info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data; the resulting exception
			// is caught and activityName stays empty.
			activityName = Info.metaData.getString("brasaria_class_name");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// An empty or missing value falls back to the class of the package's launch activity.
		if (TextUtils.isEmpty(activityName))
		{
			activityName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
		}
		Logs.i("info", TAG+" handleMessage  getCurrentActivityName ="+ activityName);
		return activityName;
	}
}
