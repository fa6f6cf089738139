/*
 * Asks the server whether an update exists and reports the result to a callback on the UI thread.
 * checkUpdate sends the update request on a background thread and decrypts the reply with the
 * native DES routine. On status "1" it parses the reply's data into the shared
 * Brasaria_Entry_Model update info. getNotToastVersion reads a stored version string from the
 * default shared preferences.
 */
package brasaria.android.update;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class UpdateManager {

	private Context mContext;
	private UpdateCallback mUpdateCallback;

	public static final String PREF_NOT_TOAST_VERSION = "brasaria_not_toast_version";

	public UpdateManager(Context context, UpdateCallback updateCallback) {
		mContext = context;
		mUpdateCallback = updateCallback;
	}

	public void checkUpdate(final String url) {
		new Thread() {

			@Override
			public void run() {
				String requestParams = Brasaria_Entry_Model.getInstance().getRequestParams(
						Brasaria_Entry_Model.METHODS.UPDATE, null);
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				String response = http.Get_HttpString(url, requestParams, false,
						true, Brasaria_Statics.getHeader(), 0);
				// Each outcome posts one callback through Brasaria_Entry_Model.mActivity, which
				// must be set before this runs. Every failure path also clears Brasaria_IsUpdate
				// and reports TYPE_Not.
				if (response == null) {
					Brasaria_Statics.Brasaria_IsUpdate = false;
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mUpdateCallback
									.Success(Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
						}
					});
					return;
				}

				try {
					response = brasaria_android_SdkJni.DecryptByDESFromKey(response);
					Logs.i("info", "checkUpdate desResponse:" + response);

					JSONObject jObject = new JSONObject(response);
					String status = jObject.getString("status");
					// Status is compared as a string, so only exactly "1" counts as success.
					boolean success = "1".equals(status);
					if (!success) {
						Logs.e("info", "check update error,status:" + status);
						Brasaria_Statics.Brasaria_IsUpdate = false;
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mUpdateCallback
										.Success(Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
							}
						});
						return;
					}

					JSONObject jObject_data = jObject
							.getJSONObject("data");
					Brasaria_Entry_Model.getInstance().mUpdateInfo = Brasaria_UpdateInfo
							.praseToUpdateInfo(jObject_data);

					// The success path leaves Brasaria_IsUpdate untouched. The runnable reads
					// mUpdateInfo only when it runs on the UI thread.
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mUpdateCallback.Success(Brasaria_Entry_Model.getInstance()
									.mUpdateInfo.getUpdateType());
						}
					});
				} catch (Exception e) {
					// Failures in decryption, JSON parsing (such as a missing status or data) and
					// update info parsing all end here and report no update.
					e.printStackTrace();
					Brasaria_Statics.Brasaria_IsUpdate = false;
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mUpdateCallback
									.Success(Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not);
						}
					});
				}
			}

		}.start();
	}

	/**
	 * 获取不提示的版本号
	 */
	public static String getNotToastVersion() {
		// Returns null when nothing is stored under PREF_NOT_TOAST_VERSION.
		return PreferenceManager.getDefaultSharedPreferences(
				Brasaria_Entry_Model.mActivity).getString(PREF_NOT_TOAST_VERSION, null);
	}

	/**
	 * Success is called for failures too, with Brasaria_UpdateInfo_TYPE_Not.
	 */
	public static interface UpdateCallback {
		public void Success(int updateType);
	}
}
