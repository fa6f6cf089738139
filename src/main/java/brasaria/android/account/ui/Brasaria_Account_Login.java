/*
 * Drives the SDK's account login flows: typed username/password login, delayed automatic login of
 * a remembered user, and quick (tourist) login by a stored random device id. Each flow starts a
 * request on one of two network helpers built in the constructor, and the results arrive in the
 * two callback fields near the end. Both success callbacks write the parsed server reply into the
 * shared Brasaria_Entry_Model userInfo and save it. They then either report success and show
 * floating windows, or open a follow-up web page. Failures fall back to
 * Brasaria_Account.Login_autom, and the fields mAccount, mPwd and ClickSwittch are shared by the
 * start methods, the delayed runnables and the callbacks, so a new login overwrites the state of
 * any pending one.
 */
package brasaria.android.account.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Login {

	/**
	 * Delay in milliseconds between showing the auto-login dialog and sending the request, giving
	 * the user 3 seconds to press the switch-account button.
	 */
	private static final int Wait_time = 3000;
	private Context mContext;
	private String mAccount;
	private String mPwd;
	private String Returninfo;
	/**
	 * Cleared by the dialog's switch button and reset to true by each delayed login start; the
	 * delayed runnables read it to decide whether to send the request at all.
	 */
	private boolean ClickSwittch = true;
	private Brasaria_Account_Net_Login mBrasaria_Account_Net_Login;
	private Brasaria_Account_Net_Login_Quick mBrasaria_Account_Net_Quick;

	private Brasaria_Account_AutoLogin_LoadDIalog mAutoLogin_LoadDIalog;

	public Brasaria_Account_Login(Context context) {
		this.mContext = context;
		mBrasaria_Account_Net_Login = new Brasaria_Account_Net_Login(
				mContext, mLogin_Net_callback_login);
		mBrasaria_Account_Net_Login.setLogin_Net_callback(null);
		mBrasaria_Account_Net_Quick = new Brasaria_Account_Net_Login_Quick(
				mContext, mLogin_Net_callback_Quick);
		mBrasaria_Account_Net_Quick.setLogin_Net_callback(null);

		// The switch button cancels a pending delayed login: clearing ClickSwittch makes the
		// runnable in TouristAuth or Login_AutoLogin skip its network call, and the dialog is
		// closed before switching accounts.
		this.mAutoLogin_LoadDIalog = new Brasaria_Account_AutoLogin_LoadDIalog(
				mContext,
				new Brasaria_Account_AutoLogin_LoadDIalog.onClickSwittchBtn_callback() {
					@Override
					public void onClick() {
						ClickSwittch = false;
						mAutoLogin_LoadDIalog.stop_Loading();
						Brasaria_Account
								.SwitchAccount(Brasaria_Entry_Model.mActivity);
					}
				});
	}

	/**
	 * A stored random device id goes through the delayed TouristAuth path. When the id is null or
	 * empty per Brasaria_Statics.IsNull, the saved record for userid is deleted and quick login is
	 * requested at once with that same value, with no dialog and no delay.
	 */
	public void Login_TouristAuth(String userid) {

		String DeviceId = Brasaria_Account_Net_Login_Quick
				.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		if (!Brasaria_Statics.IsNull(DeviceId)) {
			TouristAuth(DeviceId);
		} else {
			/*
			 * 清空原先游客 的DeviceId
			 */
			Brasaria_UserInfo.deleteforid(Brasaria_Entry_Model.mActivity, userid);
			this.mBrasaria_Account_Net_Quick.Login_Quick(DeviceId);
		}
	}

	/**
	 * The id is kept in mAccount because the runnable reads the field, not the parameter, when it
	 * fires 3000 ms later.
	 */
	private void TouristAuth(String RandomDeviceId) {
		this.mAccount = RandomDeviceId;
		this.ClickSwittch = true;
		this.mAutoLogin_LoadDIalog
				.show(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_dialog_loading_tip_tourist"));
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Logs.i("info", "  RandomDeviceId = " + mAccount);
				if (ClickSwittch) {
					mBrasaria_Account_Net_Quick.Login_Quick(mAccount);
				}
			}
		}, Wait_time);
	}

	/**
	 * Picks the name shown in the dialog. Members show their phone when the current type is
	 * "phone", and otherwise their user name. Other-platform users show "nickName" from the stored
	 * return JSON. Tourists, and any JSON failure, leave the name empty. The request is sent only
	 * after Wait_time, and only if the switch button was not pressed.
	 */
	public void Login_AutoLogin(final String username, final String pwd,
			Brasaria_UserInfo userinfo) {
		String showName = "";
		this.ClickSwittch = true;
		this.mAccount = username;
		this.mPwd = pwd;
		if (userinfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Member) {
			if (userinfo.getCurrentUserType().equals("phone")) {
				showName = userinfo.getUserPhone();
			} else {
				showName = userinfo.getUserName();
			}
		} else if (userinfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
			JSONObject returnjson = userinfo.getUserReturnJson();
			if (returnjson != null) {
				try {
					showName = returnjson.getString("nickName");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}

		}
		this.mAutoLogin_LoadDIalog.show(showName);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Logs.i("info", "  username = " + username);

				if (ClickSwittch) {
					mBrasaria_Account_Net_Login.Login(username, pwd);
				}
			}
		}, Wait_time);
	}

	/**
	 * Sends the login immediately with the plain loading dialog, skipping the field checks done by
	 * Login_auth.
	 */
	public void Brasaria_Login_SupportPreApi(String username, String pwd) {
		this.mAccount = username;
		this.mPwd = pwd;
		this.showLoading();
		this.mBrasaria_Account_Net_Login.Login(username, pwd);
	}

	public void Login_auth(String username, String pwd) {
		if (Brasaria_Statics.IsNull(username)) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_regist_account_error"), Toast.LENGTH_SHORT);
			return;
		}
		if (Brasaria_Statics.IsNull(pwd)) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_regist_pwd_error"), Toast.LENGTH_SHORT);
			return;
		}
		// Rejects any non-ASCII character: under Android's default UTF-8 encoding such a character
		// takes more than one byte, so "ab中" has length 3 but 5 bytes and fails the check.
		if (pwd.length() != pwd.getBytes().length || username.length() != username.getBytes().length) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
			return;
		}
		this.showLoading();
		this.mBrasaria_Account_Net_Login.Login(username, pwd);
	}

	/**
	 * @描述：加载窗口
	 */
	private static void showLoading() {
		Brasaria_Loading
				.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId
						.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_net_login_loading"), false);
	}

	/**
	 * @描述：关闭加载窗口
	 */
	private void CloseLoading() {
		// Closes both the auto-login dialog and the shared loading dialog, because a callback
		// cannot tell which of the two flows started the request.
		if (mAutoLogin_LoadDIalog != null) {
			mAutoLogin_LoadDIalog.stop_Loading();
		}
		Brasaria_Loading.stop_Loading();

	}

	/**
	 * Results of quick (tourist) login. On success the reply's "data" object is required; without
	 * it the login is reported as a data error and nothing is saved.
	 */
	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Quick = new Brasaria_Account_Net.Account_Net_callback() {
		/**
		 * @描述：登陆成功 目前登陆成功直接跳登陆web
		 */
		@Override
		public void Success(String token, JSONObject userinfo) {
			CloseLoading();
			Logs.i("info", "mLogin_Net_callback_Quick Success  token = "
					+ token);
			// A null reply skips parsing and saving, but the upgrade web page below is still
			// opened.
			if (userinfo != null) {
				JSONObject info = null;
				try {
					info = userinfo.getJSONObject("data");
					Brasaria_Entry_Model.getInstance().userInfo
							.praseToBaseInfo_Server(userinfo);

				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_Statics
							.LoginFail(
									Brasaria_ErrorCode.ACCOUNT_DataError,
									Brasaria_GetResId
											.GetString(
													mContext,
													"brasaria_LoginFail_Login_Error"));
					return;
				}
				// The account is always stored as a tourist with the automatic login flag, along
				// with whatever mPwd the last start method left.
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
				Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);

				Brasaria_UserInfo.save(mContext,
						Brasaria_Entry_Model.getInstance().userInfo);
				Returninfo = info.toString();
			}
			// Quick login never reports success here; the web page opened with the upgrade URL, a
			// Brasaria_Account_LoginWebview, carries the flow on.
			Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model
					.getInstance().netInitData.getAccount_UpgradeUrl());
		}

		/**
		 * @描述：登录失败
		 */
		@Override
		public void Fail(int code, String msg) {
			Logs.i("info", "mLogin_Net_callback_Quick code = " + code
					+ "  msg =  " + msg);
			CloseLoading();
			// Failure falls back to the automatic login chooser instead of reporting an error to
			// the game.
			Brasaria_Account.Login_autom(mContext);
		}
	};

	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_login = new Brasaria_Account_Net.Account_Net_callback() {

		/**
		 * @描述：登陆成功
		 */
		@Override
		public void Success(String token, JSONObject userinfo) {
			Logs.i("info", "mLogin_Net_callback_login Success  token = "
					+ token);
			CloseLoading();
			JSONObject info = null;
			try {
				// A missing "data" object reports ACCOUNT_DataError and stops before any user info
				// is changed or saved.
				info = userinfo.getJSONObject("data");
				Brasaria_Entry_Model.getInstance().userInfo
						.praseToBaseInfo_Server(userinfo);
			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics
						.LoginFail(Brasaria_ErrorCode.ACCOUNT_DataError,
								Brasaria_GetResId
										.GetString(
												mContext,
												"brasaria_LoginFail_Login_Error"));
				return;
			}

			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);

			// Maps the server's current user type string: "speedy" is a tourist, "common" and
			// "phone" are members, and any other value is treated as an other-platform user.
			if (Brasaria_Entry_Model.getInstance().userInfo
					.getCurrentUserType().equals("speedy")) {
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);
			} else if (Brasaria_Entry_Model.getInstance().userInfo
					.getCurrentUserType().equals("common")) {
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
			} else if (Brasaria_Entry_Model.getInstance().userInfo
					.getCurrentUserType().equals("phone")) {
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
			} else {
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_OtherUser);
			}
			// When the reply carries no returnJson, the one saved earlier for the same user id is
			// copied into the current user info so that it survives the save below.
			if (!info.has("returnJson")) {
				Brasaria_UserInfo mUserInfo = Brasaria_UserInfo
						.getUserInfo_id(Brasaria_Entry_Model.mActivity,
								Brasaria_Entry_Model.getInstance().userInfo
										.getUserID());
				Logs.i("info",
						"mLogin_Net_callback_login  uid = "
								+ Brasaria_Entry_Model.getInstance().userInfo
										.getUserID());
				if (mUserInfo != null
						&& !Brasaria_Statics.IsNull(mUserInfo
								.getUserReturnJson().toString())) {
					Logs.i("info",
							"mLogin_Net_callback_login  returnJson = "
									+ mUserInfo.getUserReturnJson()
									+ "  ,uid = " + mUserInfo.getUserID());
					Brasaria_Entry_Model.getInstance().userInfo
							.setUserReturnJson(mUserInfo.getUserReturnJson());
				}

			}
			Brasaria_UserInfo.save(mContext,
					Brasaria_Entry_Model.getInstance().userInfo);
			Returninfo = info.toString();
			// Routing after the save: other-platform users go to the upgrade page. For everyone
			// else, a required phone binding (getBindPhoneisNeed() == 1) opens the bind page.
			// Identity "0" or "-1" opens the identity page unless identity auth is off in
			// netInitData. Every remaining case reports success with the session id and the "data"
			// JSON, then shows the floating frame and float manager.
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web
						.show_webview(Brasaria_Entry_Model.getInstance().netInitData
								.getAccount_UpgradeUrl());
			} else {
				if (Brasaria_Entry_Model.getInstance().userInfo
						.getBindPhoneisNeed() == 1) {
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web
							.show_webview(Brasaria_Entry_Model.getInstance().netInitData
									.getAccount_BindUrl());
				} else if (Brasaria_Entry_Model.getInstance().userInfo
						.getUserIdentity().equals("0")
						|| Brasaria_Entry_Model.getInstance().userInfo
								.getUserIdentity().equals("-1")) {
					if (Brasaria_Entry_Model.getInstance().netInitData
							.getIdentityAuth() == NetInitData.Brasaria_Security_IdentityAuth_NO) {
						Brasaria_Statics.LoginSuccess(
								Brasaria_Entry_Model.getInstance().netInitData
										.getSessionId(), info.toString());

						Brasaria_Account_AutoLogin_FloatFrame.getInstance()
								.Show();
						BrasariaFloatManager.getInstance().init();
						BrasariaFloatManager.getInstance().show();
					} else {
						Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
						mBrasaria_Account_Login_web
								.show_webview(Brasaria_Entry_Model.getInstance().netInitData
										.getIdentityAuthUrl());
					}
				} else {
					Brasaria_Statics.LoginSuccess(
							Brasaria_Entry_Model.getInstance().netInitData
									.getSessionId(), info.toString());
					Brasaria_Account_AutoLogin_FloatFrame.getInstance()
							.Show();
					BrasariaFloatManager.getInstance().init();
					BrasariaFloatManager.getInstance().show();
				}
			}

		}

		/**
		 * @描述：登录失败
		 */
		@Override
		public void Fail(int code, String msg) {
			Logs.i("info", "mLogin_Net_callback_login Fail  code = " + code);
			CloseLoading();
			Brasaria_Account.Login_autom(mContext);
		}
	};

	public interface Login_callback {
		public void Login_Success(int code, String token, JSONObject userInfo,
				boolean isswitch, String return_murl);

	}
}
