/*
 * Pulls push messages and shows them as notifications. start creates a Brasaria_Push_Net with the
 * callback and starts it; the callback reschedules the next pull alarm from the response and
 * passes each message that Ourplam_Push_Model does not already know to shownotify. Tapping a
 * notification sends a broadcast whose action ends with the app's package name. Its Bundle carries
 * the message id, text, command and command content under the Intent_*_key names. The static
 * notifyId is shared by all instances and gives each notification its own id and PendingIntent
 * request code.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.android.push.Ourplam_Push_Model;
import brasaria.tools.android.logs.Logs;

/**
 * Fetches messages through Brasaria_Push_Net and turns each new one into a system notification.
 */
public class Brasaria_PushServer_Notice {
	private Context mContext;
	private Brasaria_Push_Net mBrasaria_Push_Net;
	/**
	 * Receivers first read the Bundle under this key from the broadcast intent, then read the four
	 * fields below from inside it.
	 */
	public final static String Intent_Bundle_key = "Bundle_ket";
	public final static String Intent_pushId_key = "pushId";
	public final static String Intent_pushMsg_key = "pushMsg";
	public final static String Intent_Command_key = "command";
	public final static String Intent_CommandContent_key = "commandContent";
	/**
	 * Prefix of the broadcast action; the package name is appended, so each app using this code
	 * gets its own action.
	 */
	public final static String Notice_Broadcast = "brasaria.pushserver.notice.";

	public Brasaria_PushServer_Notice(Context con) {
		mContext = con;
	}

	public void start() {
		mBrasaria_Push_Net = new Brasaria_Push_Net(mContext, mPush_Net_callback);
		mBrasaria_Push_Net.PushStart();
	}


	/**
	 * Static, so every instance counts from the same value; shownotify raises it before each
	 * notification and wraps it back to 100 after 60000.
	 */
	static int notifyId = 100;

	private Brasaria_Push_Net.Push_Net_callback mPush_Net_callback = new Brasaria_Push_Net.Push_Net_callback() {
		@Override
		public void Push_Success(int flag, JSONObject data) {
			JSONObject mDataJson;
			JSONArray mJSONArray;
			try {
				// status, errorCode and errorDesc are all required; if any is missing, getString
				// throws, the catch logs it and no alarm is rescheduled.
				String status = data.getString("status");
				String errorCode = data.getString("errorCode");
				String errorDesc = data.getString("errorDesc");

				mDataJson = data.getJSONObject("data");
				
				if (mDataJson.has("pushInterval")) {
					String pushInterval = mDataJson.getString("pushInterval");
					// pushInterval is in seconds and the alarm takes milliseconds, so "300"
					// schedules the next pull 300000 ms later. A non-numeric value throws
					// NumberFormatException, which the JSONException catch does not handle.
					Brasaria_AlarmServer_PushMsg.startAlarm(mContext, Integer.parseInt(pushInterval) * 1000);
				} else {
					Brasaria_AlarmServer_PushMsg.startAlarm(mContext, Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL);
				}

				int size = 0;
				// Only status "1" counts as success; the interval above is applied either way.
				if (status.equals("1")) {
					if (mDataJson.has("messages")) {
						mJSONArray = mDataJson.getJSONArray("messages");
						size = mJSONArray.length();
					} else {
						mJSONArray = new JSONArray();
						size = 0;
					}
					Log.i("info", "info 获取成功  消息条数为 size = " + size);
					if (size <= 0) {
						return;
					}
					for (int i = 0; i < size; i++) {
						JSONObject mJSONObject = mJSONArray.getJSONObject(i);
						Brasaria_PushServer_Data PushData = new Brasaria_PushServer_Data();
						PushData.praseToBaseInfo(mJSONObject);
						
						// CheckPushId returning true means the id is already known, so the message
						// is not shown again; the log below is still sent for every message, shown
						// or not.
						boolean pushIdFlag = Ourplam_Push_Model.getInstance(mContext).CheckPushId(PushData.getPushMsgId());
						Log.i("info", "info pushIdFlag = " + pushIdFlag);
						if (!pushIdFlag) {
		                    shownotify(PushData);
		                } else {
		                    Log.i("info", "info pushid is exit, don't showNotification");
		                }
						Brasaria_Push_Statics.SendPushLog(mContext, Brasaria_Push_Statics.PushLogType_push, Brasaria_Push_Statics.PushChannelID_Brasaria, PushData.getPushMsgId(), "0", "1", PushData.getContent(), "0");
					}
				} else {
					Logs.i("info", "info 失败 ，返回状态为 status = " + status + " errorCode = " + errorCode + " errorDesc = " + errorDesc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void Push_Fail() {
			Logs.i("info", "Push_Fail ");
		}
	};
    
	@SuppressLint({"InlinedApi", "NewApi" })
	public void shownotify(Brasaria_PushServer_Data msgdata) {
		notifyId++;
		if (mContext == null || msgdata == null) {
			Logs.i("info", "shownotify     null ");
			return;
		}
		// When IsNull reports the content, nothing is shown; notifyId was already advanced above.
		if (Brasaria_PushServer_Statics.IsNull(msgdata.getContent())) {
			return;
		}
		if (Brasaria_PushServer_Statics.IsNull(msgdata.getTitle())) {
			msgdata.setTitle(Brasaria_PushServer_Statics.getAppName(mContext));
		}
		// 获取NotificationManager实例
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        // 封装一个Intent
    	Bundle mBundle = new Bundle();
		mBundle.putString(Intent_pushId_key, msgdata.getPushMsgId());
		mBundle.putString(Intent_pushMsg_key, msgdata.getContent());
		mBundle.putString(Intent_Command_key, msgdata.getCommand());
		mBundle.putString(Intent_CommandContent_key, msgdata.getCommandContent());

		Intent intent = new Intent(Notice_Broadcast + mContext.getPackageName());
		intent.putExtra(Intent_Bundle_key, mBundle);
		
		// The wrap runs after the increment, so ids go 101 up to 60000, and the next call turns
		// 60001 into 100.
		if(notifyId>60000){
			notifyId =100;
		}
        
		// notifyId is the request code, so each notification keeps its own PendingIntent; with one
		// shared code, FLAG_UPDATE_CURRENT would replace the extras of earlier notifications with
		// those of the newest.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, notifyId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder mBuilder = new Notification.Builder(mContext);
		mBuilder.setContentTitle(msgdata.getTitle());
		mBuilder.setContentIntent(pi);
		mBuilder.setContentText(msgdata.getContent());
		mBuilder.setTicker(msgdata.getTitle());
		mBuilder.setLargeIcon(drawableToBitmap(info.loadIcon(pm)));
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(Notification.PRIORITY_LOW);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		mBuilder.setSmallIcon(info.icon);
        Notification notification = mBuilder.build();
        // These assignments replace what the builder set: flags becomes only FLAG_AUTO_CANCEL, and
        // the second defaults assignment overwrites the first, so DEFAULT_ALL (sound, vibration,
        // lights) applies.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults = Notification.DEFAULT_ALL;
        // An id that is still on screen gets replaced, which can happen only after the counter has
        // wrapped.
        nm.notify(notifyId, notification);
	}
    private Bitmap drawableToBitmap(Drawable drawable) {
        // createBitmap needs positive sizes, so the drawable must report an intrinsic width and
        // height.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables need no alpha channel, so they use RGB_565 at 2 bytes per pixel while
        // others use ARGB_8888 at 4; a 48×48 icon takes 4608 or 9216 bytes.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap before draw, or the drawable paints into whatever bounds it
        // held before.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
