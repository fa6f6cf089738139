/*
 * Routes the game's account actions (login, legacy login with credentials, logout, account switch,
 * user center and role info) either to the channel layer or to the Brasaria account module. Login
 * and switch are put off while a prompt web view is open and unfinished, by storing which flow to
 * resume. Login is also put off during an update. Account work is posted to the activity's UI
 * thread and passes through Brasaria_CheckLogin, which blocks re-entry and makes sure network init
 * has supplied a user-center URL first. LoginFlag records which side handled login, so logout and
 * user center later go to that same side.
 */
package brasaria.android.pay;

import java.util.HashMap;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.Brasaria_Bind_Game;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * 所有账号操作都从这里出
 * */
public class Brasaria_Entry_Account {
    /**
     * Set inside the legacy login runnable before the login check, so they hold the last
     * credentials passed in even when that check stops the login.
     */
    public static String UserName;
    public static String UserPwd;
    /**
     * 登陆游戏
     */
    public static void Brasaria_Login() {
        // While an unfinished prompt is open, login only records PromptPostFlow_Login as the flow
        // to run after the prompt, and returns.
        if (Brasaria_Prompt_Webview.CheckOpenPrompt()
                && !Brasaria_Prompt_Webview.ISPromptOver) {
            Brasaria_Prompt_Webview.ISPromptPostFlow = Brasaria_Prompt_Webview.PromptPostFlow_Login;
            return;
        }
        // During an update the request is only remembered in Brasaria_IsUpdate_Login and no login
        // starts.
        if (Brasaria_Statics.Brasaria_IsUpdate) {
            Logs.i("info", "Brasaria_Login Brasaria_IsUpdate == true");
            Brasaria_Statics.Brasaria_IsUpdate_Login = true;
            return;
        }
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)) {
                    return;
                }
                // A true result from the channel means it handles login itself and LoginFlag
                // becomes OTHER; otherwise the Brasaria login UI opens and LoginFlag becomes
                // BRASARIA.
                if (Brasaria_Channels_Manage.getInstance().Login()) {
                	Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_OTHER;
                } else {
                    Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
                    Brasaria_Account.Login(Brasaria_Entry_Model.mActivity);
                }
            }
        });
        
    }

    /**
     * 兼容老的登录接口
     * @param name
     * @param pwd
     */
    public static void Brasaria_Login_SupportPreApi(final String name,
            final String pwd) {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserName = name;
                UserPwd = pwd;
                // Passes INIT_NET_LOGIN_USERINFO rather than INIT_NET_LOGIN, so a network init
                // started from here carries a different flag from a plain login.
                if (!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)) {
                    return;
                }
                // Unlike Brasaria_Login, LoginFlag is left unchanged here when the channel returns
                // true.
                if (!Brasaria_Channels_Manage.getInstance().Login()) {
                    Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
                    Brasaria_Account.Login(Brasaria_Entry_Model.mActivity, name,
                            pwd);
                }
            }
        });
    }

    /**
     * 注销
     */
    public static void Brasaria_Logout() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any LoginFlag other than LOGINFLAG_BRASARIA, including OTHER, sends logout to
                // the channel.
                if (Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA) {
                    Brasaria_Account.logout();
                }else {
                    Brasaria_Channels_Manage.getInstance().logout();
                }
            }
        });
        
    }

    /**
     * 账户切换
     */
    public static void Brasaria_SwitchAccount() {
        // Same prompt deferral as login, with PromptPostFlow_SwitchLogin; there is no update check
        // on this path.
        if (Brasaria_Prompt_Webview.CheckOpenPrompt()
                && !Brasaria_Prompt_Webview.ISPromptOver) {
            Brasaria_Prompt_Webview.ISPromptPostFlow = Brasaria_Prompt_Webview.PromptPostFlow_SwitchLogin;
            return;
        }
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)){
                    return ;
                }
                // The channel's SwitchAccount() is always called, and the Brasaria switch UI also
                // opens when it returns "brasaria" or when LoginUseBrasaria is set.
                if (Brasaria_Channels_Manage.getInstance().SwitchAccount().equals("brasaria") || Brasaria_Statics.LoginUseBrasaria ) {
                    Brasaria_Account.SwitchAccount(Brasaria_Entry_Model.mActivity);
                }
            }
        });
        
    }

    /**
     * 跳转到用户中心
     * */
    public static void Brasaria_GoCenter() {

        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA) {
                    Brasaria_Account.UserCenter(Brasaria_Entry_Model.mActivity);
                }else {
                    Brasaria_Channels_Manage.getInstance().Goto_UserCenter();
                }
            }
        });
    }

    /**
     * Returns true only when no account action is running and the user-center URL is known. When
     * false, the caller stops and may resume once init completes.
     */
    private static boolean Brasaria_CheckLogin(int flag) {
        if (Brasaria_Statics.IsExecute) {
            Logs.i("info", "Brasaria_Login IsExecute == true");
            return false;
        }
        // Set before the URL check, so a second tap while the first call is still pending logs and
        // returns false.
        Brasaria_Statics.IsExecute = true;
        if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
            // 没有取到用户中心地址
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                            "brasaria_tip_loading"), false);
            // Shows loading, then either calls start(flag) or, when getStart_Stype() is true, only
            // setflag(flag).
            if (!Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net
                    .getStart_Stype()) {
                Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net
                        .start(flag);
            } else {
                Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net
                        .setflag(flag);
            }
            return false;
        } else {
            Logs.i("info",
                    "Brasaria_Entry_Model.getInstance().netInitData getOpenActivateWin = "
                            + Brasaria_Entry_Model.getInstance().netInitData
                                    .getOpenActivateWin());
        }
        return true;
    }

    /**
     * 设置游戏内角色信息
     * 
     * @param type
     *            1创建角色|2角色登录
     * @param gameservername
     *            游戏的应用服务器名称
     * @param gameserverid
     *            游戏的应用服务器Id
     * @param rolename
     *            用户游戏角色
     * @param roleid
     *            用户游戏角色ID
     * @param rolelv
     *            游戏角色等级
     * @param roleviplv
     *            游戏角色VIP等级
     */
    public static void Brasaria_SetGameInfo(int type, String gameservername,
            String gameserverid, String rolename, String roleid,
            String rolelv, String roleviplv) {
        // type 1 means role creation and type 2 means role login, as documented above. The strings
        // are stored exactly as given.
        Logs.i("info", "Brasaria_SetGameInfo, gameservername == "
                + gameservername + ", gameserverid == " + gameserverid
                + ", rolename == " + rolename + ", roleid == " + roleid
                + ", rolelv == " + rolelv + ", roleviplv == " + roleviplv);
        // Stored statically before the fields below, so other code can read which kind of role
        // event came last.
        Brasaria_Statics.GameRoleLoginType = type;
        Brasaria_Entry_Model.getInstance().mGameInfo
                .setGameServerName(gameservername);
        Brasaria_Entry_Model.getInstance().mGameInfo
                .setGameServerId(gameserverid);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleName(rolename);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(rolelv);
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleviplv);
        HashMap<String, Object> logVal = new HashMap<String, Object>();
        try {
            logVal.put("roleLevel", rolelv);
            logVal.put("roleVipLevel", roleviplv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 1 logs event "6" (role-register). Type 2 logs "7" (role-login) and binds the game.
        // Any other type sends no log, but the info is still stored and forwarded to the channel.
        if (type == 1) {
            Brasaria_Entry
                    .getInstance(Brasaria_Entry_Model.mActivity)
                    .Brasaria_SendGameInfoLog("6",
                            "role-register", logVal);
        } else if (type == 2) {
            Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
                    .Brasaria_SendGameInfoLog("7",
                            "role-login", logVal);
            new Brasaria_Bind_Game(Brasaria_Entry_Model.mActivity).bindGame();
        }
        // Runs for every type, after the logging above.
        Brasaria_Channels_Manage.getInstance().SendRoleInfo(type, gameserverid,
                rolename, roleid);
    }
}
