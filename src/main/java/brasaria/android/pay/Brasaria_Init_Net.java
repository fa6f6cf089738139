/*
 * Runs the network initialization request on an AsyncTask. It tries each configured init URL in
 * order and decrypts the first non-null reply with the native helper. The result is parsed into
 * the model, and on the main thread the code runs the native app-info analysis and reports success
 * or failure together with the task flag.
 */
package brasaria.android.pay;

import android.os.AsyncTask;

import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * 初始化 获取网络初始化信息
 */
public class Brasaria_Init_Net{
	public interface Init_Net_callback{
		public void InitSuccess(int flag);
		public void InitFail(int flag);
	}
	
	private Init_Net_callback mCallback;
	/**
	 * Echoed back to the callback so one instance can serve the init, login and user-info tasks.
	 */
	private int mFlag = INIT_NET_INIT;
	//任务
	public static int INIT_NET_INIT = 0;
	public static int INIT_NET_LOGIN = 1;
	public static int INIT_NET_LOGIN_USERINFO = 2;
	
	public Brasaria_Init_Net(Init_Net_callback callback){
		mCallback = callback;
	}	
	
	private ExecuteTask mTask;
	public boolean bStart = false;

	public void start(int flag) {
		// A call made while a run is active returns without any callback.
		if (bStart)
			return;
		// Without init URLs, failure is reported at once and no task starts.
		if(Brasaria_Entry_Model.getInstance().localInitData.initUrl == null){
			mCallback.InitFail(flag);
			return;
		}
		bStart = true;
		mFlag = flag;
		mTask = new ExecuteTask();
		mTask.execute("");
	}
	
	/**
	 * Changes the flag a running task will report, since onPostExecute reads mFlag when it
	 * finishes.
	 */
	public void setflag(int flag) {
		mFlag = flag;
	}

	public boolean getStart_Stype() {
		return bStart;
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			//1.获取发送信息
			String reqparams = Brasaria_Entry_Model.getInstance().getRequestParams(Brasaria_Entry_Model.METHODS.INIT, null);
			//2.网络请求
			String response = GetData(reqparams, "");
			//3.解析返回
			return Response(response);
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()){
				mCallback.InitFail(mFlag);
			}
			if ("success".equals(result)) {
				//解析app_info数据
				brasaria_android_SdkJni.AnalysisAppinfo(Brasaria_Entry_Model.getInstance().netInitData.getAnalysisAppinfoRes());
				mCallback.InitSuccess(mFlag);
			}else{
				mCallback.InitFail(mFlag);
			}
			// Cleared only after the callback, so start calls made from inside the callback are
			// still ignored.
			bStart = false;
		}
	}

	// 依次尝试各初始化地址，直到有返回为止
	private String GetData(String req, String Url) {
		String response = null;
		// An empty URL array leaves response null, which Response turns into "fail"; the 300 ms
		// pause also follows the last failed URL.
		int len = Brasaria_Entry_Model.getInstance().localInitData.initUrl.length;
		for (int i = 0; i < len; i++){
			response =
					new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(Brasaria_Entry_Model.getInstance().localInitData.initUrl[i], req, false, true,
							Brasaria_Statics.getHeader(),0);
			if (response != null){
				break;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * Returns only "success" or "fail", the strings onPostExecute compares against.
	 */
	private String Response(String response) {
		// 解析返回数据
		if (response != null && response.length() > 0) {
			
			//解密
			String decode =  brasaria_android_SdkJni.DecryptByDESFromKey(response);
			
			if (!Brasaria_Entry_Model.getInstance().parseNetInitData(decode))
				return "fail";
			return "success";
		} 
		else {
			return "fail";
		}
	}
}
