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
	
	private static Brasaria_Push_Channels_Manage mCharging = null;
	private static Brasaria_Base_Push mCharging_Base = null;

	private Brasaria_Push_Channels_Manage() {
	}

	public static Brasaria_Push_Channels_Manage getInstance() {
		if (mCharging == null)
			synchronized (Ourplam_Push_Entry.class) {
				if (mCharging == null)
					mCharging = new Brasaria_Push_Channels_Manage();
			}
		return mCharging;
	}
	
	public Brasaria_Base_Push getCharging_Base(){
		return mCharging_Base;
	}
	
	public void init(Context context) {
		// Cleared first, so a failed or repeated init leaves no stale channel object, and every
		// forwarding method below becomes a logged no-op.
		mCharging_Base = null;
		
		try {
			Logs.i(Log_Tag, Log_MSG + "   init+++++++++++++++++++++++++++++");
			// init_BaseClass always returns 0, so the early return below never fires.
			if(init_BaseClass() == 1)
				return ;
			if (mCharging_Base != null)
				mCharging_Base.Init(context);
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
		// The info class must exist, or ClassNotFoundException ends init with no channel.
		Class infoClass = Class.forName(BaseChannel_Name);
		try {
			Method method_package = infoClass.getDeclaredMethod("getPackageName");
			Method method_class = infoClass.getDeclaredMethod("getClassName");

			// Creates a separate info instance for each call. Both getters must be declared
			// directly on that class, because getDeclaredMethod ignores inherited methods.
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

		// If either reflective call failed, both names stay null and no channel is loaded.
		if (Brasaria_Statics.IsNull(packageName)
				|| Brasaria_Statics.IsNull(className)) {
			return 0;
		}
		// 得到类对象
		Class channelClass = Class.forName(packageName + "." + className);
		// 产生对象
		mCharging_Base = (Brasaria_Base_Push) channelClass.newInstance();
		return 0;
	}


	public void Destroyed() {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->Destroyed() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Destroyed();
	}
	
	public void ConfigurationChanged( Configuration newConfig) {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onConfigurationChanged(newConfig);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		if (mCharging_Base == null) {
			// The log says onStart but this is onCreate.
			Logs.i(Log_Tag, Log_MSG + "--->onStart() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onCreate(savedInstanceState);
	}
	
	public void onStart() {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onStart() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onStart();
	}

	public void onResume() {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onResume() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onResume();
	}

	public void onPause() {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onPause() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onPause();
	}

	public void onStop() {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onStop() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onStop();
	}

	public void onRestart() {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onRestart() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onRestart();
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onActivityResultBrasariaPay() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onActivityResultBrasariaPay(requestCode,resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (mCharging_Base == null) {
			Logs.i(Log_Tag, Log_MSG + "--->onNewIntent() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onNewIntent(intent);
	}

    public void Channel_Spreads(HashMap<String, Object> value)
    {
    	if(mCharging_Base == null)
      { 
        Logs.i(Log_Tag, Log_MSG + "--->Channel_Spreads() mCharging_Base is NULL!!!");
        return ;
      } 
    	mCharging_Base.Channel_Spreads(value);
    }
	
}
