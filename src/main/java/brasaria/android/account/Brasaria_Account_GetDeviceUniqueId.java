/*
 * Supplies a device identifier, reading it from storage through Brasaria_Account_Net_Login_Quick
 * and asking the network to create a random one when none is stored. The constructor wires the
 * network request to mAccount_Net_callback, so results come back through Success or Fail. These
 * then report to whichever callback the last GetDeviceUniqueId call saved. Failures retry on the
 * same instance until the attempt counter reaches RetryNum_MAX.
 */
package brasaria.android.account;

import android.content.Context;

import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_CreateRandomDeviceId;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 获取当前设备唯一标识接口
 */
public class Brasaria_Account_GetDeviceUniqueId {
	private static final String LOG_TAG = "Our_GetDeviceUniqueId >> ";
	private static final int RetryNum_MAX = 3;
	/**
	 * Counts calls to GetDeviceUniqueId(callback) on this instance and is never reset. Trace: the
	 * first call makes it 1, two failures retry to 3, and the third failure reports
	 * GetDeviceUniqueIdFail.
	 */
	private int mRetryNum = 0;
	
	private Account_GetDeviceUniqueId_Callback mCallback;
	private Brasaria_Account_Net_CreateRandomDeviceId mBrasaria_Account_Net_CreateRandomDeviceId;
	
	public interface Account_GetDeviceUniqueId_Callback{
		public void GetDeviceUniqueId(String DeviceUniqueId);
		public void GetDeviceUniqueIdFail();
	}
	
	public Brasaria_Account_GetDeviceUniqueId(Context con){
		Logs.i("info",LOG_TAG + "Brasaria_Account_GetDeviceUniqueId  init");
		// mAccount_Net_callback is a field initializer, so it is already built when the
		// constructor body passes it here.
		mBrasaria_Account_Net_CreateRandomDeviceId = new Brasaria_Account_Net_CreateRandomDeviceId(con,mAccount_Net_callback); 
	}
	
	/**
	 * 获取当前唯一设备标识
	 */
	public void GetDeviceUniqueId(Account_GetDeviceUniqueId_Callback callback){
		mCallback = callback;
		String DeviceId = ReadDeviceUniqueId();
		Logs.i("info",LOG_TAG + "GetDeviceUniqueId  mRetryNum = "+mRetryNum+ " DeviceId = "+DeviceId);
		mRetryNum ++;
		if(Brasaria_Statics.IsNull(DeviceId)){
			// Nothing is delivered here; the result arrives later through mAccount_Net_callback.
			mBrasaria_Account_Net_CreateRandomDeviceId.CreateRandomDeviceId();
		}else{
			if(mCallback != null)
				mCallback.GetDeviceUniqueId(DeviceId);
		}
	}
	
	public String GetDeviceUniqueId(){
		String DeviceId = ReadDeviceUniqueId();
		if(Brasaria_Statics.IsNull(DeviceId)){
			 // Returns null straight away when nothing is stored; the created ID reaches only a
			 // callback saved by an earlier call, if any.
			 GetDeviceUniqueId(mCallback);
		}
		return DeviceId;
	}
	
	/**
	 * 获取成功之后的回调
	 */
	private Brasaria_Account_Net.Account_Net_callback mAccount_Net_callback = new Brasaria_Account_Net.Account_Net_callback(){
		@Override
		public void Success(String token, JSONObject Response) {
			
			String DeviceId = ReadDeviceUniqueId();
			Logs.i("info",LOG_TAG+"AccountNetSuccess  mRetryNum = "+mRetryNum +" DeviceId = "+DeviceId+" token = "+token);
			
			// The stored value wins, and the network token is used only when storage is still
			// empty.
			if(Brasaria_Statics.IsNull(DeviceId))
				DeviceId = token;
			
			if (mCallback != null) {
				mCallback.GetDeviceUniqueId(DeviceId);
			}
		}

		@Override
		public void Fail(int code, String msg) {
			Logs.i("info",LOG_TAG+"AccountNetFail   mRetryNum= "+mRetryNum);
			if(mRetryNum < RetryNum_MAX){
				GetDeviceUniqueId(mCallback);
			}else{
				if (mCallback != null) {
					mCallback.GetDeviceUniqueIdFail();
				}
			}
		}
        
    };
	
	public static String ReadDeviceUniqueId() {
		String DeviceUniqueId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		if(Brasaria_Statics.IsNull(DeviceUniqueId))
			DeviceUniqueId = null;
	    return DeviceUniqueId;
	}
}
