/*
 * Shows a full-screen translucent web dialog and, once a page is shown, registers named JavaScript
 * bridge handlers that let the page read and change the accounts saved on the device. The page
 * sends each call as a JSON string. Most handlers compare its "userId" with the signed-in user
 * held by Brasaria_Entry_Model, change fields, persist with Brasaria_UserInfo.save and answer
 * "true". The device-id and login handlers start network classes instead and answer later, from
 * their callbacks, with JSON built here. JSpraseToBaseInfo is the shared converter from a saved
 * account to the JSON shape the page reads back.
 */
package brasaria.android.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_CreateRandomDeviceId;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

/**
 * 描述：WebView界面
 * 
 */
@SuppressLint("NewApi") public class Brasaria_Account_Webview extends Brasaria_Webview_Base{
	/**
	 * Last device id the fast-login handler produced: the stored one, or the token from a newly
	 * created one. It starts as an empty string and is overwritten on every such page call, even
	 * with an empty value.
	 */
	public String UserRandomDeviceId=""; 
	/**
	 * Replaced on every invokeSdkUserLogin call, so this and the next field only ever hold the
	 * network objects of the latest login request.
	 */
	private Brasaria_Account_Net_Login mBrasaria_Account_Net_Login;
	private Brasaria_Account_Net_Login_Quick mBrasaria_Account_Net_Quick;
    /**
     * Uses the platform's translucent, full-screen, no-title theme, the same theme the
     * close-callback constructor below passes to the base class.
     */
    public Brasaria_Account_Webview(Context context) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }
    public Brasaria_Account_Webview(Context context, int theme) {
		super(context, theme);
	}
    public Brasaria_Account_Webview(Context context,
                                   Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback Callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, Callback);
    }
	@Override
	public void show_webview(String url) {
        // The base call runs first; every handler below is then registered on mWebView under a
        // fixed name the page must call by, and none of the registrations depends on another's
        // order.
        super.show_webview(url);
		Logs.i("info", "show_webview url = "+url+"==========================================================");
		invokeSdkGetFastLoginDeviceId();
		invokeSdkGetLoginedUsers();
		invokeSdkDelUser();
		invokeSdkUserModifyNickNameNotify();
		invokeSdkUserModifyPasswordNotify();
		invokeSdkUserBindNotify();
		invokeSdkUserUpgradeNotify();
		invokeSdkUserLogin();
		invokeSdkUserUnBindNotify();
		invokeSdkRegisterNotify();
		invokeSdkUnreadMessageStatus();

    }
	/**
	 * Expects JSON with "messageType" and a numeric "status". A status above zero sets the float
	 * manager's feedback flag and zero or below clears it; either way the manager is refreshed.
	 * For example {"messageType":"x","status":3} sets the flag and answers "true".
	 */
	private void invokeSdkUnreadMessageStatus() {
		Logs.i("info", " invokeSdkUnreadMessageStatus");
		mWebView.registerHandler("invokeSdkUnreadMessageStatus", new BridgeHandler() {
			@Override
			public void handler(String data,CallBackFunction callback) {
				Logs.i("info", " invokeSdkUnreadMessageStatus  start data = "+" "+data);
				try {
					JSONObject messages = new JSONObject(data);
					// getString throws when "messageType" is absent, so such a payload lands in
					// the catch and answers "false" even if "status" is valid.
					messages.getString("messageType");
					int status= messages.getInt("status");
					if(status>0){
						BrasariaFloatManager.getInstance().mFeedBack = true;
						BrasariaFloatManager.getInstance().refresh();
					}else{
						BrasariaFloatManager.getInstance().mFeedBack = false;
						BrasariaFloatManager.getInstance().refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including non-JSON data or a missing key, answers "false"; the
					// return keeps the "true" reply below from also being sent.
					callback.onCallBack("false");
					return;
				}
				callback.onCallBack("true");
			}});
	}
	/**
	 * Applies an account upgrade the page reports. If "userId" is the signed-in user, the
	 * in-memory user is changed; otherwise the saved record with that id is loaded and changed. In
	 * both branches only keys that are present are copied, the type is forced to member, and the
	 * record is saved. The page always gets "true", even when the JSON fails to parse.
	 */
	public void invokeSdkUserUpgradeNotify() {
		mWebView.registerHandler("invokeSdkUserUpgradeNotify", new BridgeHandler() {
			@Override
            public void handler(String data,CallBackFunction callback) {
				Logs.i("info", " invokeSdkUserUpgradeNotify  start ,uid = "+Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				try {
					JSONObject userinfo = new JSONObject(data);
					Logs.i("info", " invokeSdkUserUpgradeNotify  ,uid = "+userinfo.getString("userId"));
					// The null check on the current id keeps equals from throwing; a missing
					// "userId" throws JSONException instead and skips every update.
					if (Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null&&Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))) {
						if (userinfo.has("userName")) {
							Brasaria_Entry_Model.getInstance().userInfo.setUserName(userinfo.getString("userName"));
						}
						if (userinfo.has("password")) {
							// A "password" key holding an empty value leaves the stored password
							// unchanged.
							if (!Brasaria_Statics.IsNull(userinfo.getString("password"))) {
								Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(userinfo.getString("password"));
							}
						}
						if (userinfo.has("loginType")) {
							Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(userinfo.getString("loginType"));
						}
						if (userinfo.has("originalUserType")) {
							Brasaria_Entry_Model.getInstance().userInfo.setOriginalUserType(userinfo.getString("originalUserType"));
						}
						if (userinfo.has("currentUserType")) {
							Brasaria_Entry_Model.getInstance().userInfo.setCurrentUserType(userinfo.getString("currentUserType"));
						}
						// The account becomes a member whatever type values the page sent.
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}else {
						String uid= userinfo.getString("userId");
						Logs.i("info", " invokeSdkUserUpgradeNotify  ,uid = "+uid);
						if (uid!=null) {
							Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, uid);
							// No saved record for that id means nothing changes, yet the reply is
							// still "true".
							if (mUserInfo!=null) {
								if (userinfo.has("userName")) {
									mUserInfo.setUserName(userinfo.getString("userName"));
								}
								if (userinfo.has("password")) {
									if (!Brasaria_Statics.IsNull(userinfo.getString("password"))) {
										mUserInfo.setUserPwd(userinfo.getString("password"));
									}
								}
								if (userinfo.has("loginType")) {
									mUserInfo.setUserloginType(userinfo.getString("loginType"));
								}
								if (userinfo.has("originalUserType")) {
									mUserInfo.setOriginalUserType(userinfo.getString("originalUserType"));
								}
								if (userinfo.has("currentUserType")) {
									mUserInfo.setCurrentUserType(userinfo.getString("currentUserType"));
								}
								mUserInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
								Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, mUserInfo);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack("true");
            }});
	}
	/**
	 * Stores the bound phone and email for the signed-in user only. Both keys are required: if
	 * "bindEmail" is missing, the phone already set on the previous line stays in memory but the
	 * save is skipped. The reply is "true" in every case.
	 */
	public void invokeSdkUserBindNotify() {
		mWebView.registerHandler("invokeSdkUserBindNotify", new BridgeHandler() {
			@Override
            public void handler(String data,CallBackFunction callback) {
				Logs.i("info", " invokeSdkUserBindNotify  start ");
				try {
					JSONObject userinfo = new JSONObject(data);
					if (Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null&&Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserPhone(userinfo.getString("bindPhone"));
						Brasaria_Entry_Model.getInstance().userInfo.setUserEmail(userinfo.getString("bindEmail"));
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				callback.onCallBack("true");
            }});
	}
    /**
     * Replaces the signed-in user's password when the ids match; unlike the upgrade handler, an
     * empty value is stored as given. Other users' records are not touched.
     */
    public void invokeSdkUserModifyPasswordNotify() {
		mWebView.registerHandler("invokeSdkUserModifyPasswordNotify", new BridgeHandler() {
			@Override
			public void handler(String data,CallBackFunction callback) {
				try {
					JSONObject userinfo = new JSONObject(data);
					if (Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null&&Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(userinfo.getString("password"));
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack("true");
			}});
	}
    /**
     * Same id-match rule as the password handler, applied to "nickName"; a mismatch or parse error
     * changes nothing and still answers "true".
     */
    public void invokeSdkUserModifyNickNameNotify() {
    	Logs.i("info", " invokeSdkUserModifyNickNameNotify start");
		mWebView.registerHandler("invokeSdkUserModifyNickNameNotify", new BridgeHandler() {
			@Override
            public void handler(String data,CallBackFunction callback) {
				try {
					JSONObject userinfo = new JSONObject(data);
					if (Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null&&Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserNick(userinfo.getString("nickName"));
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info", " invokeSdkUserModifyNickNameNotify end  onCallBack");
				callback.onCallBack("true");
            }});
	}
	/**
	 * Ignores the incoming data and answers with a JSON array of saved accounts, each converted by
	 * JSpraseToBaseInfo; with no saved accounts the reply is "[]".
	 */
	public void invokeSdkGetLoginedUsers() {
		mWebView.registerHandler("invokeSdkGetLoginedUsers", new BridgeHandler() {
			@Override
            public void handler(String data,CallBackFunction callback) {
				List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(Brasaria_Entry_Model.mActivity, false, false);
				JSONArray userlist = new JSONArray();
				for (Brasaria_UserInfo info : mUserList) {
					userlist.put(JSpraseToBaseInfo(info));
				}
				Logs.i("info", "invokeSdkGetLoginedUsers = "+userlist.toString());
				callback.onCallBack(userlist.toString());
           }});
	}
	 /**
	  * Answers {"deviceId": ...}. When a random device id is already stored it is returned at
	  * once; otherwise a network request creates one, and the reply waits for its callback: the
	  * token on success, or an empty string on failure.
	  */
	 public void invokeSdkGetFastLoginDeviceId() {
	    	Logs.i("info", "invokeSdkGetFastLoginDeviceId registerHandler = ");
			mWebView.registerHandler("invokeSdkGetFastLoginDeviceId", new BridgeHandler() {
				@Override
				public void handler(String data, CallBackFunction callback) {
					Logs.i("info", "invokeSdkGetFastLoginDeviceId url = ");
					final String DeviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
					UserRandomDeviceId = DeviceId;
					if (Brasaria_Statics.IsNull(DeviceId)) {
						// Reached for a null or empty stored id, as judged by
						// Brasaria_Statics.IsNull.
						Brasaria_Account_Net_CreateRandomDeviceId createDevice = new Brasaria_Account_Net_CreateRandomDeviceId(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback() {

							@Override
							public void Success(String token, JSONObject userinfo) {
								JSONObject JsonData = new JSONObject();
								try {
									// Keeps the field in step with the id the page is about to
									// receive.
									UserRandomDeviceId =token;
									JsonData.put("deviceId", token);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								callback.onCallBack(JsonData.toString());
							}

							@Override
							public void Fail(int code, String msg) {
								JSONObject JsonData = new JSONObject();
								try {
									JsonData.put("deviceId", "");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								callback.onCallBack(JsonData.toString());
							}
						});
						// The handler returns here without replying; the callback must come from
						// Success or Fail.
						createDevice.CreateRandomDeviceId();
					}else {
						JSONObject JsonData = new JSONObject();
						try {
							JsonData.put("deviceId", DeviceId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callback.onCallBack(JsonData.toString());
					}

	           }});
		}
	@Override
    public void closeDialog() {
		// Only adds a log line; closing itself is left to the base class.
		Logs.i("info", " Brasaria_Account_Webview  closeDialog ");
		super.closeDialog();
	}
    /**
     * Deletes the saved account whose id is in "userId". Empty data answers "true" without
     * deleting, and a parse failure also answers "true", so the page cannot tell from the reply
     * whether a record was removed.
     */
    public void invokeSdkDelUser() {
		mWebView.registerHandler("invokeSdkDelUser", new BridgeHandler() {
			@Override
            public void handler(String data,CallBackFunction callback) {
				Logs.i("info", " invokeSdkDelUser  arg0=   "+data);
				if (Brasaria_Statics.IsNull(data)) {
					callback.onCallBack("true");
					return;
				}
				try {
					JSONObject userData = new JSONObject(data);
					Logs.i("info", " userData =   "+userData.getString("userId"));
					Brasaria_UserInfo.deleteforid(Brasaria_Entry_Model.mActivity, userData.getString("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", " invokeSdkDelUser  e =   "+e.toString());
				}
				callback.onCallBack("true");
             }});
	}
	/**
	 * Requires "userId" and "unBindType". For the signed-in user it clears the phone for "phone"
	 * or the email for "email"; any other type, or another user, changes nothing. It answers
	 * "true" after a good parse and "false" on a JSON error.
	 */
	private void invokeSdkUserUnBindNotify() {
		mWebView.registerHandler("invokeSdkUserUnBindNotify", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				try {
					JSONObject UnBindNotify = new JSONObject(data);
					String userid =UnBindNotify.getString("userId");
					String unBindType = UnBindNotify.getString("unBindType");
					// userid comes from getString and is compared from this side, so a null
					// current id just fails the match.
					if (userid.equals(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
						if("phone".equals(unBindType)){
							Brasaria_Entry_Model.getInstance().userInfo.setUserPhone("");
							Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.getInstance().userInfo);
						}else if("email".equals(unBindType)){
							Brasaria_Entry_Model.getInstance().userInfo.setUserEmail("");
							Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.getInstance().userInfo);
						}

					}
					callback.onCallBack("true");
				}catch (JSONException e) {
					e.printStackTrace();
					callback.onCallBack("false");
				}
			}
		});
	}
	 /**
	  * Logs in again as a saved account the page names. Tourist accounts use quick login with
	  * their stored device id; other accounts log in with the stored password and either the phone
	  * number or the user name. Replies are {"status":"1","data":""} for empty data, a missing id,
	  * an unknown account or an empty server response; {"status":"0","data":response} for a
	  * response; and on failure status "0" with the error nested under "data".
	  */
	 private void invokeSdkUserLogin() {
		 mWebView.registerHandler("invokeSdkUserLogin", new BridgeHandler() {
			 @Override
             public void handler(String data,CallBackFunction callback) {
				 Logs.i("info", " invokeSdkUserLogin  arg0 =   "+data);
				 if(Brasaria_Statics.IsNull(data)){
					 JSONObject emptyResult = new JSONObject();
					 try {
						 emptyResult.put("status", "1");
						 emptyResult.put("data", "");
						 callback.onCallBack(emptyResult.toString());
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
					 return;
				 }
				 Logs.i("info", " invokeSdkUserLogin  arg0 111=   ");
				 // Stays null when parsing fails, which the IsNull check below turns into the
				 // status "1" reply.
				 String   userid=null;
				 try {
					 JSONObject userData = new JSONObject(data);
					 userid=userData.getString("userId");
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
				 catch (Exception e) {

					 e.printStackTrace();
				 }
				 Logs.i("info", " invokeSdkUserLogin  userid 111=   "+userid);
				 if(Brasaria_Statics.IsNull(userid)){
					 JSONObject emptyResult = new JSONObject();
					 try {
						 emptyResult.put("status", "1");
						 emptyResult.put("data", "");
						 callback.onCallBack(emptyResult.toString());
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
					 return;
				 }
				 Logs.i("info", " invokeSdkUserLogin  mBrasaria_Account_Net_Login 111=   ");
				 // Both network objects are built before the account is looked up, though only one
				 // is used. Their Success callbacks do nothing; the page is answered from Fail
				 // here or from Data_Response below.
				 mBrasaria_Account_Net_Login = new Brasaria_Account_Net_Login(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback() {

					 @Override
					 public void Success(String token, JSONObject userinfo) {
					 }

					 @Override
					 public void Fail(int code, String msg) {
						 Logs.i("info", " invokeSdkUserLogin  mBrasaria_Account_Net_Login Fail code = "+code+" msg = "+msg);
						 JSONObject data = new JSONObject();
						 JSONObject data_fail = new JSONObject();
						 try {
							 // A failure also uses status "0", the same as a real response, so the
							 // page must look inside "data" for errorCode and errorDesc to tell
							 // them apart.
							 data_fail.put("errorCode", code);
							 data_fail.put("errorDesc",msg);
							 data_fail.put("status", "0");
							 data_fail.put("data", new JSONObject());

							 data.put("status", "0");
							 data.put("data", data_fail);
							 callback.onCallBack(data.toString());
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }

					 }
				 });
				 // Mirrors the login object above for the quick-login path, with the same failure
				 // reply shape.
				 mBrasaria_Account_Net_Quick = new Brasaria_Account_Net_Login_Quick(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback() {

					 @Override
					 public void Success(String token, JSONObject userinfo) {
					 }

					 @Override
					 public void Fail(int code, String msg) {
						 Logs.i("info", " invokeSdkUserLogin  mBrasaria_Account_Net_Quick Fail=   ");
						 JSONObject data = new JSONObject();
						 JSONObject data_fail = new JSONObject();
						 try {
							 data_fail.put("errorCode", code);
							 data_fail.put("errorDesc",msg);
							 data_fail.put("status", "0");
							 data_fail.put("data", new JSONObject());

							 data.put("status", "0");
							 data.put("data", data_fail);
							 callback.onCallBack(data.toString());
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }
				 });
				 mBrasaria_Account_Net_Quick.setLogin_Net_callback(new Brasaria_Account_Net_Login_Quick.Login_Quick_Net_callback() {

					 @Override
					 public void Data_Response(String data) {
						 JSONObject dataJson = new JSONObject();
						 try {
							 // An empty server response is reported like a missing account: status
							 // "1" with empty data.
							 if(Brasaria_Statics.IsNull(data)){
								 dataJson.put("status", "1");
								 dataJson.put("data", "");
							 }else {
								 dataJson.put("status", "0");
								 dataJson.put("data",data);
							 }
							 callback.onCallBack(dataJson.toString());
							 Logs.i("info", " invokeSdkUserLogin t_Quick dataJson");
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }
				 });
				 mBrasaria_Account_Net_Login.setLogin_Net_callback(new Brasaria_Account_Net_Login.Login_Net_callback() {
					 @Override
					 public void Data_Response(String data) {
						 JSONObject dataJson = new JSONObject();
						 try {
							 if(Brasaria_Statics.IsNull(data)){
								 dataJson.put("status", "1");
								 dataJson.put("data", "");
							 }else {
								 dataJson.put("status", "0");
								 dataJson.put("data",data);
							 }
							 callback.onCallBack(dataJson.toString());
							 Logs.i("info", " invokeSdkUserLogin dataJson");

						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }
				 });
				 // Looked up only after the callbacks are in place; a null result answers status
				 // "1" before any request is sent.
				 Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, userid);
				 Logs.i("info", " invokeSdkUserLogin mUserInfo  =  "+mUserInfo);
				 if (null==mUserInfo) {
					 JSONObject emptyResult = new JSONObject();
					 try {
						 emptyResult.put("status", "1");
						 emptyResult.put("data", "");
						 callback.onCallBack(emptyResult.toString());
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
					 return;
				 }
				 // The stored user type picks the request: tourist goes to quick login, any other
				 // type to normal login.
				 if (mUserInfo.getUserType()==Brasaria_UserInfo.USER_TYPE_Tourist) {
					 mBrasaria_Account_Net_Quick.Login_Quick(mUserInfo.getUserRandomDeviceId());
				 }else {
					 Logs.i("info", "  mUserInfo = "+mUserInfo);
					 Logs.i("info", "  mUserInfo.getCurrentUserType() = "+mUserInfo.getCurrentUserType());
					 // Only the exact current type "phone" logs in by phone number; any other
					 // value, including null, uses the user name.
					 if ("phone".equals(mUserInfo.getCurrentUserType())) {
						 mBrasaria_Account_Net_Login.Login(mUserInfo.getUserPhone(),mUserInfo.getUserPwd());
					 }else {
						 mBrasaria_Account_Net_Login.Login(mUserInfo.getUserName(),mUserInfo.getUserPwd());
					 }
				 }
			}});
	}
	 /**
	  * Copies the page's account JSON into the signed-in user with praseToBaseInfo_Web, saves it,
	  * then sends a statistics event chosen by the suffix of "loginType": for example
	  * "phoneRegister" sends a register event, "phoneLogin" a login event, and anything else none.
	  * A missing "loginType" throws before any change; the reply is "true" regardless.
	  */
	 private void invokeSdkRegisterNotify() {
		 mWebView.registerHandler("invokeSdkRegisterNotify", new BridgeHandler() {
			 @Override
             public void handler(String data,CallBackFunction callback) {
				 Logs.i("info", " invokeSdkRegisterNotify");
				 try {
					 JSONObject userData = new JSONObject(data);
					 String logintype =	userData.getString("loginType");
					 Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Web(userData);
					 Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					 if (logintype.endsWith("Register")) {
						 Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					 }else if (logintype.endsWith("Login")) {
						 Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					 }
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
				 callback.onCallBack("true");
             }});
	 }
	 /**
	  * Builds the JSON the page reads for one account. Several keys differ from the getter names,
	  * for example userPlatformId comes from getUserID_Other and deviceId from
	  * getUserRandomDeviceId. Only the two user-type fields pass through getNotNull; org.json's
	  * put drops a key whose value is null, so other missing fields are absent rather than null.
	  */
	 public static JSONObject JSpraseToBaseInfo(Brasaria_UserInfo info){
		 JSONObject userInfo = new JSONObject();
		 try {
			 userInfo.put("userId", info.getUserID());
			 userInfo.put("userName", info.getUserName());
			 userInfo.put("userPlatformId", info.getUserID_Other());
			 userInfo.put("palmId", info.getUserPalmId());
			 userInfo.put("nickName", info.getUserNick());
			 userInfo.put("loginType", info.getUserLoginType());
			 userInfo.put("bindPhone", info.getUserPhone());
			 userInfo.put("bindEmail", info.getUserEmail());
			 userInfo.put("bindTokenId", info.getUserToken());
			 userInfo.put("needBindPhone", info.getBindPhoneisNeed());
			 userInfo.put("isLimit", info.getUserIsLimit());
			 userInfo.put("limitDesc", info.getUserLimitDesc());
			 userInfo.put("loginTime", info.getUserLoginTime());
			 userInfo.put("deviceId", info.getUserRandomDeviceId());
			 userInfo.put("returnJson", info.getUserReturnJson());
			 userInfo.put("originalUserType", Brasaria_Statics.getNotNull(info.getOriginalUserType()));
			 userInfo.put("currentUserType", Brasaria_Statics.getNotNull(info.getCurrentUserType()));
			 userInfo.put("identityAuthStatus", info.getUserIdentity());
			 userInfo.put("identityAuthIdNum", info.getUserIdentity_IdNum());
			 userInfo.put("identityAuthRealName", info.getUserIdentity_RealName());
		 } catch (JSONException e) {
			 // On an exception the partly filled object is still returned.
			 e.printStackTrace();
		 }
		 return userInfo;
	 }
}
