/*
 * Logs in with a device id, first creating one through Brasaria_Account_Net_CreateRandomDeviceId
 * when none is supplied, and keeps that id in storage for later sessions. Login_Quick either calls
 * Login_Quick_net directly or passes it the token the helper returns. Login_Quick_net stores the
 * id in RandomDeviceId before sending, so Response can save it once the server reports a new
 * speedy registration. GetUserRandomDeviceId reads the id back, first from the static cache, then
 * from the SD card, then from phone storage, after CheckOldData has removed old ImplicitLogon
 * files.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_Login_Quick extends Brasaria_Account_Net{
	private final static String LOGINFLAG_Service_Login_Quick =  "palm.platform.ucenter.speedyLogin" ;
 	
	/**
	 * Optional; when set, Response gives it the raw reply and skips saving, user info, statistics
	 * and Success.
	 */
	private Login_Quick_Net_callback mLogin_Net_callback ;
	
	public Brasaria_Account_Net_Login_Quick(Context context, Account_Net_callback mCallback) {
		super(context, mCallback);
	}
	
	public void setLogin_Net_callback(Login_Quick_Net_callback callback){
		mLogin_Net_callback = callback ;
	}
	
	public void Login_Quick(String mDeviceId) {
		 // A usable id goes straight to the request; otherwise a new id is created first.
		 if( !Brasaria_Statics.IsNull(mDeviceId)){
			 Login_Quick_net(mDeviceId) ;
		 }else{
			 // The helper's Success token becomes the device id; its Fail is passed on as
			 // ACCOUNT_DataError with the helper's message.
			 Brasaria_Account_Net_CreateRandomDeviceId mCreateDevice = new Brasaria_Account_Net_CreateRandomDeviceId(mContext, new Account_Net_callback() {
				@Override
				public void Success(String token, JSONObject userinfo) {
					Logs.i("info", "Brasaria_Account_Net_CreateRandomDeviceId Success token = "+ token) ;
					Login_Quick_net(token) ;
				}
				@Override
				public void Fail(int code, String message) {
					Logs.i("info", "Brasaria_Account_Net_CreateRandomDeviceId Response msg = " + message.toString()) ;
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
				}
			});
			 mCreateDevice.CreateRandomDeviceId() ;
		 }
	}

	public void Login_Quick_net(String mDeviceId) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		// Set before the IsUrl check so that Response has the id this request used.
		RandomDeviceId = mDeviceId ;
		if(!IsUrl())
			return ;
		
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string")) ;
		JSONObject cjson_params = new JSONObject() ;
		try {
			cjson_params.put("service", LOGINFLAG_Service_Login_Quick) ;
			cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId()) ;
			
			cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId())) ;
			cjson_params.put("deviceId", mDeviceId) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logs.i("info", "Login  cjson_params");

		mTask = new ExecuteTask() ;
		mTask.execute(cjson_params.toString());
	}

	@Override
	protected boolean Response(String msg) {
		boolean DataHandle = super.Response(msg);
		if( !DataHandle )
			return true;
		
		// With a callback set, a new id is not saved and no statistics are sent.
		if(mLogin_Net_callback != null){
			mLogin_Net_callback.Data_Response(msg);
			return true ;
		}
		
		String tokenId = null ;
		try {
			JSONObject json = new JSONObject(msg) ;
			JSONObject jsondata = json.getJSONObject("data");
			String logintype = jsondata.getString("loginType");
			tokenId = jsondata.getString("userId");
			
			// Only a "speedyRegister" reply writes the id; other types leave storage untouched.
			SaveQuickUserToSDcar(logintype, RandomDeviceId) ;
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(json);

			// Exact types are checked first; an unknown type such as "phoneRegister" falls to the
			// suffix check and sends both register and login, while "commonRegister" sends only
			// register.
			if("commonRegister".equals(logintype)){
				Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
			}else if("speedyRegister".equals(logintype)){
				Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
			}else if("speedyLogin".equals(logintype) || "commonLogin".equals(logintype)
					|| "phoneLogin".equals(logintype) || "emailLogin".equals(logintype)){
				Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
			}else {
				if(logintype.endsWith("Register")){
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				}else if(logintype.endsWith("Login")){
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				}
			}
			
			mCallback.Success(tokenId, json);
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString() );
			mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
		}
		return true ;
	}
	
	// stores the device id of a new quick account on the SD card, or on the phone if that fails
	private void SaveQuickUserToSDcar(String type, String deviceId){
		if( "speedyRegister".equals(type) ){
			JSONObject json = new JSONObject() ;
			try {
				json.put("RandomDeviceId", deviceId) ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The stored text is {"RandomDeviceId": id}; phone storage is used only when
			// SaveDataToSD returns false.
			if( !Brasaria_Statics.SaveDataToSD(json.toString().getBytes(), "RandomDeviceId") )
				Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity, json.toString().getBytes(), "RandomDeviceId") ;
		}
	}

	public static String GetUserRandomDeviceId(Context mContext){
		// CheckOldData runs on every call, even when a cached id is returned right after.
		CheckOldData(mContext) ;
		// lookup order: cached id, SD card, phone storage
		if( !Brasaria_Statics.IsNull(Brasaria_Statics.Device_UniqueId) )
			return Brasaria_Statics.Device_UniqueId;
		
		String userdata = null ; 
		byte[] data = Brasaria_Statics.GetDataFromSD("RandomDeviceId") ;
		if(data != null)
			userdata = new String(data) ;
		// Phone storage is read only when the SD card gave no data.
		if(userdata == null){
			byte[] Phonedata = Brasaria_Statics.GetDataFromPhone(mContext, "RandomDeviceId") ;
			if(Phonedata != null)
				userdata = new String(Phonedata) ;
		}
		
		if(userdata != null){
			try {
				JSONObject json = new JSONObject(userdata) ;
				String deviceId = json.getString("RandomDeviceId") ;
				// Cached in the static field so later calls skip the storage reads.
				Brasaria_Statics.Device_UniqueId = deviceId ;
				return deviceId;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null when neither store has data, or when the data is not JSON with a RandomDeviceId
		// string.
		return null;
	}
	
	private static void CheckOldData(Context context){
		Logs.i("info", " CheckOldDataCheckOldData = ");
		// an ImplicitLogon file holding a RandomDeviceId is old data and gets deleted
		String userdata_old = null ; 
		byte[] data_old = Brasaria_Statics.GetDataFromSD("ImplicitLogon") ;
		if(data_old != null)
			userdata_old = new String(data_old) ;
		if(userdata_old == null){
			byte[] Phonedata_old = Brasaria_Statics.GetDataFromPhone(context, "ImplicitLogon") ;
			if(Phonedata_old != null)
				userdata_old = new String(Phonedata_old) ;
		}
		
		if(userdata_old != null){
			try {
				JSONObject json = new JSONObject(userdata_old) ;
				// A file with that key is deleted from both SD and phone, whichever one it was
				// read from; a file without the key stays.
				if(json.has("RandomDeviceId")){
					Brasaria_Statics.DelFileToSD("ImplicitLogon");
					Brasaria_Statics.DelFileToPhone("ImplicitLogon");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public interface Login_Quick_Net_callback {
		public void Data_Response(String msg);
	}
		
}
