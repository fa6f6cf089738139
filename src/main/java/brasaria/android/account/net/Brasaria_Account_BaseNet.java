/*
 * Sends account requests and hands their results back to a callback. A subclass builds a JSON
 * request string and passes it to net_execute, which starts an AsyncTask. In the background,
 * GetData DES-encrypts the request with the shared key, sends it to the user-center URL read at
 * construction, and decrypts the reply. Back on the main thread, the reply reaches Response unless
 * setNetStop(true) was called. Response rejects empty data, parses desc, status and reset, and
 * shows an exit-game tip when the session has been ended. Subclasses call super.Response first and
 * parse their own fields only when it returns true.
 */
package brasaria.android.account.net;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Account_BaseNet {

	public interface Account_Net_callback {
		void AccountNetSuccess(String IdOrResult, JSONObject jsondata);

		void AccountNetFail(int StatusCode, String info);
	}

	protected ExecuteTask mTask;
	protected Account_Net_callback mCallback;
	protected String Url;
	protected Context mContext;

	protected String message;

	// 异步数据加载器
	protected class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used. Any exception inside GetData yields null, which
			// Response reports as the no-data failure.
			return GetData(params[0]);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			// A result reported as cancelled is turned into null, so Response treats it as if no
			// data arrived.
			if (isCancelled()) {
				result = null;
			}
			// When the stop flag is set, the reply is dropped: no callback fires and the loading
			// view is not stopped here.
			if (!Net_stop) {
				Response(result);
			}
		}
	}

	/**
	 * Read only when a task finishes, so setting it after execute still suppresses delivery of the
	 * reply.
	 */
	private boolean Net_stop = false;

	public void setNetStop(boolean stop) {
		Net_stop = stop;
	}

	public Brasaria_Account_BaseNet(Context context, Account_Net_callback callback) {
		mCallback = callback;
		mContext = context;
		// The URL is captured once, here. netInitData must already be set, or this line throws a
		// NullPointerException.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
	}

	/**
	 * Callers check this before sending. When Url is null or empty it reports SDK_Error_Url with
	 * the localized string and returns false.
	 */
	protected boolean IsUrl() {
		if ((Url == null) || "".equals(Url)) {
			if (mCallback != null) {
				mCallback.AccountNetFail(Brasaria_ErrorCode.SDK_Error_Url, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_usercenterurl_error", "string")));
			}
			return false;
		}
		return true;
	}

	protected void net_execute(String... param) {
		mTask = new ExecuteTask();
		mTask.execute(param);
	}

	protected boolean Response(String data) {
		// Stopped first, so the loading view closes on every outcome, including failures.
		Brasaria_Loading.stop_Loading();
		// 判断是否有数据
		if (data == null || data.length() <= 0) {
			// Null or empty data reports ACCOUNT_Error. This comes from cancellation, from a null
			// HTTP reply, or from an exception during encryption or decryption. The method returns
			// false whether or not a callback is set.
			if (mCallback != null) {
				mCallback.AccountNetFail(Brasaria_ErrorCode.ACCOUNT_Error, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
				return false;
			}
			return false;
		}

		JSONObject res = null;
		final String message, status, reset;
		try {
			res = new JSONObject(data);
			// All three keys must be present. A missing one throws JSONException and is reported
			// as the no-data failure.
			message = res.getString("desc");
			status = res.getString("status");
			reset = res.getString("reset");
			if ("1".equals(status) && "1200".equals(reset)) {// 被踢出
				// The tip is posted to Brasaria_Entry_Model.mActivity's UI thread. Confirming
				// calls exitGame; cancelling only stops the loading view. False is returned
				// without any callback, so subclasses skip their own parsing. Any other pair, for
				// example status "0" with reset "1000", returns true.
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Brasaria_Tip(mContext, false, Brasaria_GetResId.GetString(mContext, "brasaria_tip_exitgame"),
								Brasaria_GetResId.GetString(mContext, "brasaria_tip_backgame"), message, new Brasaria_Tip.OnTipClickListener() {
									@Override
									public void onClickConfirm() {
										Brasaria_Statics.exitGame();
									}

									@Override
									public void onClickCancel() {
										Brasaria_Loading.stop_Loading();
									}
								}).show();

					}
				});
				return false;
			} else {
				return true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mCallback != null) {
				mCallback.AccountNetFail(Brasaria_ErrorCode.ACCOUNT_Error, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
			}
			return false;
		}
	}

	protected String GetData(String req) {
		// 创建网络请求对象
		String res = null;
		try {
			Logs.i("info", " GetDataGetDataGetData  new  ");
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			// The cipher text is sent as "jsonStr=<cipher>&dk=" followed by
			// Brasaria_Statics.SecretDK.
			String jsonStr = DK_CreateSecret.EncryptByDESFromStringKey(req, Brasaria_Statics.SecretKey);
			Logs.i("info", "GetData DecryptByDESFromStringKey  req");
			String res_tem = go_http.Get_HttpString(Url, "jsonStr=" + jsonStr + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
			// A null HTTP reply skips decryption and leaves res null.
			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 返回获得的数据
		return res;
	}

}
