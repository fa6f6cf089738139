/*
 * Loads one push channel implementation at runtime and forwards activity lifecycle calls to it.
 * init reads a package name and a class name from a fixed info class, instantiates the named class
 * as the single Brasaria_Base_Push held in a static field, then calls its Init. Every forwarding
 * method checks that field first and only logs when no channel is loaded, so calls made before
 * init, or after a failed init, do nothing. init therefore has to run before the lifecycle
 * forwarders.
 */
package brasaria.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Push_Channels_Manage {
	
	private static final String Log_Tag = "our_push";
	private static final String Log_MSG = "Brasaria_Push_Channels_Manage >> ";
	
	private static Brasaria_Push_Channels_Manage mInstance = null;
	private static Brasaria_Base_Push mPush_Base = null;

	private Brasaria_Push_Channels_Manage() {
	}

	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static Brasaria_Push_Channels_Manage getInstance() {
		if (mInstance == null)
			synchronized (Ourplam_Push_Entry.class) {
				if (mInstance == null)
					mInstance = new Brasaria_Push_Channels_Manage();
			}
		return mInstance;
	}
	
	public Brasaria_Base_Push getPush_Base(){
		return mPush_Base;
	}
	
	public void init(Context context) {
		// Cleared first so that a failed load leaves no channel from an earlier init active.
		mPush_Base = null;
		
		try {
			Logs.i(Log_Tag, Log_MSG + "   init+++++++++++++++++++++++++++++");
			if(init_BaseClass() == 1)
				return ;
			// mPush_Base stays null when the info class yields no names or a reflective step
			// fails, and Init is skipped in those cases.
			if (mPush_Base != null)
				mPush_Base.Init(context);
		} catch (ClassNotFoundException e) {
			Logs.i(Log_Tag, Log_MSG + "ClassNotFoundException, e = " + e);
		} catch (IllegalAccessException e) {
			Logs.i(Log_Tag, Log_MSG + "IllegalAccessException, e = " + e);
		} catch (InstantiationException e) {
			Logs.i(Log_Tag, Log_MSG + "InstantiationException, e = " + e);
		}
	}
	
	private int init_BaseClass() throws IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		String packageName = null;
		String className = null;

		// 得到类对象
		String BaseChannel_Name = "brasaria.android.channels.Push.Info.Brasaria_Channels_Info";
		// A missing info class throws ClassNotFoundException out to init, which logs it and leaves
		// no channel.
		Class infoClass = Class.forName(BaseChannel_Name);
		try {
			Method method_package = infoClass.getDeclaredMethod("getPackageName");
			Method method_class = infoClass.getDeclaredMethod("getClassName");

			// Each getter is invoked on its own fresh instance, so the info class needs an
			// accessible no-argument constructor.
			packageName = (String) method_package.invoke(infoClass.newInstance());
			className = (String) method_class.invoke(infoClass.newInstance());
			Logs.i(Log_Tag,Log_MSG + "  channels packageName = " + packageName + " ,className = "+ className);
		} catch (SecurityException e) {
			Logs.i(Log_Tag, Log_MSG + "  SecurityException e = " + e);
		} catch (NoSuchMethodException e) {
			Logs.i(Log_Tag, Log_MSG + "  NoSuchMethodException e = " + e);
		} catch (IllegalArgumentException e) {
			Logs.i(Log_Tag, Log_MSG + "  IllegalArgumentException e = " + e);
		} catch (InvocationTargetException e) {
			Logs.i(Log_Tag, Log_MSG + "  InvocationTargetException e = " + e);
		}

		// Also reached after a logged reflective failure; when IsNull flags either name, no
		// channel is created.
		if (Brasaria_Statics.IsNull(packageName)
				|| Brasaria_Statics.IsNull(className)) {
			return 0;
		}
		// 得到类对象
		Class channelClass = Class.forName(packageName + "." + className);
		// 产生对象
		mPush_Base = (Brasaria_Base_Push) channelClass.newInstance();
		// Also 0 after creating the channel: for package a.b and class C the loaded class is
		// a.b.C, which must extend Brasaria_Base_Push and have a public no-argument constructor.
		return 0;
	}


	/**
	 * Forwards teardown to the loaded channel; with none loaded it only logs.
	 */
	public void Destroyed() {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->Destroyed() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.Destroyed();
	}
	
	public void ConfigurationChanged( Configuration newConfig) {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->ConfigurationChanged(Configuration newConfig) mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onConfigurationChanged(newConfig);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onStart() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onCreate(savedInstanceState);
	}
	
	public void onStart() {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onStart() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onStart();
	}

	public void onResume() {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onResume() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onResume();
	}

	public void onPause() {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onPause() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onPause();
	}

	public void onStop() {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onStop() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onStop();
	}

	public void onRestart() {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onRestart() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onRestart();
	}

	/**
	 * Passes the three activity-result values through unchanged.
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onActivityResultBrasariaPay() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onActivityResultBrasariaPay(requestCode,resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (mPush_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onNewIntent() mPush_Base is NULL!!!");
			return;
		}
		mPush_Base.onNewIntent(intent);
	}

    /**
     * Hands the map through as received; with no channel loaded it is dropped after logging.
     */
    public void Channel_Spreads(HashMap<String, Object> value)
    {
    	if(mPush_Base == null)
      { 
        Logs.i(Log_Tag, Log_MSG + "--->Channel_Spreads() mPush_Base is NULL!!!");
        return ;
      } 
    	mPush_Base.Channel_Spreads(value);
    }
	
}
