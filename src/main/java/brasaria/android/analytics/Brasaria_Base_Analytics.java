/*
 * Declares every callback a channel analytics implementation must handle: setup, Activity
 * lifecycle events, activity results, new intents and custom event logs. Implementations are
 * created through Class.newInstance in Brasaria_Analytics_Channels_Manage, so each needs an
 * accessible no-argument constructor.
 */
package brasaria.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

public abstract class Brasaria_Base_Analytics {
	
	protected static final String Log_Tag = "Analytics_Base_Charging";

	public abstract void Init();

	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void Destroyed();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	public abstract void SendAnalyticsInfoLog(String logID, String logKey, HashMap<String, Object> logValue);

}
