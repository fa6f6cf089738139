/*
 * Builds an encrypted request describing the current user and device, sends it to the configured
 * URL on a background AsyncTask, decrypts the reply and routes it to the caller's Listener.
 * getInstance stores the context in a static field that the task's HTTP client reads, so the
 * context from the most recent getInstance call is the one used. Each task copies the listener at
 * creation, so concurrent requests answer their own callers.
 */
package brasaria.android.activitynotice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_ActivityNotice_Util {
	/**
	 * Set by getData just before a task is built; the task keeps its own copy.
	 */
	private Listener mListener;
	/**
	 * Static and replaced on every getInstance call; read in doInBackground when the task runs.
	 */
	private static Context mContext;

	private static final Brasaria_ActivityNotice_Util INSTANCE = new Brasaria_ActivityNotice_Util();

	private Brasaria_ActivityNotice_Util() {
	}

	public static Brasaria_ActivityNotice_Util getInstance(Context context) {
		mContext = context;

		return INSTANCE;
	}

	public void getData(Listener listener) {
		if (listener == null) {
			Logs.i("info", " listener is null !!!");
			return;
		}
		mListener = listener;
		// Without a configured URL, isnothave(null) is called synchronously, before getData
		// returns.
		String gscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
		if (TextUtils.isEmpty(gscUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			mListener.isnothave(null);
			return;
		}
		Logs.i("info", " initGscUrl==" + gscUrl);
		try {
			JSONObject jStr = new JSONObject();

			jStr.put("interfaceId", "1001");
			jStr.put("tokenId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().userInfo
							.getUserToken()));
			jStr.put("serviceId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			jStr.put("channelId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			jStr.put("localeId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			jStr.put(
					"deviceGroupId",
					Brasaria_Statics
							.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			jStr.put("deviceMac",Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			jStr.put("deviceUniqueId", "");
			// The whole request JSON is encrypted with the shared key and passed as the second
			// task parameter in the form "jsonStr=<data>".
			String data = brasaria_android_SdkJni.EncryptToDESFromKey(
					jStr.toString(), Brasaria_Statics.SecretKey);

			// execute's arguments become doInBackground's params[0] (URL) and params[1] (request
			// data).
			new ActivityTask().execute(gscUrl, "jsonStr=" + data);

		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}
	}

	private class ActivityTask extends AsyncTask<String, Void, String> {
		// 每个请求回给发起它时的监听器
		private final Listener listener = mListener;

		@Override
		protected String doInBackground(String... params) {
			// Any failure yields an empty string, not null; its decryption or parsing then fails
			// and lands in the catch below as isnothave(null).
			try {

				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				return http.Get_HttpString(params[0], params[1], false, true,
						Brasaria_Statics.getHeader(), 0);

			} catch (Exception e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Logs.i("info", "result=" + result);
				if (result != null) {
					String res = brasaria_android_SdkJni
							.DecryptByDESFromKey(result);
					Logs.i("info", "res=" + res);
					JSONObject jStr = new JSONObject(res);
					// JSONObject.get throws for a missing key, caught below. Example: status "0"
					// with reset "1000" calls ishave; status "1" or any other combination calls
					// isnothave with the reply; a numeric 0 is not equal to the string "0", so it
					// also falls to isnothave.
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")
							&& jStr.get("reset").equals("1000")) {
						Logs.i("info", "ActivityNotice  data ="
								+ jStr.toString());
						listener.ishave(jStr);
					} else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {
						Logs.i("info", "ActivityNotice data ="
								+ jStr.toString());
						listener.isnothave(jStr);
					} else {
						Logs.i("info", "ActivityNotice data ="
								+ jStr.toString());
						listener.isnothave(jStr);
					}
				} else {
					listener.isnothave(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				listener.isnothave(null);
			}
		}
	}

	/**
	 * Both are called on the main thread; data is null when the failure happened before a reply
	 * was parsed.
	 */
	public interface Listener {
		public void ishave(JSONObject data);

		public void isnothave(JSONObject data);
	}
}
