/*
 * Picks a channel-specific analytics implementation at runtime and forwards lifecycle and
 * event-log calls to it. init reads a package name and a class name from the channel info class by
 * reflection. It loads nothing for the "brasaria.android.channels.GW" package. Otherwise it
 * instantiates package.class and calls its Init. The loaded object sits in the static
 * mAnalytics_Base, which every forwarding method checks: while it is null they log and return.
 * That covers calls made before init, after a failed load, or on the GW channel.
 */
package brasaria.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 统计渠道的管理
 */
public class Brasaria_Analytics_Channels_Manage {
	private static final String TAG = "Brasaria_Analytics_Channels_Manage";
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static Brasaria_Analytics_Channels_Manage mInstance = null;
	/**
	 * Static, so it is shared by every caller; init clears it and may set it again.
	 */
	private static Brasaria_Base_Analytics mAnalytics_Base = null;

	private Brasaria_Analytics_Channels_Manage() {

	}

	/**
	 * Returns the same object on every call after the first.
	 */
	public static Brasaria_Analytics_Channels_Manage getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Analytics_Channels_Manage();
		}
		return mInstance;
	}

	/**
	 * Null until init has loaded an implementation.
	 */
	public Brasaria_Base_Analytics getAnalytics_Base() {
		return mAnalytics_Base;
	}

	/**
	 * 动态加载渠道统计类信息
	 */
	public void init() {
		// Cleared first, so a GW result or a failed load never leaves an implementation from an
		// earlier init call in place.
		mAnalytics_Base = null;
		try {
			Logs.i("info", "Analytics init_BaseClass  init+++++++++++++++++++++++++++++");

			// A result of 1 means the GW package; init_BaseClass sets nothing in that case, so
			// returning here leaves mAnalytics_Base null.
			int id = init_BaseClass();
			if (id == 1) {
				return;
			}
			// Still null when either name was missing or reading the names failed.
			if (mAnalytics_Base != null) {
				mAnalytics_Base.Init();
			}
		} catch (ClassNotFoundException e) {
			// Thrown when the info class or the named implementation class cannot be found;
			// nothing is loaded.
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  ClassNotFoundException, e = " + e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  IllegalAccessException, e = " + e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  InstantiationException, e = " + e);
		}

	}

	/**
	 * 
	 * @Description: 动态加载统计接口实现类
	 * @return 1 表示官网渠道, 否则 0
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	private int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		String packageName = null;
		String className = null;
		// A missing info class is not caught here; the ClassNotFoundException goes up to init.
		Class infoClass = Class.forName("brasaria.android.channels.analyticsInfo.Brasaria_Channels_Info");
		try {
			// Both getters must be declared on the info class itself and take no arguments.
			Method method_package = infoClass.getDeclaredMethod("getPackageName");
			Method method_class = infoClass.getDeclaredMethod("getClassName");
			// Each getter runs on its own fresh instance, so the info class needs an accessible
			// no-argument constructor.
			packageName = (String) method_package.invoke(infoClass.newInstance());
			className = (String) method_class.invoke(infoClass.newInstance());
			Logs.i("info", "Analytics init_BaseClass  channels packageName = " + packageName + " ,className = " + className);
			if (packageName != null) {
				if ("brasaria.android.channels.GW".equals(packageName)) {
					return 1;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  SecurityException e = " + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  NoSuchMethodException e = " + e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  IllegalArgumentException e = " + e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  InvocationTargetException e = " + e);
		}
		// When a reflection error above left a name null, this check fails and nothing is loaded,
		// but 0 is still returned.
		if (!Brasaria_Statics.IsNull(packageName) && !Brasaria_Statics.IsNull(className)) {
			// Joins the names as package + "." + class, e.g. "a.b" and "C" give "a.b.C". The cast
			// throws ClassCastException, which init does not catch, if that class is not an
			// Brasaria_Base_Analytics.
			mAnalytics_Base = (Brasaria_Base_Analytics) Class.forName(new StringBuilder(packageName).append(".").append(className).toString()).newInstance();
		}
		// 0 only means "not GW"; callers read mAnalytics_Base to learn whether an implementation
		// was loaded.
		return 0;
	}

	/**
	 * mAnalytics_Base is not cleared here, so later forwarded calls still reach the destroyed
	 * implementation.
	 */
	public void Destroyed() {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->Destroyed() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.Destroyed();
	}

	public void ConfigurationChanged(Configuration newConfig) {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->ConfigurationChanged(Configuration newConfig) mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onStart() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onCreate(savedInstanceState);
	}

	public void onStart() {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onStart() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onStart();
	}

	public void onResume() {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onResume() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onResume();
	}

	public void onPause() {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onPause() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onPause();
	}

	public void onStop() {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onStop() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onStop();
	}

	public void onRestart() {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onRestart() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onRestart();
	}

	/**
	 * Forwards the request code, result code and data unchanged.
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onActivityResultBrasariaPay() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onNewIntent() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.onNewIntent(intent);
	}

	/**
	 * logValue is passed straight through; this class neither copies nor reads it.
	 */
	public void Brasaria_SendAnalyticsInfoLog(String logID, String logKey, HashMap<String, Object> logValue) {
		if (mAnalytics_Base == null) {
			Logs.i("info", TAG + "--->onNewIntent() mAnalytics_Base is NULL!!!");
			return;
		}
		mAnalytics_Base.SendAnalyticsInfoLog(logID, logKey, logValue);
	}
}
