/*
 * Holds one channel adapter for the whole process and forwards SDK and Activity lifecycle calls to
 * it. init reads a package and class name from
 * brasaria.android.channels.Info.Brasaria_Channels_Info by reflection and sets
 * Brasaria_Statics.SDKVER. For the GW package it reports success at once; otherwise it
 * instantiates the named Brasaria_Base_Charging subclass and calls its Init. The adapter lives in
 * a static field, so init must run before the forwarding methods do anything. Until then, and
 * whenever no adapter was loaded, each forwarding method logs and returns a fixed default.
 */
package brasaria.android.channels;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Manage {
	private static Brasaria_Channels_Manage mInstance = null;
	/**
	 * Static, so the adapter is shared process-wide; null means none is loaded, which is the case
	 * before init, for the GW package and after any failed load.
	 */
	private static Brasaria_Base_Charging mCharging_Base = null;
	private static final String TAG = "Brasaria_Channels_Manage";

	private Brasaria_Channels_Manage() {
	}

	public static Brasaria_Channels_Manage getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Channels_Manage();
		}
		return mInstance;
	}

	public void init() {
		// Each init starts with no adapter and step 0, so a failed load leaves the forwarding
		// methods on their null defaults and the catch blocks read a fresh step.
		mCharging_Base = null;
		step = 0;
		try {
			Logs.i("info", "init_BaseClass  init+++++++++++++++++++++++++++++");
			// 1 means the info class named the GW package; no adapter is loaded and success is
			// reported here.
			int id = init_BaseClass();
			if (id == 1) {
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			} else {
				// 0 with an adapter means the adapter's own Init runs and this method reports
				// nothing further; 0 without one means the names were missing or reflection
				// failed.
				if (mCharging_Base != null) {
					mCharging_Base.Init();
				} else {
					Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  " + "ClassNotFoundException, e = " + e);
			if (step == 1) {
				Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + Brasaria_Statics.GW_VER;
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			} else {
				Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  " + "IllegalAccessException, e = " + e);
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  " + "InstantiationException, e = " + e);
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
		}
	}

	/**
	 * True only once init has loaded an adapter; false before init and for the GW package.
	 */
	public boolean checkChanne() {
		if (mCharging_Base == null) {
			return false;
		} else
			return true;
	}

	/**
	 * Progress marker for init_BaseClass, read by init's ClassNotFoundException handler: 1 while
	 * loading the info class, 2 once it loaded, 3 once the adapter was instantiated.
	 */
	private int step = 0;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		String packageName = null;
		String className = null;
		String ver = null;
		step = 1;
		Class infoClass = Class.forName("brasaria.android.channels.Info.Brasaria_Channels_Info");
		step = 2;
		try {
			Method method_package = infoClass.getDeclaredMethod("getPackageName");
			Method method_class = infoClass.getDeclaredMethod("getClassName");
			Method method_ver = infoClass.getDeclaredMethod("getChannelsVer");
			// The getters are called as instance methods, each on a new instance of the info
			// class, so that class needs an accessible no-argument constructor.
			packageName = (String) method_package.invoke(infoClass.newInstance());
			className = (String) method_class.invoke(infoClass.newInstance());
			ver = (String) method_ver.invoke(infoClass.newInstance());
			// For example VER "5" and ver "12" give "5.12"; a null ver still concatenates, giving
			// "5.null".
			Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + ver;
			Logs.i("info", "init_BaseClass  channels packageName = " + packageName + " ,className = " + className
					+ " , Brasaria_Statics.SDKVER = " + Brasaria_Statics.SDKVER);
			// Only the GW package short-circuits; any other package, including null, falls through
			// to the name check below.
			if (packageName != null) {
				if ("brasaria.android.channels.GW".equals(packageName)) {
					return 1;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  " + "SecurityException e = " + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  " + "NoSuchMethodException e = " + e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  " + "IllegalArgumentException e = " + e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  " + "InvocationTargetException e = " + e);
		}

		// Either name failing Brasaria_Statics.IsNull ends the load with 0 and no adapter, which
		// init turns into InitFail.
		if (Brasaria_Statics.IsNull(packageName) || Brasaria_Statics.IsNull(className)) {
			return 0;
		} else {
			// A missing channel class throws ClassNotFoundException at step 2, and a class that is
			// not an Brasaria_Base_Charging throws ClassCastException, which init does not catch.
			mCharging_Base = (Brasaria_Base_Charging) (Class
					.forName(packageName + "." + className)).newInstance();
			// Set only after a successful cast, so step 3 marks a usable adapter.
			step = 3;
			return 0;
		}
	}

	/**
	 * Pay, Login and Exit return false when no adapter is loaded, so a false result alone does not
	 * show whether an adapter ran.
	 */
	public boolean Pay() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Pay() " + "mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Pay();
	}

	public boolean Login() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Login() " + "mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Login();
	}

	public void Destroyed() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Destroyed() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Destroyed();
	}

	public void ConfigurationChanged(Configuration newConfig) {
		if (mCharging_Base == null) {
			Logs.i("info",
					"Brasaria_Channels_Manage--->ConfigurationChanged(Configuration newConfig) " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onConfigurationChanged(newConfig);
	}

	public boolean Exit() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Exit() " + "mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Exit();
	}

	/**
	 * The return value names who handles the switch: "brasaria" when no channel is loaded,
	 * otherwise "channel".
	 */
	public String SwitchAccount() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->SwitchAccount() " + "mCharging_Base is NULL!!!");
			return "brasaria";
		}
		mCharging_Base.SwitchAccount();
		return "channel";
	}

	public void Goto_UserCenter() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Goto_UserCenter() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Goto_UserCenter();
	}

	/**
	 * Returns false without an adapter, so charge data passed here is dropped when running without
	 * a channel.
	 */
	public boolean Analysis_ChargrInfo(JSONObject data) {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Analysis_ChargrInfo() " + "mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Analysis_ChargrInfo(data);
	}

	public void logout() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->logout() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.logout();
	}

	public void onStart() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onStart() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onStart();
	}

	public void onResume() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onResume() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onResume();
	}

	public void onPause() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onPause() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onPause();
	}

	public void onStop() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onStop() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onStop();
	}

	public void onRestart() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onRestart() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onRestart();
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onActivityResultBrasariaPay() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}
	
	public void onNewIntent(Intent intent){
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onNewIntent() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onNewIntent(intent);
	}

	/**
	 * Returns an empty string without an adapter, not null as the Channel_Spreads methods do.
	 */
	public String GetEnableInterface() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->GetEnableInterface() " + "mCharging_Base is NULL!!!");
			return "";
		}
		return mCharging_Base.GetEnableInterface();
	}

	/**
	 * The adapter's boolean result is discarded; callers get no sign whether the game was paused.
	 */
	public void Action_Pause() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Action_Pause() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Action_Pause();
	}

	public void ShowFloatFrame() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->ShowFloatFrame() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.ShowFloatFrame();
	}

	public void CloseFloatFrame() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->CloseFloatFrame() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.CloseFloatFrame();
	}

	/**
	 * Forwards to the lower-case sendRoleInfo, whose base version only logs its arguments.
	 */
	public void SendRoleInfo(int type, String serverid, String rolename, String roleid) {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->SendRoleInfo() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.sendRoleInfo(type, serverid, rolename, roleid);
	}

	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath,
			String shareNetUrl) {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->GoSnsShare() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.GoSnsShare(thirdType, shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
	}
	/**
	 * Both Channel_Spreads overloads return null without an adapter, which is also what the base
	 * versions return when a channel does not override them.
	 */
	public String Channel_Spreads(String... arg){
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Channel_Spreads() " + "mCharging_Base is NULL!!!");
			return null;
		}
		return mCharging_Base.Channel_Spreads(arg);
	}
	public String Channel_Spreads(HashMap<String, Object> value,Object... data){
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Channel_Spreads() " + "mCharging_Base is NULL!!!");
			return null;
		}
		return mCharging_Base.Channel_Spreads(value,data);
	}
	
	public void Channel_ReplaceOrder(){
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Channel_ReplaceOrder() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Channel_ReplaceOrder();
	}
	
	/**
	 * Defaults to true without an adapter, matching the base Channel_EnableMusic, so background
	 * music plays unless a loaded channel returns false.
	 */
	public boolean Channel_EnableMusic(){
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->Channel_EnableMusic() " + "mCharging_Base is NULL!!!");
			return true;
		}
		return mCharging_Base.Channel_EnableMusic();
	}
	
	/**
	 * onSaveInstanceState and onRequestPermissionsResult are empty in the base class, so they do
	 * nothing unless the adapter overrides them.
	 */
	public void onSaveInstanceState(Bundle outState){
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onSaveInstanceState() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onSaveInstanceState(outState);
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Channels_Manage--->onRequestPermissionsResult() " + "mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Returns false without an adapter, as the base ChannelsDispatcher does, so the dispatcher
	 * callback is never invoked in that case.
	 */
	public boolean ChannelsDispatcher(Activity activity, HashMap<String, Object> value, Brasaria_DispatcherCallBack dispatcherCallBack){
		if(mCharging_Base == null){
			Logs.i("info", "Brasaria_Channels_Manage--->ChannelsDispatcher() " + "mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.ChannelsDispatcher(activity, value, dispatcherCallBack);
	}
}
