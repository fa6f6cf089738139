/*
 * Runs a WeChat H5 payment from the channel JSON. If the JSON already has a deeplink, the code
 * opens it directly; otherwise the network helper first resolves one from mweb_url and Referer,
 * and the deeplink is then launched with request code 21000. When that activity returns, a
 * background thread waits three seconds and asks the billing server, with a DES-encrypted request,
 * whether the order was paid. Each outcome reaches the Handler as a message code: 0 launches the
 * deeplink, 1 reports success, 2 reports failure and 3 offers a retry prompt. The isActivityResult
 * flag is cleared on every failure path, so a returning activity result starts a query only for a
 * still-pending payment.
 */
package brasaria.android.pay.gw.chargtype;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_GW_Pay_WXpayH5 {
	private Brasaria_GW_Pay_WXpayH5_Net mBrasaria_GW_Pay_WXpayH5_Net;
	/**
	 * Static, so every instance shares the dialog from the latest Pay call; closeDialog relies on
	 * Pay having set it.
	 */
	public static Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog;
	/**
	 * onActivityResultBrasariaPay starts a status query only while this is true.
	 */
	private Boolean isActivityResult = true;
	/**
	 * Set either from the channel data key "deeplink" or from the resolver reply key "deepLink";
	 * payWechat reads it.
	 */
	private String deeplink;
	/**
	 * Per-payment state is reset first so a previous attempt's deeplink or cleared flag cannot
	 * carry over. The dialog is closed on every path, even after an async resolve has started,
	 * because that result arrives later through the callback.
	 */
	public void Pay(JSONObject data,Brasaria_GW_ShowDialog show) {
		Brasaria_GW_Pay_WXpayH5.mBrasaria_GW_ShowDialog = show;
		Brasaria_Statics.IsPayWxPay = true;
		isActivityResult = true;
		deeplink = null;
		Logs.i("info", " Brasaria_GW_Pay_WXpayH5 Pay data =  "+ data);
		Brasaria_Entry_Model.getInstance().mChargeInfo.setChannelData(data);
		mBrasaria_GW_Pay_WXpayH5_Net = new Brasaria_GW_Pay_WXpayH5_Net(Brasaria_Entry_Model.mActivity, mPay_WXpayH5_Net_callback);
		try {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData().has("deeplink")) {
				this.deeplink = Brasaria_Entry_Model.getInstance()
						.mChargeInfo.getChannelData().getString(
								"deeplink");
			}
			if (!Brasaria_Statics.IsNull(this.deeplink)) {
				Logs.i("info", " Brasaria_GW_Pay_WXpayH5 Pay data payWechat ");
				payWechat();
			} else {
				// getString throws if "mweb_url" or "Referer" is absent, which lands in the catch
				// below and reports Charging_Error.
				String mweb_url = Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData()
						.getString("mweb_url");
				String Referer = Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData()
						.getString("Referer");
				// Both values are required because the helper fetches mweb_url with Referer as a
				// header.
				if (!Brasaria_Statics.IsNull(mweb_url) && !Brasaria_Statics.IsNull(Referer)) {
					Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString("brasaria_tip_pay_prepareing"),false);
					mBrasaria_GW_Pay_WXpayH5_Net.GetWeichatH5Deeplink(mweb_url,
							Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Referer);
				} else {
					this.isActivityResult = false;
					// Message 2 reports Charging_Fail through the handler.
					mHandler.sendEmptyMessage(2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "Analysis_ChargrInfo, e == " + e);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror"), Toast.LENGTH_SHORT);
			this.isActivityResult = false;
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Error, "", Brasaria_Entry_Model
					.getInstance().mChargeInfo.getPropId());
		}
		closeDialog();
	}
	
	/**
	 * If the reply lacks "deepLink", deeplink stays null and message 0 makes payWechat report
	 * Charging_Params_Error.
	 */
	public Brasaria_GW_Pay_WXpayH5_Net.Pay_WXpayH5_Net_callback mPay_WXpayH5_Net_callback = new Brasaria_GW_Pay_WXpayH5_Net.Pay_WXpayH5_Net_callback() {
		@Override
		public void Success(String data) {
			JSONObject JsonDeepLink;
			try {
				JsonDeepLink = new JSONObject(data);
				  if (JsonDeepLink.has("deepLink")) {
					Brasaria_GW_Pay_WXpayH5.this.deeplink= JsonDeepLink.getString("deepLink");
				  }
				  mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}			  
		}
		@Override
		public void Fail(int code, String msg) {
			// Clearing the flag keeps a later activity result from starting a status query.
			isActivityResult = false;
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Opens the deeplink with ACTION_VIEW; the request code 21000 is what
	 * onActivityResultBrasariaPay matches. If no app can handle the link, startActivity throws and
	 * the payment fails with Charging_Error.
	 */
	private void payWechat() {
        if (!Brasaria_Statics.IsNull(deeplink)) {
            // 微信支付 start
            try {
			    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
			    Brasaria_Entry_Model.mActivity.startActivityForResult(i,
						21000);
            } catch (Exception e) {
				e.printStackTrace();
				Brasaria_Toast.makeText_ex(Brasaria_GetResId.GetString(
				"brasaria_pay_webchath5_wechatdisable"), Toast.LENGTH_SHORT);
				isActivityResult = false;
				Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Error);
			}
			// 微信支付 end
		} else {
			Brasaria_Toast.makeText_ex(Brasaria_GetResId.GetString(
					"brasaria_pay_webchath5_paydatanull"), Toast.LENGTH_SHORT);
			isActivityResult = false;
			Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Params_Error);
		}
	}

	/**
	 * 支付回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or arriving after a failure path cleared the flag, are
		// ignored.
		if (requestCode == 21000 && this.isActivityResult) {
			this.isActivityResult = true;
			Brasaria_Loading.stop_Loading();
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
					"brasaria_pay_webchath5_querying"), false);
			// QuerySSID does blocking HTTP, so it runs on a new thread, and the first query waits
			// three seconds.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Logs.i("info", "PAY wechat  ActivityResult  QuerySSID ");
					QuerySSID(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
				}
			}).start();
		}
	}
	
	/**
	 * Builds {"common":{interfaceId "0003", pCode, netSource "1"},"options":{orderId}},
	 * DES-encrypts it with SecretKey, sends it to the billing URL plus "/webOffical/main.do" and
	 * decrypts the reply. Only status 0, reset 21000 and payCode 1 together give message 1; any
	 * other parsed reply gives 2, while build errors, empty replies or parse errors give 3, which
	 * offers a retry.
	 */
	private void QuerySSID(String ssid) {
		JSONObject jsonStr = new JSONObject(),
				commonObject = new JSONObject(),
				optionsObject = new JSONObject();

		try {
			commonObject.put("interfaceId", "0003");
			// pCode is the four init fields concatenated; for example, "12", "3", "4" and "5" give
			// "12345".
			commonObject.put(
					"pCode",
					Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId
							+ Brasaria_Entry_Model.getInstance().localInitData.channelId
							+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
							+ Brasaria_Entry_Model.getInstance().localInitData.localeId));
			commonObject.put("netSource", "1");
			optionsObject.put("orderId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model
					.getInstance().mChargeInfo.getOrderId()));

			jsonStr.put("common", commonObject);
			jsonStr.put("options", optionsObject);

			Logs.i("msg", "query jsonstr == " + jsonStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
			return;
		}

		try {
			String res = null;
			String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
			// Falls back to the configured "initBillingUrl" when the init data has no billing URL.
			if (url == null) {
				url = Brasaria_Statics.get_cfg_value("initBillingUrl");
			}
			// 创建实例
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			final String queryUrl = url + "/webOffical/main.do";
			final String param = "jsonStr="
					+ (DK_CreateSecret.EncryptByDESFromStringKey(jsonStr.toString(),Brasaria_Statics.SecretKey)) + "&dk=" + Brasaria_Statics.SecretDK;
			String response = go_http.Get_HttpString(queryUrl, param, false, true, Brasaria_Statics.getHeader(),0);
			if (response != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(response,Brasaria_Statics.SecretKey);
				Logs.i("msg", "result == " + res);
			}

			if (res != null && res.length() > 0) {
				JSONObject JsonStr_query = new JSONObject(res);

				// getJSONObject and getInt throw when a key is missing, so such replies end in
				// message 3 rather than 2.
				JSONObject common = JsonStr_query.getJSONObject("common");

				int status = common.getInt("status");
				int reset = common.getInt("reset");

				JSONObject options = JsonStr_query.getJSONObject("options");
				int payCode = options.getInt("payCode");
				if (status == 0 && reset == 21000 && payCode == 1) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Logs.i("info", " Brasaria_GW_Pay_WXpayH5 Pay handleMessage msg.what = " + msg.what);
			switch (msg.what) {
			case 0: // 正常支付
				Logs.i("info", " Brasaria_GW_Pay_WXpayH5 Pay handleMessage  0000 ");
				payWechat();
				break;
			case 1: // 查询成功
				Brasaria_Statics.PaymentSuccess();
				break;
			case 2: // 查询失败
				Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Fail);
				break;
			case 3: // 查询失败
				// The loading view is stopped before the prompt appears. Confirm reruns the same
				// delayed query, which can lead back here, and cancel reports Charging_Fail.
				Brasaria_Loading.stop_Loading();
				// 打开定制的界面，提示用户是否需要进行查询
				Brasaria_Tip tip_query = new Brasaria_Tip(Brasaria_Entry_Model.mActivity,false,Brasaria_GetResId
						.GetString("brasaria_pay_webchath5_query_retry"),null , Brasaria_GetResId.
						GetString("brasaria_pay_webchath5_query"),new Brasaria_Tip.OnTipClickListener() {
					
					@Override
					public void onClickConfirm() {
						Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString("brasaria_pay_webchath5_querying"), false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								QuerySSID(Brasaria_Entry_Model.getInstance().mChargeInfo
										.getOrderId());
							}
						}).start();
					}
					
					@Override
					public void onClickCancel() {
						Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Fail);
					}
				});
				tip_query.show();
				break;
			}
		}
	};
	
	/**
	 * 关闭对话框
	 */
	public void closeDialog() {
		mBrasaria_GW_ShowDialog.closeDialog();
	}
}
