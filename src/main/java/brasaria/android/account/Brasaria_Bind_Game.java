/*
 * Sends the current game role to the user center on a background thread. It builds a JSON request
 * for the userRoleInfo service from the session, user id, role, server and a product code,
 * DES-encrypts it with Brasaria_Statics.SecretKey and posts it to the user-core URL. The reply is
 * decrypted only so it can be logged, and no result reaches the caller.
 */
package brasaria.android.account;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Bind_Game {

	public Brasaria_Bind_Game(Context con) {

	}

	public void bindGame() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonstr = new JSONObject();
				try {
					jsonstr.put("service", "palm.platform.ucenter.userRoleInfo");
					jsonstr.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
					jsonstr.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
					jsonstr.put("roleId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
					jsonstr.put("roleName", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
					jsonstr.put("serverId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
					// Starting from a string literal makes the four init values join as text, so
					// service 12, channel 3, group 4 and locale 5 give "12345" rather than a sum.
					String pcode = ("" + Brasaria_Entry_Model.getInstance().localInitData.serviceId + Brasaria_Entry_Model
							.getInstance().localInitData.channelId)
							+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
							+ Brasaria_Entry_Model.getInstance().localInitData.localeId;
					jsonstr.put("pCode", Brasaria_Statics.getNotNull(pcode));
					Logs.i("info", "Brasaria_Bind_Game, jsonstr == " + jsonstr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// A request that cannot be built is abandoned before any network call.
					return;
				}
				String url = Brasaria_Entry_Model.getInstance().netInitData.getUserCore_url();
				// 数据加密
				String body = brasaria_android_SdkJni.EncryptToDESFromKey(jsonstr.toString(),
						Brasaria_Statics.SecretKey);
				Brasaria_Go_Http go = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
				String res_tem = go.Get_HttpString(url, body, false, true, Brasaria_Statics.getHeader(), 0);
				// 数据解密
				String res = "";
				// A null reply is logged as an empty string.
				if (res_tem != null) {
					res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
				}
				Logs.i("info", "Brasaria_Bind_Game, res == " + res);
			}
		}).start();
	}
}
