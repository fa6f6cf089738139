/*
 * Registers an account from a user name and password and handles the reply in the same way as the
 * other account calls. Regist checks the URL and both inputs, sets the registration failure
 * message and starts an ExecuteTask with the request JSON. Response goes on only when the base
 * Response returns true, then reads userId and loginType, fills the shared user info, sends
 * statistics by login type and calls Success. A reply without those fields ends in Fail with
 * ACCOUNT_DataError.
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

public class Brasaria_Account_Net_Regist extends Brasaria_Account_Net{
	private final static String LOGINFLAG_Service_Regist = "palm.platform.ucenter.userNameRegister" ;
	
	public Brasaria_Account_Net_Regist(Context context, Account_Net_callback mCallback) {
		super(context, mCallback);
	}
	
	public void Regist(String userName, String userPwd) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if(!IsUrl())
			return ;
		
		if( (userName == null) || (userName.length() <= 0) ){
			// Empty input fails with the literal code 12 before any request is built.
			mCallback.Fail(12,mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_account_error", "string")));
			return ;
		}
		
		if( (userPwd == null) || (userPwd.length() <= 0) ){
			mCallback.Fail(12,mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_pwd_error", "string")));
			return ;
		}
		
		// Saved for the JSONException branch in Response.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_regist_error", "string")) ;
		JSONObject cjson_params = new JSONObject() ;
		try {
			cjson_params.put("service", LOGINFLAG_Service_Regist) ;
			cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId()) ;
			
			cjson_params.put("userPwd", userPwd) ;
			cjson_params.put("userName", userName) ;
			cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId())) ;
		} catch (JSONException e) {
			// A failed put is only printed; the request is still sent.
			e.printStackTrace();
		}
		
		mTask = new ExecuteTask() ;
		mTask.execute(cjson_params.toString());
	}

	@Override
	protected boolean Response(String msg) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		boolean DataHandle = super.Response(msg);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		// When the base class rejects the reply, no callback is called from here.
		if( !DataHandle )
			return true;
		
		String tokenId = null ;
		try {
			JSONObject json = new JSONObject(msg) ;
			JSONObject jsondata = json.getJSONObject("data");
			String logintype = jsondata.getString("loginType");
			tokenId = jsondata.getString("userId");
			
			// User info is stored before statistics and Success, so Success handlers can read it.
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(json);

			// "speedyRegister" sends register then login, while "commonRegister" sends only
			// register; unlisted types fall back to the suffix checks below.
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
}
