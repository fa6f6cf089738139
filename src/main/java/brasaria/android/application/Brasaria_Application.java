/*
 * Base Application that installs a crash handler when its base context is attached. In onCreate it
 * loads two optional channel classes, analytics and push, by reflection and calls an init method
 * on each, passing the stored mApplication. setApplication must run before onCreate, or both init
 * methods receive null. A missing class or a reflection failure is only logged, and the remaining
 * overrides just log their arguments.
 */
package brasaria.android.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Method;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Application extends Application {

	private final String LOG_TAG = "Brasaria_Application_BASE >> ";

	/**
	 * Context handed to the channel init methods; this object itself is never passed.
	 */
	public Application mApplication;

	/**
	 * The class needs an accessible no-argument constructor and a public init_Analytics(Context)
	 * method.
	 */
	private static final String Our_Application_Name = "brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Application";
	private static final String Our_Application_InitMethod = "init_Analytics";

	private static final String Our_Push_Application_Name = "brasaria.android.channels.Push.Info.Brasaria_Push_Application";
	private static final String Our_Push_Application_InitMethod = "init_Push";

	public void setApplication(Application application) {
		Logs.i("info", LOG_TAG + "setApplication  application = " + application);
		this.mApplication = application;
	}

	@Override
	public void attachBaseContext(Context base) {
		Logs.i("info", LOG_TAG + "attachBaseContext base = " + base);
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext, so the crash handler receives a context that is
		// already attached, before onCreate.
		Ourplam_attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		Logs.i("info", LOG_TAG + "onCreate ");
		// Analytics is initialised before push; a failure in one does not stop the other, since
		// each failure is caught separately.
		init_Analytics(this.mApplication);
		init_Push(this.mApplication);
	}

	@Override
	public void onTerminate() {
		Logs.i("info", LOG_TAG + "onTerminate ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logs.i("info", LOG_TAG + "onConfigurationChanged newConfig = " + newConfig);
	}

	@Override
	public void onLowMemory() {
		Logs.i("info", LOG_TAG + "onLowMemory onLowMemory ");
	}

	@Override
	public void onTrimMemory(int level) {
		Logs.i("info", LOG_TAG + "onTrimMemory level = " + level);
	}

	public void Ourplam_attachBaseContext(Context base) {
		Log.i("msg", "Brasaria_Channels_Application Ourplam_attachBaseContext");
		Brasaria_CrashHandler.getInstance().init(base);
	}

	public void init_Analytics(final Context mContext) {
		init_Application(mContext, Our_Application_Name, Our_Application_InitMethod, new Object[] { Context.class });
	}

	public void init_Push(final Context mContext) {
		init_Application(mContext, Our_Push_Application_Name, Our_Push_Application_InitMethod, new Object[] { Context.class });
	}

	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private void init_Application(Context mContext, String classname, String MethodName, Object[] args) {
		Logs.i("info", " Brasaria_Channels_Application base init_Application ");
		Class<?> ClassObj = null;
		try {
			ClassObj = Class.forName(classname);
			if (ClassObj != null) {
				Object instance = ClassObj.newInstance();
				Class[] parameterTypes = { Context.class };
				// getMethod finds only public methods, including inherited ones.
				Method method = ClassObj.getMethod(MethodName, parameterTypes);
				Logs.i("info", " Brasaria_Channels_Application base init_Application = " + instance);
				if (instance != null) {
					method.invoke(instance, mContext);
				}
			}
		} catch (InstantiationException e) {
			Logs.i("info", " Brasaria_Channels_Application base InstantiationException e = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Logs.i("info", " Brasaria_Channels_Application base IllegalAccessException e = " + e.getMessage());
		} catch (ClassNotFoundException e) {
			Logs.i("info", " Brasaria_Channels_Application base ClassNotFoundException e = " + e.getMessage());
		} catch (Exception e) {
			Logs.i("info", " Brasaria_Channels_Application base Exception e = " + e.getMessage());
		}
	}

}
