/*
 * Sends a heartbeat request on a background thread and uses the reply to decide whether the
 * floating window offers feedback. run() builds a JSON payload from session, role and user data,
 * encrypts it, and sends it to the URL captured by startHeartbeat(). It then decrypts the reply,
 * writes its show value into BrasariaFloatManager.mFeedBack and calls refresh(). startHeartbeat()
 * starts a thread only while none is held; stopHeartbeat() clears that reference.
 */
package brasaria.android.FloatWin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class BrasariaFloatUtils implements Runnable {

	private int count = 0;
	private Thread mThread = null;
	private String mUrl;

	/**
	 * Any exception, including a null session, game info or user info object, is caught by the
	 * outer handler and only logged.
	 */
	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject();
			json.put("service", "palm.platform.ucenter.heartbeat");
			json.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData
					.getSessionId());
			json.put("roleId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo
							.getRoleId()));
			json.put("roleName", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo
							.getRoleName()));
			json.put("roleLevel", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo
							.getRoleLv()));
			json.put("roleVipLevel", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo
							.getRoleVipLv()));
			json.put("serverId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo
							.getGameServerId()));
			json.put("userId", Brasaria_Statics
					.getNotNull(Brasaria_Entry_Model.getInstance().userInfo
							.getUserID()));
			json.put("heartbeatType", "0");
		
			String data = null;
			if (json.length() > 0) {
				data = json.toString();
				if (Brasaria_Statics.IsNull(data)) {
					Logs.i("info",
							"Brasaria_FLoat run fail, maybe JSONObject tostring is error");
				}
			} else {
				Logs.i("info",
						"Brasaria_FLoat run fail, json length = 0, maybe tokenId is null");
			}

			// The payload is encrypted through the native SdkJni call with
			// Brasaria_Statics.SecretKey, and the reply is decrypted before parsing.
			String body = brasaria_android_SdkJni.EncryptToDESFromKey(data,
					Brasaria_Statics.SecretKey);

			Brasaria_Go_Http go = new Brasaria_Go_Http(
					Brasaria_Entry_Model.mActivity);
			String res_tem = go.Get_HttpString(mUrl, body, false, true,
					Brasaria_Statics.getHeader(),
					0);
			if (res_tem != null) {
				res_tem = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
				JSONObject returnJson = new JSONObject(res_tem);

				try {
					// Each message overwrites show, so the last message decides; an empty array
					// leaves 0 and turns feedback off. A missing data or messages key throws and
					// skips the update.
					int show = 0;
					JSONArray messages = returnJson.getJSONObject("data").getJSONArray("messages");
					for (int i = 0; i < messages.length(); i++) {
			            JSONObject message = messages.getJSONObject(i);
			    
			            show = message.getInt("show");
			    
			        }
					//if show > 0 show feed back, or not 
					if (show>0) {
						// refresh() posts to the UI thread, which builds and shows the window if
						// none exists yet.
						BrasariaFloatManager.getInstance().mFeedBack=true;
						BrasariaFloatManager.getInstance().refresh();
					}else {
						BrasariaFloatManager.getInstance().mFeedBack=false;
						BrasariaFloatManager.getInstance().refresh();
					}
					
				} catch (JSONException e) {

					e.printStackTrace();
					Logs.i("info", "Brasaria_FLoat is error, e = " + e);
				}catch (Exception e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_FLoat is error, e = " + e);
				}

				Logs.i("info", "Brasaria_FLoat returnJson=" + returnJson);
			}

			Logs.i("info", "Brasaria_FLoat count = " + count);

		} catch (Exception e) {
			Logs.i("info", "Brasaria_FLoat is error, e = " + e);
		}

	}

	/**
	 * The URL is read once here, when the thread starts; each started thread runs run() a single
	 * time.
	 */
	public void startHeartbeat() {
		if (null == mThread) {
			try {
				mUrl=Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url();
				mThread = new Thread(this);
				mThread.start();
				Logs.i("info", "Brasaria_FLoat startHeartbeat...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopHeartbeat() {
		Logs.i("info", "Brasaria_FLoat stopHeartbeat...");
		mThread = null;
	}

}
