/*
 * Acts as the single public entry point a game calls into. getInstance stores the calling Activity
 * in Brasaria_Entry_Model and returns one shared instance. Nearly all methods then forward to the
 * account, payment, channel, analytics, push, ranking and notice managers, using that stored
 * Activity. Brasaria_Init must run first: it stores the listener and game type, builds the user,
 * heartbeat, game and net-init objects in the model, and starts the network init whose callback
 * drives the update check, statistics, implicit logon and any pending login. The lifecycle methods
 * relay the host Activity's callbacks to the channel, analytics and push managers, and while
 * useCheckLog is true many calls also send a 114 "sdk-debug" log naming the function and its
 * parameters.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.PushServer.Brasaria_AlarmServer_PushMsg;
import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.push.Ourplam_Push_Entry;
import brasaria.android.ranklist.Brasaria_RankList;
import brasaria.android.ranklist.Brasaria_RankList_ActivityCallBack;
import brasaria.android.ranklist.Brasaria_RankList_CallBack;
import brasaria.android.ranklist.Brasaria_RankList_ScoreCallBack;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;
import brasaria.android.uitls.Brasaria_Permission;
import brasaria.android.update.UpdateManager;
import brasaria.android.view.Brasaria_Exit;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * Holds almost no state of its own: the Activity, listener and session objects live in
 * Brasaria_Entry_Model and Brasaria_Statics, and only the update manager and two manifest-driven
 * flags are kept here.
 */
public class Brasaria_Entry {
    private static final String TAG = "info";
    private static Brasaria_Entry mBrasaria_Entry;
    public static final int LOGINFLAG_BRASARIA = 0;// 小蓝界面
    public static final int LOGINFLAG_OTHER = 1;// 第三方用户渠道

    /**
     * Public and static, so any code can read or switch it; it starts as the Brasaria login UI
     * value, 0.
     */
    public static int LoginFlag = LOGINFLAG_BRASARIA;
    private UpdateManager mUpdateManager;
    /**
     * Defaults to true and is turned off only by Brasaria_Init when the manifest meta-data
     * useCheckLog equals "NO".
     */
    public boolean useCheckLog = true;
    /**
     * Filled from manifest meta-data in Brasaria_Init and read by the console-type init success
     * thread; only the value "NO" disables implicit logon.
     */
    private String useImplicitLogon;

    /**
     * Every call reassigns the shared Activity, even when the instance already exists, so later
     * methods use the Activity from the most recent caller. The synchronized second null check
     * stops two threads from each creating an instance.
     */
    public static Brasaria_Entry getInstance(Activity act) {
        Brasaria_Entry_Model.mActivity = act;
        if (mBrasaria_Entry == null) {
            synchronized (Brasaria_Entry.class) {
                if (mBrasaria_Entry == null) {
                    mBrasaria_Entry = new Brasaria_Entry();
                }
            }
        }
        return mBrasaria_Entry;
    }

    public void SetRoleInfo(String roleid, String rolename, String rolelv,
                            String roleviplv, String serverid, String servername) {
        Brasaria_Entry_Pay.getInstance().SetRoleInfo(roleid, rolename, rolelv,
                roleviplv, serverid, servername);
    }

    /**
     * Sets the global debug flag. The tip toast appears only when debug is turned on; turning it
     * off is silent.
     */
    public void SetDebug(boolean debug) {
        Brasaria_Statics.UseDebug = debug;
        if (Brasaria_Statics.UseDebug) {
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_box"),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Switches the Logs output flag. As with SetDebug, only enabling it shows a toast.
     */
    public void SetLogs(boolean log) {
        Logs.isShowLog = log;
        if (Logs.isShowLog) {
            Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                            "brasaria_tip_setlog_true"),
                            Toast.LENGTH_LONG);
        }
    }

    /**
     * @param type          OPEN_PLAYING_GAME 进入游戏 、OPEN_CHANGE_SERVER 切换区服
     */
    public void Brasaria_SetGameInfo(int type, String gameservername,
                                    String gameserverid, String rolename, String roleid, String rolelv,
                                    String roleviplv) {
        Brasaria_Entry_Account.Brasaria_SetGameInfo(type, gameservername,
                gameserverid, rolename, roleid, rolelv, roleviplv);
    }

