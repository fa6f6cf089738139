/*
 * Starts a purchase or an implicit login and reports results through callbacks kept in
 * Brasaria_Statics. Brasaria_Pay_FormSdk checks its inputs and then takes one of two routes. A
 * console game with the offline_fee.cfg asset builds its ChargeInfo locally and pays through the
 * channel manager. Otherwise charge info is fetched from the server, and the reply leads to either
 * channel payment or web payment through driver_url. Each rejected step reports a failure through
 * the stored payment callback and clears the global IsExecute flag, which blocks overlapping
 * purchases. ImplicitLogon installs a login callback that uses the role data stored by
 * SetRoleInfo.
 */
package brasaria.android.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_Entry_Pay{
	private static Brasaria_Entry_Pay mBrasaria_Entry_Pay=null;
	/**
	 * Lazily creates the shared instance and checks again under the class lock, so two threads
	 * racing on the first call do not both construct one.
	 */
	public static Brasaria_Entry_Pay getInstance(){
		if (mBrasaria_Entry_Pay == null){
			synchronized(Brasaria_Entry_Pay.class) {
				if (mBrasaria_Entry_Pay == null)
					mBrasaria_Entry_Pay = new Brasaria_Entry_Pay();
			}
		}
		return mBrasaria_Entry_Pay;
	}
	
	/**
	 * Role data read only by the ImplicitLogon callback; a null id or name there falls back to the
	 * account's user id or user name, and the other fields keep these defaults until SetRoleInfo
	 * is called.
	 */
	private String mRoleId;
	private String mRoleName;
	private String mRoleLv = "1";
	private String mRoleVipLv = "1";
	private String mServerId = "1";
	private String mServerName = "zone one";
	
	public void SetRoleInfo(String roleid,String rolename,String rolelv,String roleviplv,String serverid,String servername){
		mRoleId = roleid;
		mRoleName = rolename;
		mRoleLv = rolelv;
		mRoleVipLv = roleviplv;
		mServerId = serverid;
		mServerName = servername;
	}
	
	public void Brasaria_Pay_FormSdk(final String propId, String chargeCash, final String currencyType,
			final String propName,final String propCount, final String propDes, final String Gameurl,
			final String virtualCoinUnit, final String virtualCoin,final String ExtendParams,Brasaria_PaymentCallBack callBack,final String rolelv,final String roleviplv){
		Logs.i("info","Brasaria_Pay_FormSdk propName == "+propName+", propCount == "+propCount);
		// IsExecute is a process-wide busy flag: a second call made while a purchase is in
		// progress returns without any callback, so every exit path below must clear it.
		if(Brasaria_Statics.IsExecute){
			Logs.e("info", "Brasaria_Pay IsExecute == true");
			return;
		}
		Brasaria_Statics.IsExecute = true;
		//-1. 检查回调 
		if(callBack == null){
			// With no callback, this failure can only be shown as a toast.
			Logs.e("info", "  Brasaria_Pay callBack = null");
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.IsExecute = false;
			return;
		}

		// Kept globally so the dialog buttons, the binding-page close handler and the async
		// response handler below can all report through it.
		Brasaria_Statics.mChargingResult = callBack;
		
		// Cleared first so a failed attempt never leaves the previous purchase's charge info in
		// the model.
		Brasaria_Entry_Model.getInstance().mChargeInfo = null;		
		// 0.道具ID 判空
		if (Brasaria_Statics.IsNull(propId) || Brasaria_Statics.IsNull(propName)) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pbiderror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Params_Error, "", "");
			Brasaria_Statics.IsExecute = false;
			return;
		}
		
		//离线计费
		if (GameInfo.GameType_Console.equals(GameInfo.GameType) && Brasaria_Statics.FileIsExist_Assets("offline_fee.cfg")){
			Brasaria_Entry_Model.getInstance().mChargeInfo = new ChargeInfo();
			Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(propName);
			Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(propCount);
			Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(propDes);
			Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit(virtualCoinUnit);
			Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin(virtualCoin);
			Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyPrice(chargeCash);
			Brasaria_Entry_Model.getInstance().mChargeInfo.setPropId(propId);
			Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyType(currencyType);
			
			if (Brasaria_Channels_Manage.getInstance().Analysis_ChargrInfo(null))
				Brasaria_Channels_Manage.getInstance().Pay();
			else 
			{
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
				Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.PraseData_Error, "",propId);
				Brasaria_Statics.IsExecute = false;
			}	
			return;
		}
					
		// 1.判断网络
		if (!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) {
			// The dialog reports the failure only when a button is pressed, but the flag is
			// cleared at once, so a new purchase can start before the user answers.
			OpennetworkTip(propId);
			Brasaria_Statics.IsExecute = false;
			return;
		}	
		
		// 3.判断有无用户信息
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())&&GameInfo.GameType_Online.equals(GameInfo.GameType)){
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Params_Error, "",propId);
			Brasaria_Statics.IsExecute = false;
			return;
		}	
		
		// Role checks, the login-state check and forced tourist binding apply only to online
		// games.
		if(GameInfo.GameType_Online.equals(GameInfo.GameType)){
		// 4.判断是否传入游戏角色信息
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId())||
				Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName())||
				Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId())) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_setgameinfoerror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Params_Error, "",propId);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		
		// Any GameRoleLoginType other than 2 is reported as a parameter error.
		if(Brasaria_Statics.GameRoleLoginType != 2){
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_gameinfologin_noset"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Params_Error, "",propId);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		
		//5.判断是否游客，并且有没有强制绑定		
		if(!Brasaria_Account.check_UserTYPE()
				&&Brasaria_Entry_Model.getInstance().netInitData.getForceTouristBindSwitch().equals("1")
				&& Brasaria_Entry_Model.getInstance().netInitData.getSandBoxSwitch().equals("0")){
				//绑定提示
				Brasaria_Account.BindAccount_PAY(Brasaria_Entry_Model.mActivity, new Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback(){

					@Override
					public void Close_Webview() {
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.Charging_Params_Error, "",propId);
						Brasaria_Statics.IsExecute = false;
						
					}
					
				});
				// IsExecute stays set until the binding page closes and Close_Webview clears it.
				return;
		}
		}
		
		// 6.调取SDK服务器获取计费信息
		Brasaria_Charge_GetChargeInfo mGetChargeInfo = new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity);
		// start shows the loading view before the request, and GetChargeInfo_Res hides it first
		// whatever the outcome.
		mGetChargeInfo.start_getChargeInfo_new(propId, propName, propCount, chargeCash, currencyType, ExtendParams, Gameurl, virtualCoinUnit, virtualCoin, new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener(){
			@Override
			public void start() {
				//7.loading 显示
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_prepareing"), false);
			}

			@Override
			public void GetChargeInfo_Res(int status, int code, JSONObject res) {
				//8.loading 隐藏
				Brasaria_Loading.stop_Loading();							
				// Only code 21000 with status 0 counts as success; any other pair sends the raw
				// code to the failure callback and appends it to the toast text.
				if(code == 21000 && status == 0){
					//9.解析数据
					Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo.praseToChargeInfo(propId, currencyType, res);
					if(Brasaria_Entry_Model.getInstance().mChargeInfo == null){
						Brasaria_Statics.IsExecute = false;
						Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.PraseData_Error, "",propId);
						return;
					}
					//设置计费基本信息 道具名称 描述 数量 等
					Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(propName);
					Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(propCount);
					Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(propDes);
					Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit(virtualCoinUnit);
					Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin(virtualCoin);
					
					//渠道支付
					if(Brasaria_Entry_Model.getInstance().mChargeInfo.getChargeType().equals("1")){
						if (Brasaria_Channels_Manage.getInstance().Analysis_ChargrInfo(Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData()))
							Brasaria_Channels_Manage.getInstance().Pay();
						else {
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
							Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.PraseData_Error, "",propId);
							Brasaria_Statics.IsExecute = false;
						}
					}//网页计费
					else {
						JSONObject json = Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData();
						try {
							// A channel data object without driver_url throws JSONException, which
							// is reported as a parse error.
							String gw_payurl = json.getString("driver_url");
							Brasaria_GW_Pay.getInstance().startPay(Brasaria_Entry_Model.mActivity, gw_payurl);
						} catch (JSONException e) {
							e.printStackTrace();
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
							Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.PraseData_Error, "",propId);
							Brasaria_Statics.IsExecute = false;
						}
									
					}										
				}else {
						Brasaria_Toast.makeText(
								Brasaria_Entry_Model.mActivity,
								Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror")+code, Toast.LENGTH_SHORT);
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "",propId);
				}
				// Reached after every branch except a null parse result, including right after
				// Pay() or startPay has been started.
				Brasaria_Statics.IsExecute = false;			
			}
		},rolelv,roleviplv);
	}
	
	
	public void ImplicitLogon(int flag){
		// Assigned before the quick-login call below, so the callback is in place when that call
		// runs.
		Brasaria_Statics.mImplicitLogon = new Brasaria_ImplicitLogonCallback(){
			@Override
			public void Brasaria_Success(JSONObject res) {
				//1.登录回调
				if(Brasaria_Statics.mCallBackListener != null)
				{
					String userinfo="";
					if(res!=null)
						userinfo=res.toString();
					// Passes the session id with the raw result JSON, or an empty string when res
					// is null; this is skipped if no listener is registered.
					Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),userinfo);
				}
					
				String roleid=null;
				String rolename=null;				
				if(mRoleId == null){
					roleid = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
				}else
					roleid = mRoleId;
				if(mRoleName == null){
					rolename = Brasaria_Entry_Model.getInstance().userInfo.getUserName();
				}else
					rolename = mRoleName;
					
				//2.账号行为分析
				String logintype = Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
				// Register types send game info twice, first with type 1 and then with type 2;
				// login types send only type 2; any other login type sends none.
				if("commonRegister".equals(logintype) || "speedyRegister".equals(logintype)){
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SetGameInfo(1, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SetGameInfo(2, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
				}else if("speedyLogin".equals(logintype) || "commonLogin".equals(logintype)){
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SetGameInfo(2, mServerName, mServerId, rolename, roleid, mRoleLv, mRoleVipLv);
				}		
						
				//3.SSID 	
				Brasaria_SSID_Info ssid = new Brasaria_SSID_Info();
				ssid.QuerySSID(Brasaria_Entry_Model.mActivity);	
			}

			@Override
			public void Brasaria_Fail(int code) {
			}			
		};
		Brasaria_Account_Interface.Brasaria_Quicklogin_Implicit();
	}
	
	/**
	 * Both buttons report NetWorkError, and "open" also launches the wireless settings screen.
	 * Because the dialog is not cancelable and its key listener consumes Menu, Search and Back,
	 * the failure is reported only through a button.
	 */
	private void OpennetworkTip(final String pbid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Brasaria_Entry_Model.mActivity);
		builder.setTitle("");
		builder.setMessage(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork"));
		builder.setPositiveButton(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_open"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.NetWorkError, "",pbid);
						Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						// FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task; the
						// request code 0 is not tied to any handler shown here.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Brasaria_Entry_Model.mActivity.startActivityForResult(intent,	0);
					}
				});
		builder.setNegativeButton(
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(Brasaria_ErrorCode.NetWorkError, "",pbid);
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					return true;
				case KeyEvent.KEYCODE_SEARCH:
					return true;
				case KeyEvent.KEYCODE_BACK:
					return true;
				}
				return false;
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
}
