package brasaria.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Push channel contract. Brasaria_Push_Channels_Manage creates the concrete subclass by reflection
 * with newInstance, so every subclass needs a public no-argument constructor.
 */
public abstract class Brasaria_Base_Push {
	protected static final String Log_Tag 	= "Brasaria_Base_Push";
	
	public abstract void Init(Context context);
	
	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void Destroyed();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();
	
	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onNewIntent(Intent paramIntent);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	/**
	 * Receives the map unchanged from Brasaria_Push_Channels_Manage.Channel_Spreads.
	 */
	public abstract void Channel_Spreads(HashMap<String, Object> hashMap);
}
