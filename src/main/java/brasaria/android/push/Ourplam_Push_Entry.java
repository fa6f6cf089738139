/*
 * Singleton entry point the host calls for push: Brasaria_Init and each lifecycle or intent
 * callback forward to Brasaria_Push_Channels_Manage, and Brasaria_GetPushToken builds a token from
 * the configured opid and the device unique id. getInstance must run first because it stores the
 * Activity that Brasaria_Init and the token lookup use, and each call replaces that stored
 * Activity with the one passed in.
 */
package brasaria.android.push;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.pay.Brasaria_Statics;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

public class Ourplam_Push_Entry {

	/**
	 * Static, so every caller shares the most recently passed Activity.
	 */
	private static Activity mActivity;
	protected final static String Log_Tag = "our_push";
	protected final static String Log_MSG = "Ourplam_Push_Entry >> ";
	private static Ourplam_Push_Entry mBrasaria_Entry;
	private Brasaria_PushCallBack mCallbasck;
	private Brasaria_Account_GetDeviceUniqueId mBrasaria_Account_GetDeviceUniqueId;
	
	public static Ourplam_Push_Entry getInstance(Activity act) {
		// Set before the null check, so even calls that reuse the existing instance switch the
		// Activity.
		mActivity = act;
		// Double-checked locking creates the single instance at most once, even under concurrent
		// first calls.
		if(mBrasaria_Entry == null){ 
			synchronized (Ourplam_Push_Entry.class) {
				if(mBrasaria_Entry == null){
					mBrasaria_Entry = new Ourplam_Push_Entry();
				}
			}
		}
		
		return mBrasaria_Entry;
	};
	
	
	public void Brasaria_Init() {
		Logs.i(Log_Tag , Log_MSG + " Brasaria_Init ");
		// Channels are initialised with the stored Activity before the saved push id is deleted.
		Brasaria_Push_Channels_Manage.getInstance().init(mActivity);
		
		Ourplam_Push_Model.getInstance(mActivity).delPushId();		
	};

	public void onCreate(Bundle savedInstanceState) {
		Logs.i(Log_Tag , Log_MSG + " onCreate ");
		Brasaria_Push_Channels_Manage.getInstance().onCreate(savedInstanceState);
	};
		
	public void Destroyed() {
		Logs.i(Log_Tag , Log_MSG + " Destroyed ");
		Brasaria_Push_Channels_Manage.getInstance().Destroyed();
	};
	
	/** Engine onStart */
	public void onStart() {
		Logs.i(Log_Tag , Log_MSG + " onStart ");
		Brasaria_Push_Channels_Manage.getInstance().onStart();		
	};

	/** Engine onResume */
	public void onResume() {
		Logs.i(Log_Tag , Log_MSG + " onResume ");
		Brasaria_Push_Channels_Manage.getInstance().onResume();
	};

	/** Engine onPause */
	public void onPause() {
		Logs.i(Log_Tag , Log_MSG + " onPause ");
		Brasaria_Push_Channels_Manage.getInstance().onPause();
	};

	/** Engine onStop */
	public void onStop() {
		Logs.i(Log_Tag , Log_MSG + " onStop ");
		Brasaria_Push_Channels_Manage.getInstance().onStop();
	};
	
	/** Engine onRestart */
	public void onRestart() {
		Logs.i(Log_Tag , Log_MSG + " onRestart ");
		Brasaria_Push_Channels_Manage.getInstance().onRestart();
	};
	
	public void onConfigurationChanged(Configuration newConfig) { 
		Logs.i(Log_Tag , Log_MSG + " onConfigurationChanged ");
		Brasaria_Push_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
	}
    
	public void onNewIntent(Intent intent) {
		Logs.i(Log_Tag , Log_MSG + " onNewIntent ");
		Brasaria_Push_Channels_Manage.getInstance().onNewIntent(intent);
	};
	
	public void onActivityResultBrasaria(int requestCode, int resultCode, Intent data) { 
		Logs.i(Log_Tag , Log_MSG + " onActivityResultBrasariaPay ");
		Brasaria_Push_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	public void Channel_Spreads(HashMap<String, Object> hashmap) {
		Logs.i(Log_Tag , Log_MSG + " Channel_Spreads ");
		Brasaria_Push_Channels_Manage.getInstance().Channel_Spreads(hashmap);
	};
	
       //获取pushToken
	public  void Brasaria_GetPushToken(Brasaria_PushCallBack callbasck) {
		Logs.i(Log_Tag , Log_MSG + " Brasaria_GetPushToken ");
		// Stored in a field, so a second request before the first answers redirects both results
		// to the newer callback.
		mCallbasck = callbasck;
		
		// A fresh lookup object is created on every request.
		mBrasaria_Account_GetDeviceUniqueId = new Brasaria_Account_GetDeviceUniqueId(mActivity);
		mBrasaria_Account_GetDeviceUniqueId.GetDeviceUniqueId(new Brasaria_Account_GetDeviceUniqueId.Account_GetDeviceUniqueId_Callback() {
			public void GetDeviceUniqueIdFail() {
				// Failure reports an empty string rather than a JSON object.
				mCallbasck.Fail("");
			}
			public void GetDeviceUniqueId(String deviceUniqueId) {
				JSONObject mReJsonObject = new JSONObject();
				String opid = "";
				try {
					opid = Brasaria_Statics.get_cfg_value("opid");
					// The opid prefix and device id are joined, then base64-encoded; opid "12"
					// with id "ab" gives "12ab", encoded as "MTJhYg==".
					String pushtoken_tmp = opid + deviceUniqueId;
					String pushToken_base64 = new String(Base64.encodeBase64(pushtoken_tmp.getBytes()));
					mReJsonObject.put("pushtoken", pushToken_base64);
				} catch (JSONException e) {
					// If the JSON put fails the object stays empty and Success below still
					// receives "{}".
					e.printStackTrace();
				}
				 
				mCallbasck.Success(mReJsonObject.toString());
			}
		}); 
	}
}