    /**
     * @param gameType      游戏类型
     * @param gameVer       游戏当前版本号
     * @param gameResVer    游戏当前资源版本号
     * @param listener      Brasaria_CallBackListener
     */
    @SuppressLint("InlinedApi")
    public void Brasaria_Init(String gameType, String gameVer,
                             String gameResVer,
                             Brasaria_CallBackListener listener) {
        // A null listener returns before anything is set up. The model objects, netInitData and
        // the heartbeat are then never created, and later calls that read them find them missing.
        if (listener == null) {
            Logs.e(TAG, "Brasaria_Init  mCallBackListener == null");
            return;
        }
        try {
            // The manifest meta-data supplies the two optional switches. Any exception here is
            // printed and init carries on with the current field values.
            final ApplicationInfo appInfo = Brasaria_Entry_Model.mActivity.getPackageManager()
                    .getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // If the application has no meta-data bundle, getString throws a
                // NullPointerException. The catch below swallows it and leaves both
                // useImplicitLogon and useCheckLog unchanged.
                useImplicitLogon = appInfo.metaData.getString("useImplicitLogon");
                Logs.i(TAG, "useImplicitLogon == " + useImplicitLogon);
                String usechecklog = appInfo.metaData.getString("useCheckLog");
                // Only the exact text "NO" turns check logs off; another value or a missing key
                // keeps the current setting. Nothing here sets the flag back to true, so a false
                // from an earlier init stays false.
                if (usechecklog != null && "NO".equals(usechecklog)) {
                    useCheckLog = false;
                }
                Logs.i(TAG, "useCheckLog == " + useCheckLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Brasaria_Statics.mCallBackListener = listener;
        GameInfo.GameType = gameType;
        // Clears the role login type and the execution flag so the new session starts from a known
        // state.
        Brasaria_Statics.GameRoleLoginType = 0;
        Brasaria_Statics.IsExecute = false;
        Brasaria_Statics.mSimType = Brasaria_Statics
                .getSimType(Brasaria_Entry_Model.mActivity);
        Brasaria_Entry_Model.getInstance().initMapPhoneInfo();
        // Both native calls come from the library loaded in the static block. The public key is
        // stored before UpdateSecretKey runs.
        brasaria_android_SdkJni
                .RunSign(Brasaria_Entry_Model.mActivity.getApplicationContext());
        Brasaria_Statics.Brasaria_kkey = brasaria_android_SdkJni.getPublicKey();
        Brasaria_Statics.UpdateSecretKey();

        // Fresh user, heartbeat and game objects replace any from an earlier init call.
        Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();
        Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();
        Brasaria_Entry_Model.getInstance().mGameInfo = new GameInfo();
        Brasaria_Entry_Model.getInstance().mGameInfo.setGameResVersion(gameResVer);
        // Prefers the installed app's version string. Only when IsNull reports the trimmed value
        // empty does the game-supplied gameVer take its place.
        String ver = Brasaria_Statics.getAppVersion(Brasaria_Entry_Model.mActivity).trim();
        if (Brasaria_Statics.IsNull(ver)) {
            ver = gameVer;
        }
        Brasaria_Entry_Model.getInstance().mGameInfo.setGameVersion(ver);
        // parseLocalData has to come before the pcode built below, because pcode reads
        // localInitData.
        Brasaria_Entry_Model.getInstance().parseLocalData();

        Brasaria_CrashHandler.getInstance().init(Brasaria_Entry_Model.mActivity);
        Brasaria_Statistics_Entry.getInstance().initStatisticsLog(Brasaria_Entry_Model.mActivity);

        Brasaria_Entry_Model.getInstance().netInitData = new NetInitData();
        // The net-init helper reports back through mInit_Net_callback, so its InitSuccess or
        // InitFail decides what happens after the request.
        Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net = new Brasaria_Init_Net(
                mInit_Net_callback);
        // Without a network the init request never starts, so InitSuccess does not arrive this
        // time. The update check, implicit logon and pending login on that path are skipped, and
        // offline handling runs with false instead.
        if (DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) {
            Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.start(
                    Brasaria_Init_Net.INIT_NET_INIT);
        } else {
            Brasaria_OfflineManager.getInstance().ManageOffline(false);
        }
        // String.valueOf on the first term makes every following + a string concatenation. For
        // example, parts 12, 3, 4 and 5 give "12345", not a numeric sum.
        String pcode = String.valueOf(Brasaria_Entry_Model.getInstance().localInitData.serviceId)
                + Brasaria_Entry_Model.getInstance().localInitData.channelId
                + Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
                + Brasaria_Entry_Model.getInstance().localInitData.localeId;
        // commit writes synchronously, so these values are stored before init moves on.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("game_version", ver);
        editor.putString("gameres_version", gameResVer);
        editor.putString("pCode", pcode);
        // The MAC entry comes from the phone-info map filled by initMapPhoneInfo above; if the key
        // is absent, null is stored.
        editor.putString("Brasaria_Mac",
                Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
        editor.putString("NetHeard", Brasaria_Statics.getHeader().toString());
        editor.commit();

        Brasaria_AlarmServer_PushMsg.StartPullServer(Brasaria_Entry_Model.mActivity);

        Brasaria_Channels_Manage.getInstance().init();

        // Requests storage and phone-state permissions after the channel manager is initialized.
        // Results come back through Brasaria_onRequestPermissionsResult.
        Brasaria_Permission.checkPermission(Brasaria_Entry_Model.mActivity,
                new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"
                });
        Logs.e(TAG, "Brasaria_Permission.checkPermission");
        // The init check log records only the three version and type arguments, not the listener.
        if (useCheckLog) {
            JSONObject json = new JSONObject();
            try {
                json.put("gameType", gameType);
                json.put("gameVer", gameVer);
                json.put("gameResVer", gameResVer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.sendCheckLog("Brasaria_Init", json.toString());
        }
        // Analytics and push start last, after the local data, net init and channels are set up.
        Brasaria_Analytics_Channels_Manage.getInstance().init();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Init();
    }

    /**
     * Called only from Init_CallbackSuccess, so netInitData has already been filled by the net
     * init. The Success flag passed to the callback is not used; the prompt webview opens only
     * when CheckOpenPrompt allows it.
     */
    private void initUpdateManager() {
        mUpdateManager = new UpdateManager(Brasaria_Entry_Model.mActivity, new UpdateManager.UpdateCallback() {
            @Override
            public void Success(int UpdateFlag) {
                if (Brasaria_Prompt_Webview.CheckOpenPrompt()) {
                    Brasaria_Prompt_Webview mBrasaria_Prompt_Webview = new Brasaria_Prompt_Webview(
                            Brasaria_Entry_Model.mActivity);
                    mBrasaria_Prompt_Webview.show_webview(Brasaria_Entry_Model.getInstance().netInitData
                            .getAccount_PromptUrl());
                }
            }
        });
        // Appending "" turns the URL into a String, so a null URL becomes the text "null".
        mUpdateManager.checkUpdate(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "");
    }

    /**
     * The check log is sent after the account login call returns.
     */
    public void Brasaria_Login() {
        Brasaria_Entry_Account.Brasaria_Login();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_Login", "");
        }
    }

    /**
     * Unlike Brasaria_Login, this name and password variant sends no check log. It is also the
     * call that the init success path replays.
     */
    public void Brasaria_Login_SupportPreApi(String name, String pwd) {
        Brasaria_Entry_Account.Brasaria_Login_SupportPreApi(name, pwd);
    }

    public void Brasaria_Logout() {
        Brasaria_Entry_Account.Brasaria_Logout();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_Logout", "");
        }
    }

	/*
     * BrasariaPay 小蓝支付接口（支持服内仓库支付,服外充值）
	 * @param propId 表示渠道计费点(如果是渠道支付,这里是必填项)
	 * @param chargeCash 表示计费点金额(如果是渠道支付,不需要加此值)(单位：元)
	 * @param currencyType 货币单位*
	 * @param propName 表示计费点名称(如果是渠道支付,这里是必填项)
	 * @param propCount 表示计费点数量(如果是渠道支付,这里是必填项)
	 * @param propDes 表示计费点描述(如果是渠道支付,这里是必填项)
	 * @param Gameurl 表示服务器地址
	 * @param ExtendParams 表示额外参数(不需要赋值，如果是渠道支付,这里是必填项)
	 */

    public void Brasaria_Pay(final String propId, final String chargeCash, final String currencyType,
                            final String propName, final String propCount, final String propDes,
                            final String Gameurl, final String ExtendParams,
                            final Brasaria_PaymentCallBack callBack, final String rolelv,
                            final String roleviplv) {
        // The callback is stored globally before the UI work, so it is set before
        // Brasaria_Pay_FormSdk runs. Each new call overwrites the previous one.
        Brasaria_Statics.mChargingResult = callBack;
        // runOnUiThread runs the payment at once when already on the UI thread and otherwise posts
        // it. In the posted case, the check log below can be sent before the payment starts.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GameType is the value stored by Brasaria_Init.
                if (GameInfo.GameType_Online.equals(GameInfo.GameType)) {

                    Logs.i("gw_dialog", " Pay chargeCash =  " + chargeCash);
                    // Both branches pass the same arguments, with null in the two slots after
                    // Gameurl.
                    Brasaria_Entry_Pay.getInstance().Brasaria_Pay_FormSdk(propId,
                            chargeCash, currencyType, propName, propCount, propDes,
                            Gameurl, null, null, ExtendParams, callBack,
                            rolelv, roleviplv);

                } else {
                    Brasaria_Entry_Pay.getInstance().Brasaria_Pay_FormSdk(propId,
                            chargeCash, currencyType, propName, propCount, propDes,
                            Gameurl, null, null, ExtendParams, callBack,
                            rolelv, roleviplv);
                }

            }
        });
        // The check log records all ten string parameters as they were passed, including null
        // ones, and leaves out the callback.
        if (useCheckLog) {
            JSONObject json = new JSONObject();
            try {
                json.put("propId", propId);
                json.put("chargeCash", chargeCash);
                json.put("currencyType", currencyType);
                json.put("propName", propName);
                json.put("propCount", propCount);
                json.put("propDes", propDes);
                json.put("Gameurl", Gameurl);
                json.put("ExtendParams", ExtendParams);
                json.put("rolelv", rolelv);
                json.put("roleviplv", roleviplv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.sendCheckLog("Brasaria_Pay", json.toString());
        }
    }
	
	/*
	 * Brasaria_Pay_Console 小蓝  站内支付账户充值
	 * @param propId 表示渠道计费点(如果是渠道支付,这里是必填项)
	 * @param chargeCash 平台代币：小蓝币，是小蓝支付充值使用的代币
	 * @param currencyType 平台代币名称：例：小蓝币,（固定传值）
	 * @param propName 表示计费点名称(如果是渠道支付,这里是必填项)
	 * @param propCount 表示计费点数量(如果是渠道支付,这里是必填项)
	 * @param propDes 表示计费点描述(如果是渠道支付,这里是必填项)
	 * @param ExtendParams 表示游戏透传CP参数(不需要赋值，如果是渠道支付,这里是必填项)
	 */

    public void Brasaria_Pay_Console(final String propId, final String chargeCash,
                                    final String currencyType, final String propName,
                                    final String propCount, final String propDes,
                                    final String ExtendParams,
                                    final Brasaria_PaymentCallBack callBack) {

        // Unlike Brasaria_Pay, this console top-up does not store the callback in Brasaria_Statics
        // and sends no check log. It passes null for Gameurl and for both role levels.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Brasaria_Entry_Pay.getInstance().Brasaria_Pay_FormSdk(propId,
                        chargeCash, currencyType, propName, propCount, propDes,
                        null, null, null, ExtendParams, callBack,
                        null, null);
            }
        });
    }

    /**
     * Account switching is delegated; the check log follows the call.
     */
    public void Brasaria_SwitchAccount() {
        Brasaria_Entry_Account.Brasaria_SwitchAccount();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_SwitchAccount", "");
        }
    }

    public void Brasaria_GoCenter() {
        Brasaria_Entry_Account.Brasaria_GoCenter();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_GoCenter", "");
        }
    }

	/*
	 * Brasaria_SendGameInfoLog 发送统计服务器自定义日志
	 * @param logID 日志类型ID
	 * @param logKey 自定义事件标识
	 * @param logValue 自定义日志集合
	 */

    public void Brasaria_SendGameInfoLog(String logID, String logKey,
                                        HashMap<String, Object> logValue) {
        // Forwards straight to the statistics entry. sendCheckLog and the fallback analytics path
        // use this same channel with fixed IDs.
        Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logID, logKey, logValue);
    }

    /*
     * Brasaria_SetSpecAttr 设置统计专属属性字段
     * @param specAttr 专属字段集合
     */

    public void Brasaria_SetSpecAttr(HashMap<String, String> specAttr) {
        // Sets the extra attributes on the statistics entry, which Brasaria_CleanSpecAttr clears
        // again.
        Brasaria_Statistics_Entry.getInstance().setSpecialAttributes(specAttr);
    }

    /*
     * Brasaria_CleanSpecAttr 清除统计专属属性字段
	 */

    public void Brasaria_CleanSpecAttr() {
        Brasaria_Statistics_Entry.getInstance().cleanSpecialAttributes();
    }

    /**
     * The floating frame is shown and closed through the channel manager. This is separate from
     * the float manager that the lifecycle methods show, hide and reset.
     */
    public void Brasaria_OpenFrame() {
        Brasaria_Channels_Manage.getInstance().ShowFloatFrame();
    }

    public void Brasaria_CloseFrame() {
        Brasaria_Channels_Manage.getInstance().CloseFloatFrame();
    }

    /**
     * The Bundle is read on the UI thread under four fixed keys. A missing key yields null for
     * that share field.
     */
    public void Brasaria_GoSnsShare(final int thirdType, final Bundle shareData) {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String shareTitle = shareData
                        .getString("message_title");
                String shareContent = shareData
                        .getString("message_content");
                String shareLocalImgPath = shareData
                        .getString("local_img_path");
                String shareNetUrl = shareData
                        .getString("net_url");
                Brasaria_Channels_Manage.getInstance().GoSnsShare(thirdType,
                        shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
            }
        });
    }

    /******* ********Activity 生命周期*****************/

    public void Brasaria_onRestart() {
        // Shows the float window again on restart, as Brasaria_onResume does.
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onRestart");
        Brasaria_Channels_Manage.getInstance().onRestart();
        BrasariaFloatManager.getInstance().show();
        Brasaria_Analytics_Channels_Manage.getInstance().onRestart();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onRestart();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onRestart", "");
        }
    }

    public void Brasaria_onResume() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onResume");
        // Set elsewhere when a payment of that kind was started. On return to the Activity, its
        // dialog is closed once through reflection.
        if (Brasaria_Statics.IsPayWxPay) {
            try {
                // The class is looked up by its name string, so if it is absent the call ends in
                // ClassNotFoundException and is only logged.
                String c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay";
                Class<?> pay_c = Class.forName(c_name);
                Method pay_m = pay_c.getDeclaredMethod("closeDialog");
                // newInstance builds a fresh object through the no-argument constructor, and
                // closeDialog is invoked on that new object.
                pay_m.invoke(pay_c.newInstance());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            // The flag is cleared whether or not the reflective call succeeded, so the attempt
            // happens once per flagged payment.
            Brasaria_Statics.IsPayWxPay = false;
        }

        Brasaria_Channels_Manage.getInstance().onResume();

        // The float window shown here is hidden again in Brasaria_onPause.
        BrasariaFloatManager.getInstance().show();

        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onResume", "");
        }

        Brasaria_Analytics_Channels_Manage.getInstance().onResume();

        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onResume();
    }

    public void Brasaria_onStart() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onStart");
        // onStart and onStop, unlike resume and pause, leave the float window alone.
        Brasaria_Channels_Manage.getInstance().onStart();

        Brasaria_Analytics_Channels_Manage.getInstance().onStart();

        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStart();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onStart", "");
        }
    }

    public void Brasaria_onStop() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onStop");
        Brasaria_Channels_Manage.getInstance().onStop();
        Brasaria_Analytics_Channels_Manage.getInstance().onStop();
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStop();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onStop", "");
        }
    }

    public void Brasaria_onPause() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onPause");
        Brasaria_Channels_Manage.getInstance().onPause();
        // Hides the float window while the Activity is paused; Brasaria_onResume shows it again.
        BrasariaFloatManager.getInstance().gone();
        Brasaria_Analytics_Channels_Manage.getInstance().onPause();

        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onPause();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onPause", "");
        }
    }

    public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onActivityResult");
        // The service entry sees the result first, then the channel, analytics and push managers.
        // The gateway payment gets it last, after the check log.
        Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
        Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(
                        requestCode, resultCode, data);
        Brasaria_Analytics_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode,
                        resultCode, data);
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onActivityResultBrasaria(
                        requestCode, resultCode, data);
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onActivityResult", "");
        }
        Brasaria_GW_Pay.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
    }

    public void Brasaria_onNewIntent(Intent intent) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onNewIntent");
        Brasaria_Channels_Manage.getInstance().onNewIntent(intent);
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onNewIntent(intent);
        Brasaria_Analytics_Channels_Manage.getInstance().onNewIntent(intent);
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onNewIntent", "");
        }
    }

    public void Brasaria_onDestroy() {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_Destroyed");
        // reset floatflow manager
        BrasariaFloatManager.getInstance().reset();
        Brasaria_Channels_Manage.getInstance().Destroyed();
        Brasaria_Statistics_Entry.getInstance().destroyStatistics();
        Brasaria_Analytics_Channels_Manage.getInstance().Destroyed();
        // The heartbeat exists only after Brasaria_Init, so the null check keeps onDestroy working
        // when init never ran.
        if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null) {
            Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
        }
        // System.gc only asks the runtime for a collection; it does not force one.
        System.gc();
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onDestroy", "");
        }
    }

    public void Brasaria_onConfigurationChanged(Configuration newConfig) {
        Logs.i(TAG, "Brasaria_Entry, Brasaria_onConfigurationChanged");
        Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
        Brasaria_Analytics_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_onConfigurationChanged", "");
        }
    }

    /******* ********Activity 生命周期**end****************/

    public void Brasaria_ExitGame(final boolean usetip) {
        // Runs on the UI thread because it may close the logo activity and show the exit dialog.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_LogoScreen_Activity.closeLogoActivity();
                // When the channel's Exit returns true, the channel handles exit and nothing more
                // happens here. Otherwise usetip chooses between the SDK exit dialog and telling
                // the game directly.
                if (!Brasaria_Channels_Manage.getInstance().Exit()) {
                    if (usetip) {
                        (new Brasaria_Exit(Brasaria_Entry_Model.mActivity)).show();
                    } else {
                        // This needs the listener stored by Brasaria_Init.
                        Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
                    }
                }
            }
        });
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_ExitGame", "");
        }
    }

    /**
     * An empty channel answer falls back to the default interface string built from three fixed
     * flags. That early return skips the check log.
     */
    public String Brasaria_GetEnableInterface() {
        String res = Brasaria_Channels_Manage.getInstance().GetEnableInterface();
        if (Brasaria_Statics.IsNull(res)) {
            return Brasaria_Statics.GetEnableInterface(false, true, true);
        }
        if (useCheckLog) {
            this.sendCheckLog("Brasaria_GetEnableInterface", "");
        }
        return res;
    }

    static {
        System.loadLibrary("brasaria_sdk_a");
        // Both native libraries load when this class is first initialized, so they are ready
        // before Brasaria_Init calls RunSign and getPublicKey.
        System.loadLibrary("dumpcrash");
    }

    /**
     * Receives the net-init outcome for every flag: init, login and login with user info.
     */
    private Brasaria_Init_Net.Init_Net_callback mInit_Net_callback = new Brasaria_Init_Net.Init_Net_callback() {
        @Override
        public void InitSuccess(int flag) {
            Init_CallbackSuccess(flag);
        }

        @Override
        public void InitFail(int flag) {
            Logs.e(TAG, "start netInitData " + " response == null  flag = " + flag);
            // Login-triggered failures end the login attempt. They clear the execution flag, stop
            // the loading view, show a toast and report Init_Fail through LoginFail. Other flags
            // only stop the loading view.
            if (flag == Brasaria_Init_Net.INIT_NET_LOGIN
                    || flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO) {
                Brasaria_Statics.IsExecute = false;
                Brasaria_Loading.stop_Loading();
                Brasaria_Toast.makeText(
                        Brasaria_Entry_Model.mActivity,
                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                "brasaria_net_login_fail"), Toast.LENGTH_SHORT);
                Brasaria_Statics.LoginFail(
                        Brasaria_ErrorCode.Init_Fail,
                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                "brasaria_LoginFail_Init_Fail"));
            } else {
                Brasaria_Loading.stop_Loading();
            }
            // Every failure ends in offline handling with false, run on its own background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Brasaria_OfflineManager.getInstance().ManageOffline(false);
                }
            }).start();
        }
    };

    /**
     * Runs the work that needs netInitData from the server: the update check, the init statistics,
     * the channel order replacement and the device id request.
     */
    private void Init_CallbackSuccess(final int flag) {

        initUpdateManager();
        Logs.i(TAG, "start netInitStatistics " + " flag = " + flag);
        Brasaria_Statistics_Entry.getInstance().SendInitStatistics(
                Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());

        /*********Channel Replace Order***********/
        Brasaria_Channels_Manage.getInstance().Channel_ReplaceOrder();

        /**********GetDeviceUniqueId Begin***********/
        Brasaria_Account_GetDeviceUniqueId mGetDeviceUniqueId = new Brasaria_Account_GetDeviceUniqueId(
                Brasaria_Entry_Model.mActivity);
        mGetDeviceUniqueId.GetDeviceUniqueId();
        /**********GetDeviceUniqueId End*************/
        if (GameInfo.GameType_Console.equals(GameInfo.GameType)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null value, when the manifest has no such key, still runs implicit logon,
                    // because only the exact text "NO" skips it.
                    if (!"NO".equals(useImplicitLogon)) {
                        Logs.i(TAG, "go to ImplicitLogon");
                        Brasaria_Entry_Pay.getInstance().ImplicitLogon(
                                flag);
                    }
                    Brasaria_OfflineManager.getInstance().ManageOffline(true);
                }
            }).start();
        }
        /*************start Handler Event*****************/
        if (flag == Brasaria_Init_Net.INIT_NET_LOGIN) {
            Brasaria_Loading.stop_Loading();
            Brasaria_Statics.IsExecute = false;
            Brasaria_Login();
        } else if (flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO) {
            Brasaria_Loading.stop_Loading();
            Brasaria_Statics.IsExecute = false;

            Brasaria_Login_SupportPreApi(Brasaria_Entry_Account.UserName,
                    Brasaria_Entry_Account.UserPwd);
        }
        // Debug logs kept from earlier runs are resent at the end of every successful init.
        new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity).ReSendLogs();

    }

    /**
     * Two-outcome callback: Success carries no data, and Fail carries an int type.
     */
    public interface Init_NetFromPay_callback {
        public void Success();

        public void Fail(int type);
    }

    /******************* 渠道接口 连运推广 （接口自定义）**************************/

    public String Brasaria_Channel_Spreads(String... arg) {
        // Passes the arguments through to the channel manager unchanged and returns its string
        // result.
        return Brasaria_Channels_Manage.getInstance().Channel_Spreads(arg);
    }

    public String Brasaria_Channel_Spreads(HashMap<String, Object> value,
                                          Object... arg) {
        return Brasaria_Channels_Manage.getInstance().Channel_Spreads(value,
                arg);
    }

    public void Brasaria_SetSpreadsCallBack(Brasaria_SpreadsCallBack callback) {
        // Stored globally, so only the last callback set receives spreads events.
        Brasaria_Statics.mSpreadsCallBack = callback;
    }

    public boolean Brasaria_EnableMusic() {
        // The channel manager decides whether in-game music is allowed.
        return Brasaria_Channels_Manage.getInstance().Channel_EnableMusic();
    }

    /******************* 渠道接口 连运推广 **************************/

    /**
     * 返回登录类型
     **/
    public String getLoginType() {
        // Before Brasaria_Init the user info is null, so this returns null.
        if (Brasaria_Entry_Model.getInstance().userInfo != null) {
            return Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
        }
        return null;
    }

    /********************Ranking List Start******************************************/
	/*
	 * Brasaria_RandListScore 排行榜上传自定义分数
	 * @param score 表示分数
	 * @param type 表示上传类型
	 */

    public void Brasaria_RandListScore(int score, int type,
                                      Brasaria_RankList_ScoreCallBack score_callBack) {
        // Score, type and callback go to the ranking module together with the stored Activity.
        Brasaria_RankList.getInstance().Brasaria_OperatScore(Brasaria_Entry_Model.mActivity, score,
                type, score_callBack);
    }

	/*
	 * Brasaria_RankListAnyCompaign 大众排行榜活动是否开启 
	 * @param rankList_callBack 返回活动状态
	 */

    public void Brasaria_RankListAnyCompaign(
            Brasaria_RankList_CallBack rankList_callBack) {
        // The callback receives whether the ranking activity is open; this method returns nothing
        // itself.
        Brasaria_RankList.getInstance().Brasaria_IsOperat(Brasaria_Entry_Model.mActivity,
                rankList_callBack);
    }

	/*
	 * Brasaria_OpenRankList 大众排行榜
	 */

    public void Brasaria_OpenRankList() {
        Brasaria_RankList.getInstance().Brasaria_OpenRankList(Brasaria_Entry_Model.mActivity);
    }

    public void Brasaria_OpenRankListActivity(
            Brasaria_RankList_ActivityCallBack activityCallBack) {
        Brasaria_RankList.getInstance().Brasaria_OpenRankListActivity(Brasaria_Entry_Model.mActivity,
                activityCallBack);
    }

    /********************Ranking List END******************************************/

	/*
	 * Brasaria_ActivityNoticeisNotice 大众新闻资讯
	 * @param activityNoticeListener 返回是否开启
	 */

    public void Brasaria_ActivityNoticeisNotice(
            Brasaria_ActivityNotice.ActivityNoticeListener activityNoticeListener) {
        // Notice state comes back through the listener, not as a return value.
        Brasaria_ActivityNotice.getInstance().Brasaria_isNotice(
                Brasaria_Entry_Model.mActivity, activityNoticeListener);
    }

	/*
	 * Brasaria_OpenActivityNoticeWebView 大众新闻资讯活动列表
	 */

    public void Brasaria_OpenActivityNoticeWebView() {
        Brasaria_ActivityNotice.getInstance().Brasaria_OpenNoticeWebView(
                Brasaria_Entry_Model.mActivity);
    }

    public String getServiceId() {
        // These getters read keys from the SDK configuration through get_cfg_value and return its
        // values as they are, with no caching here.
        return Brasaria_Statics.get_cfg_value("serviceId");
    }

    public String getChannelId() {
        return Brasaria_Statics.get_cfg_value("channelId");
    }

    public String getChannelName() {
        return Brasaria_Statics.get_cfg_value("channelName");
    }

    public String getDeviceGroupId() {
        return Brasaria_Statics.get_cfg_value("deviceGroupId");
    }

    public String getOpId() {
        return Brasaria_Statics.get_cfg_value("opid");
    }

    public String getGameAbout() {
        // Reads the about text from the game section of the info data, not from the cfg keys used
        // by the getters around it.
        return Brasaria_Statics.get_info_value("game", "about");
    }

    public String getLocaleId() {
        return Brasaria_Statics.get_cfg_value("localeId");
    }

    /********************** 游戏礼包 *****************/
    /**
     * mListener  Brasaria_GiftExchangeCallBack      用于返回礼包码兑换状态，用于区分成功还是失败以及失败原因
     */
    public void Brasaria_GiftExchange(String GiftCode, String url, final String extendParams, final Brasaria_GiftExchangeCallBack mListener) {

        // A null listener cannot be told of failure, so only a toast is shown and nothing is
        // requested.
        if (mListener == null) {
            Toast.makeText(Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断是否打开任何一个网络
        if (!(DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable())) {
            Toast.makeText(Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork_ex"),
                    Toast.LENGTH_SHORT).show();
            mListener.Brasaria_Fail(Brasaria_ErrorCode.NetWorkError);
            return;
        }
        // 判断礼包码是否为空
        if (Brasaria_Statics.IsNull(GiftCode)) {
            Toast.makeText(Brasaria_Entry_Model.mActivity,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_libao_21185"),
                    Toast.LENGTH_SHORT).show();
            mListener.Brasaria_Fail(Brasaria_ErrorCode.GiftExchange_GiftCode);
            return;
        }
        // start shows the loading view, and the result callback stops it before the status is
        // checked.
        Brasaria_Charge_GetChargeInfo mGiftExchange = new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity);
        mGiftExchange.start_GiftExchange(new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {

            @Override
            public void start() {
                Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
            }

            @Override
            public void GetChargeInfo_Res(int status, int code, JSONObject res) {
                Brasaria_Loading.stop_Loading();
                // Success needs both code 21000 and status 0. The packageId from the response goes
                // to the listener along with the caller's extendParams.
                if (code == 21000 && status == 0) {
                    try {
                        String packageId = res.getString("packageId");
                        mListener.Brasaria_Success(packageId, extendParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 失败回调要再用户页面处理
                        mListener.Brasaria_Fail(Brasaria_ErrorCode.GiftExchange_Data);
                    }
                } else {
                    // The server code selects the message string. For example, code 21185 looks up
                    // "brasaria_libao_21185". An unknown code gets the generic message with the
                    // code in brackets.
                    String s_error = "brasaria_libao_" + code;
                    int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, s_error, "string");
                    if (ErrorCodeID > 0) {
                        Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, s_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_unknownerror")
                                + "[" + code + "]", Toast.LENGTH_SHORT).show();
                    }
                    // 失败回调要再用户页面处理
                    mListener.Brasaria_Fail(code);

                }

            }
        }, GiftCode, url, extendParams);
    }

    public boolean Brasaria_ShowAdvertisement() {
        // Only an adOpen value of exactly 1 enables ads. This reads netInitData, which
        // Brasaria_Init creates.
        if (Brasaria_Entry_Model.getInstance().netInitData.getAdOpen() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps the function name and its JSON parameters as "function" and "params", then sends them
     * as log 114 with key "sdk-debug". Calls without arguments pass an empty string as params.
     */
    private void sendCheckLog(String function, String json) {
        Logs.i("msg", "function == " + function + ", json == " + json);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("function", function);
        map.put("params", json);
        Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("114",
                "sdk-debug", map);
    }

    public void EnterServiceQuestion() {
        // Opens the service question screen through the service entry.
        Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
    }

    public void Brasaria_onRequestPermissionsResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
        // Only the channel manager receives permission results, including those for the request
        // made in Brasaria_Init.
        Brasaria_Channels_Manage.getInstance().onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the channel manager receives the saved state Bundle.
        Brasaria_Channels_Manage.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Brasaria_channelsDispatcher <br>
     * 渠道事件分发
     */
    public boolean Brasaria_channelsDispatcher(Activity activity, HashMap<String, Object> value,
                                              Brasaria_DispatcherCallBack dispatcherCallBack) {
        // Uses the Activity passed in, not the one stored by getInstance.
        return Brasaria_Channels_Manage.getInstance().ChannelsDispatcher(activity, value,
                dispatcherCallBack);
    }

    public void Brasaria_GetPushToken(Brasaria_PushCallBack callbasck) {
        // The push token is delivered to the callback; nothing is returned here.
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity)
                .Brasaria_GetPushToken(callbasck);
    }

    public void Brasaria_PushChannel_Spreads(HashMap<String, Object> value) {
        // Push spreads go to the push entry, not the channel manager used by
        // Brasaria_Channel_Spreads.
        Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Channel_Spreads(value);
    }

    public void Brasaria_SendAnalyticsInfoLog(String logKey,
                                             HashMap<String, Object> logValue) {
        Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog start");
        // When an analytics channel is present, the event goes to it with an empty log ID.
        // Otherwise it is sent through the statistics path as log 115.
        if (Brasaria_Analytics_Channels_Manage.getInstance().getAnalytics_Base() != null) {
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base != null");
            Brasaria_Analytics_Channels_Manage
                    .getInstance()
                    .Brasaria_SendAnalyticsInfoLog("",
                            logKey,
                            logValue);
        } else {
            // The fallback log puts the event key, the parameters as JSON and an empty advertiser
            // field under fixed keys. eventParas is null when the parameter map is empty.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("eventKey", logKey); // eventkey
            map.put("eventParas", HashMapToJson(logValue));//  eventparams
            map.put("advertiserTo", "");  // advertiserto


            Brasaria_SendGameInfoLog("115",
                    "sdk-three-party-access",
                    map);
            Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base == null  发送115 日志");
        }

    }

    /**
     * Returns null for an empty map, or when any exception, including a null map, escapes.
     * Otherwise each entry is copied under its key; for example, {"level": 5} becomes the JSON
     * object {"level":5}.
     */
    private JSONObject HashMapToJson(HashMap<String, Object> LogValue) {

        try {
            if (!LogValue.isEmpty()) {
                JSONObject jLogValue = new JSONObject();
                Iterator iter = LogValue.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Object val = LogValue.get(key);
                    try {
                        // A value JSONObject rejects is logged and skipped, so the remaining
                        // entries are still copied.
                        jLogValue.put(key, val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                return jLogValue;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }


    }
}
