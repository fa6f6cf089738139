/*
 * Binds the current session to a new username and password through the bindUser service on the
 * user-core URL. After the base checks pass, it stores the credentials, marks the user as a
 * member, and records the bind token and whether phone binding is needed. It then saves the user
 * info and reports Success with the user id and the full reply.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_BindAccount extends Brasaria_Account_Net {

	private static final String LOGINFLAG_Service_BingAccount = "palm.platform.ucenter.bindUser";

	public Brasaria_Account_Net_BindAccount(Context context, Account_Net_callback callback) {
		super(context, callback);
	}

	/**
	 * 向服务器发送绑定账号的请求
	 * 
	 * @param username
	 *            新用户名
	 * @param userpwd
	 *            新密码
	 */
	public void BindAccount(String username, String userpwd) {
		// Reassigned on every call so IsUrl checks the core URL rather than a stale value.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUserCore_url();
		QuickUserName = username;
		QuickUserPwb = userpwd;

		if (!IsUrl()) {
			return;
		}

		if (username == null || username.length() <= 0 || userpwd == null || userpwd.length() <= 0) {
			// This path calls mCallback without a null check, so callers must supply a callback.
			mCallback.Fail(Brasaria_ErrorCode.BingUser_ErrorData, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));
			return;
		}

		// Used as the Fail text if parsing the reply fails below.
		message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");

		// 绑定网络传输参数
		JSONObject req = new JSONObject();
		try {
			req.put("service", LOGINFLAG_Service_BingAccount);
			req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			req.put("newUserName", username);
			req.put("newUserPwd", userpwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mTask = new ExecuteTask();
		mTask.execute(req.toString());
	}

	@Override
	protected boolean Response(String data) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		boolean DataHandle = super.Response(data);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		// False means the base already handled the outcome, either with Fail or with the limit
		// dialog. Returning true ends handling there.
		if (!DataHandle) {
			return true;
		} else {
			JSONObject res = null;
			JSONObject jsondata;
			try {
				res = new JSONObject(data);
				jsondata = res.getJSONObject("data");
				// bindPhone is read before any field is set. bindTokenId and isNeedBindPhone are
				// read after name, password and type are set, so a missing one leaves those set in
				// memory but unsaved and reports ACCOUNT_DataError.
				JSONObject bindPhone = jsondata.getJSONObject("bindPhone");
				Brasaria_Entry_Model.getInstance().userInfo.setUserName(QuickUserName);
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(QuickUserPwb);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
				Brasaria_Entry_Model.getInstance().userInfo.setUserToken(bindPhone.getString("bindTokenId"));
				Brasaria_Entry_Model.getInstance().userInfo.setBindPhoneisNeed(Integer.parseInt(jsondata.getString("isNeedBindPhone")));
				// 保存用户信息
				Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);

				mCallback.Success(Brasaria_Entry_Model.getInstance().userInfo.getUserID(), res);
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
			}

			return true;
		}
	}

}
