/*
 * Base class for user-center requests. A subclass sets Url and any of the QuickUser or
 * RandomDeviceId fields, then runs ExecuteTask. The task encrypts the request through the native
 * SdkJni call, sends it, and decrypts the reply in the background. Response validates the common
 * envelope (status, errorCode, errorDesc) and may show a login-limit dialog. It returns true only
 * when the reply parses, status is "1" and no limit applies; that is the signal for an override to
 * parse its own data. Failures reach Account_Net_callback.Fail with the server status or an SDK
 * error code.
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
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net {

	public interface Account_Net_callback {
		void Success(String IdOrResult, JSONObject jsondata);

		void Fail(int StatusCode, String info);
	}

	protected ExecuteTask mTask;
	protected Account_Net_callback mCallback;
	protected String Url;
	protected Context mContext;

	protected String message;
	/**
	 * Kept in a field so the confirm listener can cancel the same dialog it belongs to.
	 */
	protected Brasaria_Tip mBrasaria_Tip;

	// 异步数据加载器
	protected class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0]);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				result = null;
			}
			if (!Net_stop) {
				Response(result);
			}
		}
	}

	/**
	 * Subclasses set these before sending and read them back in their Response override. For
	 * example, the bind flow writes the credentials into userInfo only after a successful reply.
	 */
	protected String QuickUserName;
	protected String QuickUserPwb;
	protected String RandomDeviceId;
	protected String DefineUrl;
	protected boolean Net_stop = false;

	public void setNetStop(boolean stop) {
		Net_stop = stop;
	}

	public Brasaria_Account_Net(Context context, Account_Net_callback callback) {
		mCallback = callback;
		mContext = context;
		// Unlike Brasaria_Account_BaseNet, a null netInitData is tolerated here. Url itself stays
		// null until a subclass assigns it.
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			DefineUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		}
	}

	protected boolean IsUrl() {
		if ((Url == null) || "".equals(Url)) {
			// DefineUrl is refreshed on failure, but the check is on Url, so callers must assign
			// Url before calling this.
			if (Brasaria_Entry_Model.getInstance().netInitData != null) {
				DefineUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
			}
			if (mCallback != null) {
				mCallback.Fail(Brasaria_ErrorCode.SDK_Error_Url, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_usercenterurl_error", "string")));
			}
			return false;
		}
		return true;
	}

	protected boolean Response(String data) {
		Logs.i("info", "Response 1");
		// 判断是否有数据
		JSONObject res = null;
		final String status;
		String errorCode = null;
		if (data != null && data.length() > 0) {
			JSONObject jsondata;
			try {
				res = new JSONObject(data);
				// A missing errorDesc, status or errorCode throws JSONException, which is reported
				// as ACCOUNT_DataError.
				message = res.getString("errorDesc");
				status = res.getString("status");
				errorCode = res.getString("errorCode");
				// Example: {"status":"1","data":{...}} continues to the limit check.
				// {"status":"2","errorDesc":"x","errorCode":"E1"} calls Fail(2, "x[E1]"). A
				// non-numeric status makes parseInt throw, and the generic catch reports
				// ACCOUNT_DataError.
				if ("1".equals(status)) {
					jsondata = res.getJSONObject("data");
					if (jsondata.has("limit")) {
						JSONObject Limitdata = jsondata.getJSONObject("limit");
						String islimit = Limitdata.getString("isLimit");
						String LimitDes = Limitdata.getString("limitDesc");
						// While the limit dialog is shown, the callback fires only when the user
						// confirms. Returning false keeps overrides from reporting as well.
						if (LimitLogin(islimit, LimitDes)) {
							return false;
						}
					}
				} else {
					if (mCallback != null) {
						mCallback.Fail(Integer.parseInt(status), message + "[" + errorCode + "]");
					}
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
				}
				return false;
			}

			return true;
		} else {
			// Empty data reports ACCOUNT_Error. Both branches end by returning false.
			if (mCallback != null) {
				mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_Error, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
				return false;
			}
		}

		return false;
	}

	/**
	 * Returns true only when isLimit is "1" and the dialog was shown. Any other value, or an
	 * exception while building or showing the dialog, returns false, so Response goes on as a
	 * normal success. Confirming clears Brasaria_Statics.IsExecute and then calls
	 * Fail(Login_Error, LimitDes).
	 */
	private boolean LimitLogin(String islimit, final String LimitDes) {
		try {
			if (!islimit.equals("1")) {
				return false;
			}

			mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"), null, LimitDes, new Brasaria_Tip.OnTipClickListener() {
				@Override
				public void onClickConfirm() {
					mBrasaria_Tip.cancel();
					Brasaria_Statics.IsExecute = false;
					if (mCallback != null) {
						mCallback.Fail(Brasaria_ErrorCode.Login_Error, LimitDes);
					}
				}

				@Override
				public void onClickCancel() {
				}
			});
			mBrasaria_Tip.show();

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private String GetData(String req) {
		// 创建网络请求对象
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			// Unlike the other base class, the cipher text is sent as the whole body with no
			// prefix. Decryption uses the native call without a key argument.
			String body = brasaria_android_SdkJni.EncryptToDESFromKey(req, Brasaria_Statics.SecretKey);
			Logs.i("info", "GetData DecryptByDESFromStringKey  req");
			String res_tem = go_http.Get_HttpString(Url, body, false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
