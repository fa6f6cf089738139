/*
 * Sends a token check to the user URL with a fixed service code and the given token id.
 * Verification returns early when IsUrl is false and fails with Login_ErrorData for a null or
 * empty token. Otherwise it sets the failure message and starts an ExecuteTask. Response is not
 * overridden, so the base class handles the reply.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_Account_Net_VerificationUser extends Brasaria_Account_Net{

	public Brasaria_Account_Net_VerificationUser(Context context, Account_Net_callback mCallback) {
		super(context, mCallback);
	}
	
	public void Verification(String tokenid) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if(!IsUrl())
			return ;

		// Only a non-empty token continues; the failure text reused here is the account error
		// message.
		if( (tokenid != null) && (tokenid.length() > 0) ){
			
		}else{
			mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_account_error", "string")));
			return ;
		}
		
		if( (tokenid != null) && (tokenid.length() > 0) ){
			
		}else{
			mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_pwd_error", "string")));
			return ;
		}
		
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_regist_error", "string")) ;
		JSONObject cjson_params = new JSONObject() ;
		try {
			cjson_params.put("service", "0002") ;
			cjson_params.put("tokenId", tokenid) ;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mTask = new ExecuteTask() ;
		mTask.execute(cjson_params.toString());
	}

}
