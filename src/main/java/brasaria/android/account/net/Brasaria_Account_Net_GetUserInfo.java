/*
 * Fetches the logged-in user's data by sending the login service with the current session id. It
 * checks the URL and the session id before sending. There is no Response override, so the reply
 * goes through the base envelope checks only.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_GetUserInfo extends Brasaria_Account_Net {
	private static final String LOGINFLAG_Service_Login = "palm.platform.ucenter.login";

	public Brasaria_Account_Net_GetUserInfo(Context context, Account_Net_callback callback) {
		super(context, callback);
	}

	public void GetUserInfo() {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (!IsUrl()) {
			return;
		}
		// A null or empty session id, as judged by Brasaria_Statics.IsNull, reports
		// Login_ErrorData before any request. This path also needs a non-null callback.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getSessionId())) {
			mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_account_error", "string")));
			return;
		}
		// Set to the login-failure text here. The base Response overwrites it with the reply's
		// errorDesc once the reply parses.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string"));

		// 网络传输参数
		JSONObject req = new JSONObject();
		try {
			req.put("service", LOGINFLAG_Service_Login);
			req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("info", "GetUserInfo  cjson_params service = " + LOGINFLAG_Service_Login);
		mTask = new ExecuteTask();
		mTask.execute(req.toString());
	}

}
