/*
 * Asks the user-center service for a random device id. On success it saves the id as
 * {"RandomDeviceId": id}, to external storage or, failing that, to phone storage. It then passes
 * the id to Success with null data. Parse failures after the base checks report ACCOUNT_DataError.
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

public class Brasaria_Account_Net_CreateRandomDeviceId extends Brasaria_Account_Net {

	private static final String LOGINFLAG_Service_CreateRandomDeviceId = "palm.platform.ucenter.createRandomDeviceId";
	/**
	 * The subclass's own copy of the callback, set to the same object as the inherited field. The
	 * null checks below read this copy.
	 */
	private Account_Net_callback mCallback;

	public Brasaria_Account_Net_CreateRandomDeviceId(Context context, Account_Net_callback callback) {
		super(context, callback);
		mCallback = callback;
	}

	/**
	 * 向服务器请求生成随机设备ID
	 * 
	 */
	public void CreateRandomDeviceId() {
		// Uses the user URL, not the core URL used for binding.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (!IsUrl()) {
			return;
		}
		message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");

		// 网络传输参数
		JSONObject req = new JSONObject();
		try {
			req.put("service", LOGINFLAG_Service_CreateRandomDeviceId);
			req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mTask = new ExecuteTask();
		mTask.execute(req.toString());
	}

	@Override
	protected boolean Response(String data) {
		boolean DataHandle = super.Response(data);
		if (!DataHandle) {
			return true;
		} else {
			JSONObject res = null;
			JSONObject jsondata;
			try {
				res = new JSONObject(data);
				jsondata = res.getJSONObject("data");
				// Kept in the inherited field, so the id stays readable on this object after the
				// callback.
				RandomDeviceId = jsondata.getString("randomDeviceId");
				SaveQuickUserToSDcar(RandomDeviceId);
				if (mCallback != null) {
					mCallback.Success(RandomDeviceId, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				if (mCallback != null) {
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
				}
			}

			return true;
		}
	}

	/**
	 * SaveDataToPhone runs only when SaveDataToSD returns false. Both store under the name
	 * "RandomDeviceId".
	 */
	private void SaveQuickUserToSDcar(String deviceId) {
		JSONObject json = new JSONObject();
		try {
			json.put("RandomDeviceId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!Brasaria_Statics.SaveDataToSD(json.toString().getBytes(), "RandomDeviceId")) {
			Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity, json.toString().getBytes(), "RandomDeviceId");
		}
	}

}
