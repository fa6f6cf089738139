/*
 * QuerySSID sends interface 0004 with empty options through Brasaria_Charge_GetChargeInfo.Request
 * on a new thread. Only when status is 0 and reset is 21000 does it pass each order in ssidList to
 * Brasaria_Statics.PayInventorySuccess on the activity's UI thread. Any other outcome, including
 * no reply or an exception, ends without a callback.
 */
package brasaria.android.pay;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * 单机游戏补单：向计费服务器(0004)查询当前用户未发货的订单，逐个回调 PayInventorySuccess(ssid, pbid)
 */
public class Brasaria_SSID_Info {

	public Brasaria_SSID_Info() {
	}

	public void QuerySSID(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = Brasaria_Charge_GetChargeInfo.Request("0004", new JSONObject());
					if (reply == null) {
						return;
					}
					JSONObject common = reply.getJSONObject("common");
					if (common.getInt("status") != 0 || common.getInt("reset") != 21000) {
						return;
					}
					final JSONArray list = reply.getJSONObject("options").getJSONArray("ssidList");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < list.length(); i++) {
								JSONObject order = list.optJSONObject(i);
								// A missing ssid or pbid field is passed as "".
								Brasaria_Statics.PayInventorySuccess(order.optString("ssid"), order.optString("pbid"));
							}
						}
					});
				} catch (Exception e) {
					Logs.e("info", "QuerySSID e = " + e);
				}
			}
		}).start();
	}
}
