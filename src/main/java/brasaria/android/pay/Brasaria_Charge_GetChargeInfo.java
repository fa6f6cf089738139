/*
 * Builds billing requests for charge info (0001) and gift exchange (0002), and Request is also
 * called directly for other interface ids. Each public call fills an options object and hands it
 * to start. start notifies the listener, sends the request on a new thread and posts exactly one
 * result back to the UI thread. Request adds user, session, server and role fields from
 * Brasaria_Entry_Model, wraps them with a common header, DES-encrypts the JSON with the shared key
 * and decrypts the reply.
 */
package brasaria.android.pay;

import android.app.Activity;

import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 向计费服务器取计费信息(0001)、兑换礼包码(0002)
 */
public class Brasaria_Charge_GetChargeInfo {
	private Activity mActivity;

	/**
	 * start is called before the request is sent. GetChargeInfo_Res receives the server's status,
	 * its reset code and the options object, which is never null.
	 */
	public interface GetChargeInfo_Listener {
		public void start();
		public void GetChargeInfo_Res(int status, int code, JSONObject res);
	}

	public Brasaria_Charge_GetChargeInfo(Activity activity) {
		mActivity = activity;
	}

	public void start_getChargeInfo_new(String propId, String propName, String propCount, String chargeCash,
			String currencyType, String extendParams, String gameUrl, String virtualCoinUnit, String virtualCoin,
			GetChargeInfo_Listener listener, String rolelv, String roleviplv) {
		JSONObject options = new JSONObject();
		try {
			// Each value passes through getNotNull before put, because a plain null passed to
			// JSONObject.put would remove the key instead of setting it.
			options.put("propId", Brasaria_Statics.getNotNull(propId));
			options.put("propName", Brasaria_Statics.getNotNull(propName));
			options.put("propCount", Brasaria_Statics.getNotNull(propCount));
			options.put("chargeCash", Brasaria_Statics.getNotNull(chargeCash));
			options.put("currencyType", Brasaria_Statics.getNotNull(currencyType));
			options.put("extendParams", Brasaria_Statics.getNotNull(extendParams));
			options.put("gameUrl", Brasaria_Statics.getNotNull(gameUrl));
			options.put("virtualCoinUnit", Brasaria_Statics.getNotNull(virtualCoinUnit));
			options.put("virtualCoin", Brasaria_Statics.getNotNull(virtualCoin));
			options.put("roleLv", Brasaria_Statics.getNotNull(rolelv));
			options.put("roleVipLv", Brasaria_Statics.getNotNull(roleviplv));
		} catch (Exception e) {
			e.printStackTrace();
		}
		start("0001", options, listener);
	}

	public void start_GiftExchange(GetChargeInfo_Listener listener, String giftCode, String url, String extendParams) {
		JSONObject options = new JSONObject();
		try {
			options.put("giftCode", Brasaria_Statics.getNotNull(giftCode));
			options.put("url", Brasaria_Statics.getNotNull(url));
			options.put("extendParams", Brasaria_Statics.getNotNull(extendParams));
		} catch (Exception e) {
			e.printStackTrace();
		}
		start("0002", options, listener);
	}

	// start() 在主线程，请求在工作线程，结果回到主线程；无回复时给 NetWorkError
	private void start(final String interfaceId, final JSONObject options, final GetChargeInfo_Listener listener) {
		// The start notification is posted before the worker thread exists, and the UI queue runs
		// tasks in order, so start always reaches the listener before the result.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.start();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both values default to NetWorkError, so a null reply or any exception reports a
				// network error. If parsing fails after status has been read, status keeps the
				// server's value and code stays NetWorkError.
				int status = Brasaria_ErrorCode.NetWorkError;
				int code = Brasaria_ErrorCode.NetWorkError;
				JSONObject res = null;
				try {
					JSONObject reply = Request(interfaceId, options);
					if (reply != null) {
						JSONObject common = reply.getJSONObject("common");
						status = common.getInt("status");
						// The result code is read from the field named reset.
						code = common.getInt("reset");
						res = reply.optJSONObject("options");
					}
				} catch (Exception e) {
					Logs.e("info", "GetChargeInfo interfaceId = " + interfaceId + " e = " + e);
				}
				final int fStatus = status, fCode = code;
				// A reply without an options object is given an empty one, so listeners need no
				// null check.
				final JSONObject fRes = res != null ? res : new JSONObject();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.GetChargeInfo_Res(fStatus, fCode, fRes);
					}
				});
			}
		}).start();
	}

	/**
	 * 按 {common:{interfaceId,pCode,netSource}, options} 加密发往计费地址，返回解密后的回复，无回复为 null。
	 * options 补上用户与角色信息。须在工作线程调用。
	 */
	static JSONObject Request(String interfaceId, JSONObject options) throws Exception {
		// Adds the identity fields to the caller's options object in place. userInfo, mGameInfo
		// and netInitData must already be set, or this throws.
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		Brasaria_UserInfo user = model.userInfo;
		GameInfo game = model.mGameInfo;
		options.put("userId", Brasaria_Statics.getNotNull(user.getUserID()));
		options.put("userName", Brasaria_Statics.getNotNull(user.getUserName()));
		options.put("sessionId", Brasaria_Statics.getNotNull(model.netInitData.getSessionId()));
		options.put("serverId", Brasaria_Statics.getNotNull(game.getGameServerId()));
		options.put("serverName", Brasaria_Statics.getNotNull(game.getGameServerName()));
		options.put("roleId", Brasaria_Statics.getNotNull(game.getRoleId()));
		options.put("roleName", Brasaria_Statics.getNotNull(game.getRoleName()));

		JSONObject common = new JSONObject();
		common.put("interfaceId", interfaceId);
		// pCode is built from serviceId, channelId, deviceGroupId and localeId, in that order.
		common.put("pCode", Brasaria_Statics.getNotNull(model.localInitData.serviceId
				+ model.localInitData.channelId + model.localInitData.deviceGroupId
				+ model.localInitData.localeId));
		common.put("netSource", "1");
		JSONObject jsonStr = new JSONObject();
		jsonStr.put("common", common);
		jsonStr.put("options", options);
		Logs.i("info", "billing request == " + jsonStr.toString());

		// The whole JSON is DES-encrypted with SecretKey and sent as the jsonStr field next to dk.
		// Because the body is non-empty, Brasaria_Go_Http sends it as a form POST.
		String param = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(jsonStr.toString(), Brasaria_Statics.SecretKey)
				+ "&dk=" + Brasaria_Statics.SecretDK;
		// The endpoint is the billing URL from network init plus bUrl. Errors come back as a null
		// response rather than an exception.
		String response = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(
				model.netInitData.getBilling_Url() + Brasaria_Statics.bUrl, param, false, true,
				Brasaria_Statics.getHeader(), 0);
		String res = response == null ? null : DK_CreateSecret.DecryptByDESFromStringKey(response, Brasaria_Statics.SecretKey);
		Logs.i("info", "billing response == " + res);
		// Both an empty decrypted reply and no reply at all give null; text that is not JSON
		// throws to the caller.
		return Brasaria_Statics.IsNull(res) ? null : new JSONObject(res);
	}
}
