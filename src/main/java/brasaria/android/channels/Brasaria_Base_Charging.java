package brasaria.android.channels;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.tools.android.logs.Logs;

/**
 * Channel adapter loaded by reflection in Brasaria_Channels_Manage; lifecycle and payment hooks are
 * abstract, the extension hooks default to logging only.
 */
public abstract class Brasaria_Base_Charging {

	protected static final String Log_Tag = "Base_Charging";
	/**
	 * 渠道初始化
	 */
	public abstract void Init();

	/**
	 * 渠道登录
	 */
	public abstract boolean Login();

	/**
	 * 渠道销毁
	 */
	public abstract void Destroyed();

	/**
	 * 渠道退出
	 */
	public boolean Exit() {
		// false by default, which Brasaria_Channels_Manage.Exit passes on unchanged.
		return false;
	}

	/**
	 * 渠道切换帐号
	 */
	public abstract void SwitchAccount();

	/**
	 * 进入渠道个人中心
	 */
	public abstract void Goto_UserCenter();

	/**
	 * 渠道注销
	 */
	public abstract void logout();

	/**
	 * 渠道支付
	 */
	public abstract boolean Pay();

	/**
	 * 渠道计费
	 * 
	 * @param data
	 * @return
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	/**
	 * 获取渠道可执行接口
	 */
	public abstract String GetEnableInterface();

	/**
	 * 暂停GW游戏,用于渠道支付及弹窗时暂停
	 * 
	 * @return
	 */
	public boolean Action_Pause() {
		// false by default, so no pause is performed unless a channel overrides it.
		return false;
	}

	/**
	 * 显示官方浮动按钮
	 */
	public abstract void ShowFloatFrame();

	/**
	 * 关闭官方浮动按钮
	 */
	public abstract void CloseFloatFrame();

	/**
	 * Activity onStart()
	 */
	public abstract void onStart();

	/**
	 * Activity onResume()
	 */
	public abstract void onResume();

	/**
	 * Activity onPause()
	 */
	public abstract void onPause();

	/**
	 * Activity onStop()
	 */
	public abstract void onStop();

	/**
	 * Activity onRestart()
	 */
	public abstract void onRestart();

	/**
	 * Activity onConfigurationChanged()
	 */
	public abstract void onConfigurationChanged(Configuration newConfig);

	/**
	 * Activity onNewIntent()
	 */
	public void onNewIntent(Intent intent) {
		Logs.i("info", "onNewIntent()");
	}

	/**
	 * 渠道分享
	 * 
	 * @param thirdType
	 *            通过ourpalm标准接口传入的值，标准值为 1（朋友圈） 2（微信好友） 3（QQ好友） 4（QQ空间） 5（微博）
	 *            6（Facebook） 7(Twitter) 8（Line） 9（不直接分享，标准语法调用可第三方分享界面...）
	 *            作用：传入渠道值，传对可走渠道直接分享，传错则无效，该值用于EN SDK跟渠道的对应，供渠道针对厂商分享使用
	 * @param shareTitle
	 * @param shareContent
	 * @param shareLocalImgPath
	 * @param shareNetUrl
	 */
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath,
			String shareNetUrl) {
		Logs.i("info", "GoSnsShare, " + "thirdType == " + thirdType + ", " + "shareTitle == " + shareTitle + ", "
				+ "shareContent == " + shareContent + ", " + "shareLocalImgPath == " + shareLocalImgPath + ", "
				+ "shareNetUrl == " + shareNetUrl);
	}

	/**
	 * 提交角色信息至渠道接口
	 */
	public void sendRoleInfo(int type, String serverid, String rolename, String roleid) {
		Logs.i("info", "sendRoleInfo, " + "type == " + type + ", " + "serverid == " + serverid + ", " + "rolename == "
				+ rolename + ", " + "roleid == " + roleid);
	}

	/**
	 * 监听渠道中的onActivityResult()，比如说拍照逻辑等可能会回调到onActivityResult()
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		Logs.i("info", "Base_Charging onActivityResultBrasariaPay" + " requestCode =" + requestCode + ",resultCode = "
				+ resultCode + ",data = " + data);
	}

	/**
	 * channels spreads 拓展接口
	 * 
	 * @param Param
	 * @return
	 */
	public String Channel_Spreads(String... Param) {
		// Logs the array reference, not its contents, and returns null when not overridden.
		Logs.i("info", "Base_Charging Channel_Spreads data =" + Param);
		return null;
	}
	
	
	/**
	 * channels spreads 拓展接口
	 * HashMap<String, Object> value typeFlag:action data:对应内容
	 * */
	public String Channel_Spreads(HashMap<String, Object> value,Object... data) {
		// Returns null unless overridden, the same as the manager returns when no channel is
		// loaded.
		Logs.i("info", "Base_Charging Channel_Spreads data =" + data);
		return null;
	}

	/**
	 * 在调用成功后重新获取订单号，作为渠道下单的别名
	 */
	public void Channel_ReplaceOrder() {
		Logs.i("info", "Base_Charging do Channel_ReplaceOrder ");
	}

	/**
	 * 设置是否需要播放背景音乐 true播放，false不播放
	 * 
	 * @return
	 */
	public boolean Channel_EnableMusic() {
		// Music stays on by default, matching the manager's fallback when no channel exists.
		return true;
	}
	
	/**
	 * 渠道黑屏重启相关,返回相关值
	 * @param outState
	 */
	public void onSaveInstanceState(Bundle outState){}
	/**
	 * 渠道相关重新获取权限回调
	 * 针对Android6.0以上的系统权限
	 * 
	 * */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}
	
	/**
	 * 渠道相关事务处理器
	 * 主要处理带回调事件的拓展功能
	 * 
	 * @param activity 执行所在的Activity
	 * @param value 业务数据
	 * @param dispatcherCallBack
	 *            执行后的回调
	 * */
	public boolean ChannelsDispatcher(Activity activity, HashMap<String, Object> value, Brasaria_DispatcherCallBack dispatcherCallBack){
		// false means the dispatcher did not handle the request, so the callback is never invoked
		// here.
		return false;
	}
}
