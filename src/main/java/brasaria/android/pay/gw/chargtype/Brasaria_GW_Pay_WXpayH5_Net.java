/*
 * Resolves a WeChat H5 deeplink for an order in two HTTP steps inside an AsyncTask. It first
 * fetches the mweb_url page with the given Referer and the phone's user agent. It then sends the
 * URL-encoded page body and the order id to the billing server's getDeepLink.do and decrypts the
 * reply. A non-empty result goes to the callback's Success, and anything else goes to Fail. Url
 * holds the target of the current step and is overwritten between steps.
 */
package brasaria.android.pay.gw.chargtype;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GW_Pay_WXpayH5_Net {
	protected Pay_WXpayH5_Net_callback mCallback;
	protected Context mContext;

	protected ExecuteTask mTask;
	protected String Url, message;
	
	public interface Pay_WXpayH5_Net_callback {
		public void Success(String data);
		public void Fail(int code, String msg);
	}

	/**
	 * The URL set here is replaced by GetWeichatH5Deeplink before any request is made.
	 */
	public Brasaria_GW_Pay_WXpayH5_Net(Context context, Pay_WXpayH5_Net_callback callback) {
		this.mCallback = callback;
		this.mContext = context;
		// 获取支付的路径
		this.Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
	}

	protected boolean Net_stop = false;
	/**
	 * 停止请求
	 * 
	 * @param stop
	 */
	public void setNetStop(boolean stop) {
		this.Net_stop = stop;
	}

	/**
	 * Reports Charging_Params_Error to the callback itself, so callers only need to return on
	 * false.
	 */
	protected boolean IsUrl() {
		if (Url == null || Url == "") {
			mCallback.Fail(Brasaria_ErrorCode.Charging_Params_Error,
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")));
			return false;
		}
		return true;
	}
	
	/**
	 * 请求微信H5 deeplink
	 */
	public void GetWeichatH5Deeplink(String mweb_url, String orderId, String Referer) {
		Url = mweb_url;
		if (!IsUrl()) {
			return;
		}
		Logs.i("info", "GetWeichatH5Deeplink  Referer = " + Referer);
		mTask = new ExecuteTask();
		// Order matters: doInBackground reads index 0 as orderId and index 1 as Referer.
		mTask.execute(orderId, Referer);
	}	
	
	/**
	 * Both null, for example after a caught exception in GetData, and an empty string become Fail
	 * with PraseData_Error.
	 */
	protected boolean Response(String data) {
		Logs.i("info", "Pay_WXpayH5_Net" + " Response" + "  data = " + data);		
		if (data != null && data.length() > 0) {
			mCallback.Success(data);
			return true;
		} else {
			mCallback.Fail(Brasaria_ErrorCode.PraseData_Error, Brasaria_GetResId.GetString(mContext, "brasaria_tip_prasecharginfoerror"));
			return false;
		}
	}
    
	/**
	 * Runs on the background thread; any exception is caught and yields null, which Response turns
	 * into Fail.
	 */
	private String GetData(String orderId, String Referer) {
		String res = null;
		Brasaria_Go_Http go_http = null;
		try {
			go_http = new Brasaria_Go_Http(mContext);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Content-Type", "text/plain");
			
			String ua = Brasaria_Statics.mMapPhoneInfo.get("p_info_ua");
			if (!Brasaria_Statics.IsNull(ua)) {
				map.put("User-Agent", ua);
			}
			
			map.put("Referer", Referer);
			// 获取第三方有javascript编写的location.href地址
			String param = go_http.Get_HttpString(this.Url, "", false, true, map, 0);
			
			// 拼接 获取deeplink地址
			this.Url =  Brasaria_Entry_Model.getInstance().netInitData
					.getBilling_Url()+ "/palmBilling/weixinH5/getDeepLink.do";
			Logs.i("info", " wechat this.Url = " + this.Url);
			
			JSONObject putwebchath5 = new JSONObject();
			putwebchath5.put("orderId", orderId);
			// The raw page body from the first request travels URL-encoded as "param"; if that
			// body is null, encode throws and the method returns null.
			putwebchath5.put("param", URLEncoder.encode(param, "UTF-8"));
			
			String response = go_http.Get_HttpString(this.Url, putwebchath5.toString(), false, true,Brasaria_Statics.getHeader(), 0);
			if (response != null) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	protected class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
	    protected String doInBackground(String... params) {
			return GetData(params[0], params[1]);
	    }
		
		@Override  
        protected void onCancelled() {  
			super.onCancelled();
        }
		
		@Override  
        protected void onPostExecute(String result) {
			if(isCancelled()){
				result = null;
			}
			// While Net_stop is set, a finished task calls neither Success nor Fail.
			if (!Net_stop) {
				Response(result);
			}
        }
	}
}
