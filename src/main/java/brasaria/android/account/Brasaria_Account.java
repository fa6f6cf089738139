/*
 * Static entry points for the account actions: login, switching account, binding or upgrading,
 * opening the user center, logging out and checking login state. Login picks between a native
 * login and a web login page from the first stored user record. Every other method reads the
 * shared user and config state in Brasaria_Entry_Model.getInstance(), with page URLs taken from
 * netInitData and the account type from userInfo. So userInfo and netInitData must already be set
 * before any of these are called.
 */
package brasaria.android.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.ui.Brasaria_Account_Login;
import brasaria.android.account.ui.Brasaria_Account_LoginWebview;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account {
	/**
	 * 登录接口
	 * @param context
	 */
	public static void Login(Context context) {
		// Both flags passed as false; only the first entry of the returned list is ever used, and
		// an empty list falls through to the plain web login page.
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(Brasaria_Entry_Model.mActivity, false, false);
		Logs.i("info", " mUserList.size = "+mUserList.size());
		if (mUserList.size() > 0) {
		    Brasaria_UserInfo mUserInfo = mUserList.get(0);
		    Logs.i("info", " mUserList.getUserLoginFlag = "+mUserInfo.getUserLoginFlag());
            // Only USER_LOGIN_AUTOM takes the native route; any other flag value opens the
            // switch-login page rather than the plain login URL.
            if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {//0 代表不是web登录
                Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(Brasaria_Entry_Model.mActivity);
                // Tourist accounts log in by user ID alone, with no password.
                if (mUserInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
                    mBrasaria_Account_Login.Login_TouristAuth(mUserInfo.getUserID());
                } else {
                    // Expects getCurrentUserType to be non-null; "phone" sends the stored phone
                    // number as the login name, and any other value sends the user name, both with
                    // the stored password.
                    if (mUserInfo.getCurrentUserType().equals("phone")) {    //手机账号登录
                        mBrasaria_Account_Login.Login_AutoLogin(mUserInfo.getUserPhone(), mUserInfo.getUserPwd(), mUserInfo);
                    } else {
                        mBrasaria_Account_Login.Login_AutoLogin(mUserInfo.getUserName(), mUserInfo.getUserPwd(), mUserInfo);
                    }
                }
            }else{
                Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
                mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_SwittchLoginUrl());
            }
		} else {
			// No saved user on this device, so the fresh login page is shown.
			Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_LoginUrl());
		}
	}

	/**
	 * 登录接口
	 * @param context
	 */
	public static void Login_autom(Context context) {
		// Opens the same switch-login page as SwitchAccount, but without SetisSwittch(true); the
		// context argument is not used.
		Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
		mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_SwittchLoginUrl());
	}
	
	/**
	 * 外部登录接口
	 * 向外提供外部登录接口
	 * @param context
	 * @param username
	 * @param pwd
	 */
	public static void Login(Context context,String username,String pwd){
		// Unlike Login(Context), this uses the caller's context and the given credentials rather
		// than Brasaria_Entry_Model.mActivity and stored ones.
		Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(context);
		mBrasaria_Account_Login.Brasaria_Login_SupportPreApi(username, pwd);
	}
	
	/** 
	 * 绑定账号 
	 * @param context
	 * @param callback_close 不绑定账号的回调
	 */
	public static void BindAccount(Context context,Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback callback_close){
		Brasaria_Account_Webview mBrasaria_Account_Login_web = new Brasaria_Account_Webview(context,callback_close);
		// Tourist and OtherUser accounts both get the upgrade page; every other type gets the bind
		// page.
		if(Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
		} else if(Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
		} else {
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_BindUrl());
		}
	}
	
	/** 
	 * 绑定账号 
	 * @param context
	 * @param callback_close 不绑定账号的回调
	 */
	public static void BindAccount_PAY(Context context,Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback callback_close){
		Brasaria_Account_Webview mBrasaria_Account_Login_web = new Brasaria_Account_Webview(context,callback_close);
		// Same branching as BindAccount, but upgrade users get getPayUpgradeUrl; the bind URL is
		// shared with BindAccount.
		if(Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getPayUpgradeUrl());
		} else if(Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getPayUpgradeUrl());
		} else {
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_BindUrl());
		}
	}

	/**
	 *  切换帐号
	 * @param context
	 */
	public static void SwitchAccount(Context context){
		Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
		// Must be set before show_webview so the webview treats this page as an account switch.
		mBrasaria_Account_Login_web.SetisSwittch(true);
		mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_SwittchLoginUrl());
	}
	
	/**
	 * 显示用户中心
	 * @param context
	 */
	public static void UserCenter(Context context){
		// A user ID rejected by IsNull means no one is logged in; the page is skipped and the
		// resource string brasaria_tip_useriderror is used for the toast instead.
		if(!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_Account_Webview mWebview = new Brasaria_Account_Webview(context);
			mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_index());
		} else {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 显示用户中心
	 * @param context
	 */
	public static void UserCenter_Menu(Context context) {
		if(!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_Account_Webview mWebview = new Brasaria_Account_Webview(context);
			// Same guard as UserCenter, but opens the menu URL instead of the index page.
			mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_MenuUrl());
		} else {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 注销
	 */
	public static void logout(){
		// The floating window is hidden before LogoutSuccess runs.
		BrasariaFloatManager.getInstance().gone();
		Brasaria_Statics.LogoutSuccess();
	}
	
	/**
	 * 判断当前账号类型是否为0
	 * @return
	 */
	public static boolean check_UserTYPE() {
		// True only for USER_TYPE_Member; every other type, tourists included, gives false.
		return Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Member;
	}
	
	/**
	 * 判断当前账号是否登陆了,true代表登录了
	 * @return
	 */
	public static boolean isLogin(){
		// getNotNull runs before isEmpty, so both a null and an empty user ID count as logged out.
		return !TextUtils.isEmpty(Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
	}
}
