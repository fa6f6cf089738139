/*
 * Static entry points for account login, quick (device-based) login, registration and account
 * binding on top of the net classes. Each entry lazily creates its net object, bound to one of the
 * callback fields below, and then issues the request. The callback reports the outcome and clears
 * that net object, so the next call builds a new one. The shared mLoginFlag, set only by the two
 * quick-login entries, decides how results are reported. In normal mode the login and registration
 * callbacks show the floating window and report through Brasaria_Statics.LoginSuccess/LoginFail;
 * in implicit mode they hand the result to Brasaria_Statics.mImplicitLogon. Binding reports to the
 * receiver stored in Brasaria_Statics.mBingAccountResult instead.
 */
package brasaria.android.account;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_BindAccount;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.account.net.Brasaria_Account_Net_Regist;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Account_Interface {

	private static Brasaria_Account_Net mLoginAuthority_Net = null;
	private static Brasaria_Account_Net_Login mLoginAuthority_Net_login = null;
	private static Brasaria_Account_Net_Login_Quick mLoginAuthority_Net_Quick = null;
	private static Brasaria_Account_Net_Regist mBrasaria_Account_Net_Regist = null;
	private static Brasaria_Account_Net_BindAccount mLoginAuthority_Net_BindAccount = null;
	private static final int Login_Implicit_Flag = 1;
	private static final int Login_Flag = 0;
	/**
	 * Keeps the value set by the last quick-login entry, so Brasaria_login and Brasaria_Regist
	 * report in whatever mode was chosen before them, starting from Login_Flag.
	 */
	private static int mLoginFlag = Login_Flag;

	private static void init() {
		mLoginAuthority_Net = new Brasaria_Account_Net(Brasaria_Entry_Model.mActivity,
				mLogin_Net_callback_Quick);
	}

	private static void Login_Quick() {
		// The quick callback sets this back to null on success and on failure, so a call made
		// while a request is still pending reuses the same instance.
		if (mLoginAuthority_Net_Quick == null) {
			init();
			mLoginAuthority_Net_Quick = new Brasaria_Account_Net_Login_Quick(
					Brasaria_Entry_Model.mActivity, mLogin_Net_callback_Quick);
		}

		String DeviceId = Brasaria_Account_Net_Login_Quick
				.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		mLoginAuthority_Net_Quick.Login_Quick(DeviceId);
	}

	public static void Brasaria_login(String name, String pwd) {
		if (mLoginAuthority_Net_login == null) {
			mLoginAuthority_Net_login = new Brasaria_Account_Net_Login(
					Brasaria_Entry_Model.mActivity, mLogin_Net_callback_login);
		}
		// A name or password rejected by Brasaria_Statics.IsNull fails at once with
		// Login_ErrorData and makes no network call.
		if (!Brasaria_Statics.IsNull(name) && !Brasaria_Statics.IsNull(pwd)) {
			// Comparing character count with encoded byte count accepts only text whose every
			// character takes one byte in the default charset (UTF-8 on Android): "abc" gives 3
			// and 3 and is sent, while "é" gives 1 and 2 and fails with Login_ErrorData.
			if (name.length() == name.getBytes().length
					&& pwd.length() == pwd.getBytes().length) {
				mLoginAuthority_Net_login.Login(name, pwd);
			} else {
				Brasaria_Statics
						.LoginFail(
								Brasaria_ErrorCode.Login_ErrorData,
								Brasaria_GetResId
										.GetString(Brasaria_Entry_Model.mActivity,
												"brasaria_LoginFail_Login_ErrorData"));
			}
		} else {
			Brasaria_Statics
					.LoginFail(
							Brasaria_ErrorCode.Login_ErrorData,
							Brasaria_GetResId
									.GetString(Brasaria_Entry_Model.mActivity,
											"brasaria_LoginFail_Login_ErrorData"));
		}
	}

	public static void Brasaria_Quicklogin() {
		mLoginFlag = Login_Flag;
		Login_Quick();
	}

	public static void Brasaria_Quicklogin_Implicit() {
		mLoginFlag = Login_Implicit_Flag;
		Login_Quick();
	}

	public static void Brasaria_Regist(String name, String pwd) {
		if (mBrasaria_Account_Net_Regist == null) {
			mBrasaria_Account_Net_Regist = new Brasaria_Account_Net_Regist(
					Brasaria_Entry_Model.mActivity, mLogin_Net_callback_Regist);
		}
		// Same checks as Brasaria_login, but failures report Regist_ErrorData while reusing the
		// login error string.
		if (!Brasaria_Statics.IsNull(name) && !Brasaria_Statics.IsNull(pwd)) {
			if (name.length() == name.getBytes().length
					&& pwd.length() == pwd.getBytes().length) {
				mBrasaria_Account_Net_Regist.Regist(name, pwd);
			} else {
				Brasaria_Statics
						.LoginFail(
								Brasaria_ErrorCode.Regist_ErrorData,
								Brasaria_GetResId
										.GetString(Brasaria_Entry_Model.mActivity,
												"brasaria_LoginFail_Login_ErrorData"));
			}
		} else {
			Brasaria_Statics
					.LoginFail(
							Brasaria_ErrorCode.Regist_ErrorData,
							Brasaria_GetResId
									.GetString(Brasaria_Entry_Model.mActivity,
											"brasaria_LoginFail_Login_ErrorData"));
		}
	}

	public static void Brasaria_BindAccount(String userName, String userPwd,
			Brasaria_AuthorityCallBack result) {
		// Without a receiver there is nowhere to report, so the call is dropped with no request
		// and no notice.
		if (result == null) {
			return;
		}
		// Stored before the request because mLogin_Net_callback reads its receiver from this
		// static field; a later bind call replaces it, so the result goes to the most recent
		// caller.
		Brasaria_Statics.mBingAccountResult = result;
		if (mLoginAuthority_Net_BindAccount == null) {
			mLoginAuthority_Net_BindAccount = new Brasaria_Account_Net_BindAccount(
					Brasaria_Entry_Model.mActivity, mLogin_Net_callback);
		}
		// Binding checks only for empty input, not for single-byte characters.
		if (!Brasaria_Statics.IsNull(userName)
				&& !Brasaria_Statics.IsNull(userPwd)) {
			mLoginAuthority_Net_BindAccount.BindAccount(userName, userPwd);
		} else {
			Brasaria_Statics.mBingAccountResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}
	}

	/**
	 * Bind-account callback: forwards success or the failure code to the stored receiver, ignoring
	 * the token, user info and message.
	 */
	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Success();
		}

		@Override
		public void Fail(int code, String msg) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Fail(code);
		}
	};

	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Regist = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {
			// Cleared first, so the next Brasaria_Regist builds a fresh net object whatever the
			// outcome.
			mBrasaria_Account_Net_Regist = null;
			JSONObject info = null;
			try {
				// The reported user info is the "data" member of the server reply; if it is
				// missing, the exception is printed and info stays null.
				info = userinfo.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Normal mode shows the floating window, then reports success with the session id from
			// netInitData; implicit mode passes the bare data object to mImplicitLogon.
			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData
						.getSessionId(), info.toString());
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Success(info);
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mBrasaria_Account_Net_Regist = null;
			// Normal mode passes on the server code and message; implicit mode gets only the code.
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
			}
		}
	};

	/**
	 * Quick-login callback: reports like the registration callback, but clears
	 * mLoginAuthority_Net_Quick.
	 */
	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Quick = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {
			mLoginAuthority_Net_Quick = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData
						.getSessionId(), info.toString());
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Success(info);
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mLoginAuthority_Net_Quick = null;
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
			}
		}
	};

	/**
	 * Name/password login callback: reports the same way, but clears mLoginAuthority_Net_login.
	 */
	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_login = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {
			mLoginAuthority_Net_login = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData
						.getSessionId(), info.toString());
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Success(info);
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mLoginAuthority_Net_login = null;
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
			}
		}
	};
}
