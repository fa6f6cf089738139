/*
 * Shows the login web page in a dialog and turns the page's JavaScript bridge calls into SDK login
 * results. After the base class shows the page, show_webview registers two bridge handlers.
 * invokeSdkLoginFinished parses the page's JSON into the shared userInfo, maps its user type and
 * calls Success, which saves the user and reports a normal or a switch login depending on
 * isSwittch. close_LoginWeb closes the dialog without reporting anything. The overridden
 * closeDialog also reports a cancel through Fail, so internal closes use close_LoginWeb to avoid a
 * second result.
 */
package brasaria.android.account.ui;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_LoginWebview extends Brasaria_Account_Webview {

	private String UserToken = null;
	public JSONObject LoginData = null;
	public String Logintype = null;

	/*
	 * 标记是否是切换登陆
	 */
	private Boolean isSwittch = false;

	public Brasaria_Account_LoginWebview() {
		super(Brasaria_Entry_Model.mActivity, null);
	}

	/**
	 * The bridge handlers are registered each time a page is shown, right after the base class
	 * loads the URL.
	 */
	@Override
	public void show_webview(String url) {
		super.show_webview(url);
		invokeSdkLoginSuccess();
		invokeSdkLoginFinished();
	}

	private void close_LoginWeb() {
		super.closeDialog();
	}

	/**
	 * Any close through this path counts as a user cancel and reports Login_Cancel, or a switching
	 * failure when isSwittch is set.
	 */
	@Override
	public void closeDialog() {
		Logs.i("info", " Brasaria_Account_LoginWebview  closeDialog ");
		super.closeDialog();
		Fail(Brasaria_ErrorCode.Login_Cancel, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginFail_Login_Cancel"));
	}

	@Deprecated
	public void invokeSdkLoginSuccess() {
		// Only acknowledges the page with "true"; the login itself is handled by
		// invokeSdkLoginFinished.
		mWebView.registerHandler("invokeSdkLoginSuccess", new BridgeHandler() {
			public void handler(String data, CallBackFunction callback) {
				Logs.i("info", "invokeSdkLoginSuccess  arg0 = " + data);
				callback.onCallBack("true");
			}
		});
	}

	/**
	 * @描述：注册游戏回调 注册登录接口 回调信息
	 */
	public void invokeSdkLoginFinished() {
		mWebView.registerHandler("invokeSdkLoginFinished",
				new BridgeHandler() {
					public void handler(String data, CallBackFunction callback) {
						Logs.i("info", "invokeSdkLoginFinished "
								+ "invokeSdkLoginFinished");
						JSONObject jsondata = null;
						// The page data must be JSON with string fields "loginType" and "userId".
						// Any parse or other error acknowledges the page, closes it silently and
						// reports ACCOUNT_DataError.
						try {
							jsondata = new JSONObject(data);
							LoginData = new JSONObject(data);
							Logintype = jsondata.getString("loginType");
							UserToken = jsondata.getString("userId");
							Brasaria_Entry_Model
								.getInstance().userInfo.praseToBaseInfo_Web(jsondata);
						} catch (JSONException e) {
							e.printStackTrace();
							Logs.i("info", "Brasaria_Account_Net Response e = "
									+ e.toString());
							callback.onCallBack("true");
							close_LoginWeb();
							Fail(Brasaria_ErrorCode.ACCOUNT_DataError,
									Brasaria_GetResId
											.GetString(
													Brasaria_Entry_Model.mActivity,
													"brasaria_http_error_nodata"));
							return;
						} catch (Exception e) {
							e.printStackTrace();
							Logs.i("info", "Brasaria_Account_Net Response e = "
									+ e.toString());
							callback.onCallBack("true");
							close_LoginWeb();
							Fail(Brasaria_ErrorCode.ACCOUNT_DataError,
									Brasaria_GetResId
											.GetString(
													Brasaria_Entry_Model.mActivity,
													"brasaria_http_error_nodata"));
							return;
						}
						Logs.i("info",
								"Brasaria_Account_WebviewBrasaria_Account_Webview  closeDialog");

						// Same type mapping as the password login callback: "speedy" is a tourist,
						// "common" and "phone" are members, and anything else is an other-platform
						// user.
						if (Brasaria_Entry_Model
								.getInstance().userInfo
								.getCurrentUserType().equals("speedy"))
						{
							Brasaria_Entry_Model
									.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);
						} else if (Brasaria_Entry_Model
								.getInstance().userInfo
								.getCurrentUserType().equals("common"))
						{
							Brasaria_Entry_Model
									.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
						} else if (Brasaria_Entry_Model
								.getInstance().userInfo
								.getCurrentUserType().equals("phone"))
						{
							Brasaria_Entry_Model
									.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
						} else {
							Brasaria_Entry_Model
									.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_OtherUser);
						}

						if (Brasaria_Entry_Model.getInstance().userInfo
										.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist)
						{
							// A tourist reply without "deviceId" keeps the random device id from
							// the record saved for the same user id, so later quick logins can
							// reuse it.
							if (!jsondata.has("deviceId")) {
								Brasaria_UserInfo mUserInfo = Brasaria_UserInfo
										.getUserInfo_id(
												Brasaria_Entry_Model.mActivity,
												Brasaria_Entry_Model
														.getInstance().userInfo
														.getUserID());
								if (mUserInfo != null) {
									Brasaria_Entry_Model
											.getInstance().userInfo
											.setUserRandomDeviceId(mUserInfo
															.getUserRandomDeviceId());
								}
							}
						}
						Logs.i("info", " invokeSdkLoginFinished  = "
								+ Brasaria_Entry_Model
										.getInstance().userInfo.toString());

						// Success runs before the page is acknowledged and closed; close_LoginWeb
						// is used so no cancel is reported after the success.
						Success(UserToken, LoginData);

						callback.onCallBack("true");
						close_LoginWeb();
					}
				});
	}

	public void SetisSwittch(Boolean Swittch) {
		isSwittch = Swittch;
	}

	public void Success(String token, JSONObject userinfo) {

		Brasaria_Entry_Model.getInstance().userInfo
				.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
		Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
				Brasaria_Entry_Model.getInstance().userInfo);
		// Drops "password" from the page's JSON before its text is passed to LoginSuccess or
		// SwitchingLoginSuccess.
		userinfo.remove("password");
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
			Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
		} else {
			Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
		}

		// A switch login also resets the float manager before the init() and show() calls below.
		if (isSwittch) {
			Brasaria_Statics.SwitchingLoginSuccess(
					Brasaria_Entry_Model.getInstance().netInitData
							.getSessionId(), userinfo.toString());
			BrasariaFloatManager.getInstance().reset();
		} else {
			Brasaria_Statics.LoginSuccess(
					Brasaria_Entry_Model.getInstance().netInitData
							.getSessionId(), userinfo.toString());

		}
		BrasariaFloatManager.getInstance().init();
		BrasariaFloatManager.getInstance().show();
	}

	/**
	 * @描述：登录失败
	 */
	public void Fail(int code, String msg) {
		// In switching mode the code and message are dropped, since SwitchingLoginFail takes no
		// arguments.
		if (isSwittch) {
			Brasaria_Statics.SwitchingLoginFail();
		} else {
			Brasaria_Statics.LoginFail(code, msg);
		}
	}

	@Override
	protected void closeBtnOnClick() {
		close_LoginWeb();
		Brasaria_Account.SwitchAccount(Brasaria_Entry_Model.mActivity);
	}
}
