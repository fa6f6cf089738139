/*
 * Entry point for the customer-service question page. It builds the question URL from the shared
 * network init data, then either opens that URL in a web view on the UI thread or asks the network
 * layer whether a submitted question has a new reply. The reply check turns the server answer into
 * a code of 0, 1 or 2 for the caller's listener. The listener is kept in a static field, so only
 * the latest one is notified.
 */
package brasaria.android.opservice;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Entry {
	
	private static 	Brasaria_OpService_Entry  mBrasaria_Service_Entry = null;
	private static final String TAG = "info";
	private static BrasariaOpServiceCallBack mOpServiceCallBack;
	public Brasaria_OpService_WebviewNew mNewWebView;
	private Brasaria_OpService_Entry(){
		
	}
	
	public static Brasaria_OpService_Entry getInstance(){
		if (mBrasaria_Service_Entry == null) {
			mBrasaria_Service_Entry = new Brasaria_OpService_Entry();
		}
		return mBrasaria_Service_Entry;
	}
	
	/**
	 * setInitUrl runs on the calling thread before the Runnable is posted, so the web view opens
	 * the URL just computed; each call replaces mNewWebView.
	 */
	public void EnterServiceQuestion(){	 
		setInitUrl();//设置url
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mNewWebView = new Brasaria_OpService_WebviewNew(Brasaria_Entry_Model.mActivity);
				mNewWebView.show_webview(initUrl);
			}
		});
	}
	
	public void serviceActivityResult(int requestCode, int resultCode, Intent data){
		
	}

	/**
	 * 调用此函数获取提交问题是否需要回复
	 * @param opServiceListener 回调接口
	 */
	public  void GetNewReplyInfo(BrasariaOpServiceCallBack  opServiceListener ){
		mOpServiceCallBack = opServiceListener;
		// This must run before the network call, because Brasaria_OpService_Net reads the URL back
		// through getInitUrl.
		setInitUrl();//设置url
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).getNewReplyInfo(new Brasaria_OpServiceCallBack() {
			
			@Override
			public void Brasaria_Success(JSONObject rep) {
				try {
					// Status "0" gives 0 and any other value gives 1; a missing myStatus throws
					// into the catch and gives 2, the same code as a network failure.
					String myStatus = rep.getString("myStatus");
					if (myStatus.equals("0")) {
						mOpServiceCallBack.Brasaria_OpServiceResult(0); //代表没有新的恢复
					}else {
						mOpServiceCallBack.Brasaria_OpServiceResult(1);
					}
				} catch (Exception e) {
					mOpServiceCallBack.Brasaria_OpServiceResult(2);
				}								
			}
			
			@Override
			public void Brasaria_Fail(JSONObject rep) {
				mOpServiceCallBack.Brasaria_OpServiceResult(2); //2 代表网络断开链接
				
			}
		});
	} 
	
	
	/**
	 * 返回Url
	 * @return
	 */
	public String getInitUrl() {
		return initUrl;
	}
	private  String initUrl; 
	
	private void setInitUrl(){
		String gscUrl = Brasaria_Entry_Model.getInstance().netInitData
				.getGscFrontUrl();
		// A null or empty front URL leaves initUrl empty and skips reading the question URL.
		if (TextUtils.isEmpty(gscUrl)) {
			initUrl = "";
			return;
		}
		gscUrl = gscUrl.substring("http://".length());
		String gscHost = gscUrl.split("/")[0];
		Logs.i(TAG, "service tempInitUrl =" + gscHost);
		// The host parsed above only goes to the log; initUrl always comes from the account
		// question URL.
		initUrl = Brasaria_Entry_Model.getInstance().netInitData.getAccount_QuestionUrl();
	}
	
	public interface BrasariaOpServiceCallBack {
		public void Brasaria_OpServiceResult(int serviceReply);
	}

}
