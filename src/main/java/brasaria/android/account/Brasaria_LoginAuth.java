/*
 * Verifies a hidden third-party login with the server and reports the outcome to an
 * OnCompleteListener. start checks the user URL and builds the request in LoginCheck, then an
 * AsyncTask encrypts and sends it off the main thread in GetData. LoginCheckResult parses the
 * decrypted reply back on the main thread. The context, platform id and listener are static, so
 * each new instance replaces them for any earlier one still running. Every finishing path clears
 * Brasaria_Statics.IsExecute.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 隐形账号登录验证接口.
 */
public class Brasaria_LoginAuth {
	
	private Brasaria_Tip mBrasaria_Tip;
	private ExecuteTask mTask;
	private String reset, message;
	private static Context mContext;
	private static String userPlatformId;
	private static OnCompleteListener mOnCompleteListener;

	public interface OnCompleteListener {

		void onComplete_Success(String SessionId, String data);

		void onComplete_Fail(int code, String message);
	}

	public Brasaria_LoginAuth(Context con, String formId, OnCompleteListener Listener) {
		mContext = con;
		userPlatformId = formId;
		mOnCompleteListener = Listener;
	}

	public void start() {
		// 隐形帐号登录，验证用户实体url
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		// Both pre-flight failures show a toast, report through the listener and clear IsExecute
		// without starting the task.
		if (Brasaria_Statics.IsNull(url)) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.SDK_Error_Url, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		String req = LoginCheck();
		if (Brasaria_Statics.IsNull(req)) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.Login_Verify_Params_Error, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		mTask = new ExecuteTask();
		mTask.execute(url, req);
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; params are the URL and then the request JSON, in the order
			// start passes them.
			return GetData(params[0], params[1]);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task is treated like a missing reply, so the listener still receives the
			// SDK_Error failure.
			if (isCancelled()) {
				result = null;
			}
			LoginCheckResult(result);
		}
	}

	private String GetData(String url, String data) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			// The body is DES-encrypted with the shared key and the reply is decrypted; a null
			// reply or any exception yields null, which LoginCheckResult reports as a failure.
			String body = brasaria_android_SdkJni.EncryptToDESFromKey(data, Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url, body, false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private String LoginCheck() {
		try {
			JSONObject cjson_params = new JSONObject();
			JSONObject cjson_sdkparams = new JSONObject();
			cjson_params.put("service", "palm.platform.ucenter.thirdHiddenLogin");
			cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			cjson_params.put("userPlatformId", getNotNull(userPlatformId));
			// sdkParams
			Iterator<String> iter = Brasaria_Statics.mHashMap_Login.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = Brasaria_Statics.mHashMap_Login.get(key);
				cjson_sdkparams.put(key, val);
			}
			cjson_params.put("sdkParams", cjson_sdkparams);
			cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData
					.getActivateTokenId()));

			Logs.i("info", "LoginCheck  cjson_params");
			return cjson_params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null result here makes start report Login_Verify_Params_Error.
		return null;
	}

	private void LoginCheckResult(String data) {
		Logs.i("info", "LoginCheckResult");
		// The generic failure text is the default message; once the reply parses, errorDesc
		// replaces it, so the catch block shows the server's text if a later step fails.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string"));
		if (Brasaria_Statics.IsNull(data)) {
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.SDK_Error, message);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			String status = json.getString("status");
			reset = json.getString("errorCode");
			message = json.getString("errorDesc");
			// Status "1" means the check passed; any other status shows errorDesc and reports
			// errorCode as the failure code, so "1002" becomes 1002.
			if ("1".equals(status)) {
				JSONObject dataJson = json.getJSONObject("data");
				JSONObject limit = dataJson.getJSONObject("limit");
				final String isLimit = limit.getString("isLimit");
				final String limitDesc = limit.getString("limitDesc");
				// 黑名单是限制状态
				if ("1".equals(isLimit)) {
					// The limit dialog is built on the UI thread, and the failure is reported only
					// when the user confirms, using errorCode and errorDesc from the reply.
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBrasaria_Tip = new Brasaria_Tip(mContext, true,
									Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"), null,
									limitDesc, new Brasaria_Tip.OnTipClickListener() {
										@Override
										public void onClickConfirm() {
											mBrasaria_Tip.cancel();
											Brasaria_Statics.IsExecute = false;
											mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
										}

										@Override
										public void onClickCancel() {
										}
									});
							mBrasaria_Tip.show();
						}
					});
				} else {
					// For an unrestricted user, the reply fills the shared user info and the user
					// is marked as not a Brasaria account. The stored login type then picks which
					// statistics event is sent.
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(json);
					Brasaria_Entry_Model.getInstance().userInfo.setUserIsBrasariaUser(Brasaria_UserInfo.USER_Flag_ISBrasariaUser_No);
					String logintype = Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
					if ("thirdHiddenRegister".equals(logintype)) {
						// 发送注册数据到统计后台
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					} else if ("thirdHiddenLogin".equals(logintype)) {
						// 发送登录数据到统计后台
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
					// userName is blanked in the data handed to the listener, which also receives
					// the current session id.
					dataJson.put("userName", "");
					mOnCompleteListener
							.onComplete_Success(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
									dataJson.toString());
				}
			} else {
				Brasaria_Toast.makeText_ex(message, Toast.LENGTH_SHORT);
				mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
			}
		} catch (Exception e) {
			// A missing field or a non-numeric errorCode lands here and is reported as
			// Login_Verify.
			e.printStackTrace();
			Logs.i("info", "LoginCheckResult, e == " + e);
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(Brasaria_ErrorCode.Login_Verify, message);
		}
		// Reached on every path except the empty-reply return, including while a limit dialog is
		// still open.
		Brasaria_Statics.IsExecute = false;
	}

	/**
	 * Maps null to an empty string; with a null value, JSONObject.put would leave the
	 * userPlatformId key out.
	 */
	private String getNotNull(String arg) {
		if (arg == null)
			arg = "";
		return arg;
	}
}
