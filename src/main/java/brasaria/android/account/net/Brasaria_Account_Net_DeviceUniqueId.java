/*
 * Requests the device unique id through the Brasaria_Account_BaseNet path, with an interfaceId in
 * the request. A reply must first pass the base session check. It then succeeds only when status
 * is "0" and reset is "1000"; any other pair reports reset as the error code.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;

public class Brasaria_Account_Net_DeviceUniqueId extends Brasaria_Account_BaseNet {
	protected static final String interfaceId = "0052";

	public Brasaria_Account_Net_DeviceUniqueId(Context context, Account_Net_callback callback) {
		super(context, callback);
	}

	/**
	 * 向服务器请求设备唯一ID
	 * 
	 */
	public void GetDeviceUniqueId() {
		if (!IsUrl()) {
			return;
		}
		message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");

		// 网络传输参数
		JSONObject req = new JSONObject();
		try {
			req.put("interfaceId", interfaceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// net_execute replaces mTask with a new task on each call.
		net_execute(req.toString());
	}

	@Override
	protected boolean Response(String data) {
		// Also stopped inside super.Response, so the loading view is closed before any callback.
		Brasaria_Loading.stop_Loading();

		boolean DataHandle = super.Response(data);
		if (!DataHandle) {
			return true;
		} else {
			JSONObject res = null;
			final String status, reset;
			String deviceUniqueId = null;
			try {
				res = new JSONObject(data);
				message = res.getString("desc");
				status = res.getString("status");
				reset = res.getString("reset");
				// Example: status "0" with reset "1000" calls AccountNetSuccess(deviceUniqueId,
				// res). Status "0" with reset "1003" calls AccountNetFail(1003, desc).
				if ("0".equals(status) && "1000".equals(reset)) {// 获取成功
					deviceUniqueId = res.getString("deviceUniqueId");
					if (mCallback != null) {
						mCallback.AccountNetSuccess(deviceUniqueId, res);
					}
				} else {// 获取失败
					if (mCallback != null) {
						mCallback.AccountNetFail(Integer.parseInt(reset), message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallback != null) {
					// A missing key, including deviceUniqueId, lands here and reports
					// ACCOUNT_Error with an empty message.
					mCallback.AccountNetFail(Brasaria_ErrorCode.ACCOUNT_Error, "");
				}
			}
			return true;
		}

	}

}
