/*
 * Sends a login for a user name and password and turns the JSON reply either into a raw hand-off
 * or into a stored user plus statistics events. Login reads the user URL, checks both inputs, sets
 * the fallback failure message and starts an ExecuteTask with the request JSON. Response continues
 * only when the base class Response returns true. If a Login_Net_callback was set, the reply goes
 * to it, and the shared user info, statistics and Success callback are skipped.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_Login extends Brasaria_Account_Net{
	private final static String LOGINFLAG_Service_Login = "palm.platform.ucenter.login" ;
	
	/**
	 * Optional; when set, Response passes the reply here instead of filling the shared user info.
	 */
	private Login_Net_callback mLogin_Net_callback ;
	
	public Brasaria_Account_Net_Login(Context context, Account_Net_callback mCallback) {
		super(context, mCallback);
	}
	
	public void setLogin_Net_callback(Login_Net_callback callback){
		mLogin_Net_callback = callback ;
	}
	
	public void Login(String userName, String userPwd) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		// When IsUrl is false no request is sent, and no callback is called from this method.
		if(!IsUrl())
			return ;
		
		// A null or empty name fails with Login_ErrorData before any request is built; the
		// password check below works the same way.
		if( (userName == null) || (userName.length() <= 0) ){
			mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_account_error", "string")));
			return ;
		}
		
		if( (userPwd == null) || (userPwd.length() <= 0) ){
			mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_pwd_error", "string")));
			return ;
		}
		
		// Kept in the inherited field so the JSONException branch of Response can report it later.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string")) ;
		JSONObject cjson_params = new JSONObject() ;
		try {
			cjson_params.put("service", LOGINFLAG_Service_Login) ;
			cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId()) ;
			
			cjson_params.put("userPwd", userPwd) ;
			cjson_params.put("loginName", userName) ;
			cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId())) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the request holds the password, so only the login name is logged
		Logs.i("info", "Login  loginName = " + userName);
		
		mTask = new ExecuteTask() ;
		mTask.execute(cjson_params.toString());
	}

	@Override
	protected boolean Response(String msg) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		boolean DataHandle = super.Response(msg);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		// When the base class rejects the reply, neither callback is called from here, but true is
		// still returned.
		if( !DataHandle )
			return true;
		
		String tokenId = null ;
		try {
			JSONObject json = new JSONObject(msg) ;
			JSONObject jsondata = json.getJSONObject("data");
			
			// getString throws JSONException when data, loginType or userId is missing, which ends
			// in Fail with the saved message.
			String logintype = jsondata.getString("loginType");
			tokenId = jsondata.getString("userId");
			
			if(mLogin_Net_callback != null){
				Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, tokenId);
				// returnJson is added only when the reply lacks it and a stored user matches the
				// userId.
				if( !json.has("returnJson") && (mUserInfo != null) )
					json.put("returnJson", mUserInfo.getUserReturnJson()) ;
				mLogin_Net_callback.Data_Response( json.toString() );
				return true ;
			}

			
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(json);
			Logs.i("info", " Brasaria_Account_Net_Login Brasaria_Entry_Model.getInstance().userInfo returnJson = " + Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson());
			
			// Matched by suffix, so "speedyRegister" sends a register and a login event,
			// "commonLogin" sends only login, and a type ending in neither sends nothing.
			if(logintype.endsWith("Register")){
				Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
			}else if(logintype.endsWith("Login")){
				Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
			}
			
			// The shared user info is already filled by now, so Success handlers can read it.
			mCallback.Success(tokenId, json);
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString() );
			mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
		}
		return true ;
	}
	
	public interface Login_Net_callback {
		public void Data_Response(String msg);
	}

}
