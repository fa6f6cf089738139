/*
 * Runs the launch splash: it reads the game activity class, logo flag, display time and
 * orientation from the app's manifest meta-data. It then asks the channel dispatcher whether it
 * takes over the splash, and if not it shows its own logo. After each image has shown for
 * mLogoTime milliseconds, a logo flag of 1 steps through game logos 1 to 5, stopping at the first
 * that can't be loaded; the game activity is then started. The static mLogoActivity reference lets
 * callbacks, delayed tasks and closeLogoActivity reach and finish the current instance.
 */
package brasaria.android.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.HashMap;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_LogoScreen_Activity extends Activity{
	
	private Class<?> gameActivityClass = null;
	private RelativeLayout relativeLayout = null;
	private  ImageView mLogoImg = null;
	private String mGameClass = null;
	private int mGameLogoFlag = 0;
	private String mScreenFlag  = null;
	private Drawable mDrawable = null;
	
	//初始化标志
	private boolean mInitLayoutFlag  = true;
	/**
	 * Set to this in onCreate and cleared once the splash is finished; the channel callback and
	 * initLogo call through it, so they rely on onCreate having assigned it.
	 */
	private  static Activity  mLogoActivity = null;
	
	//logo间隔默认2000 毫秒
	private  long mLogoTime = 0l;
	
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle  savedInstanceState){
		super.onCreate(savedInstanceState);

		// A second ACTION_MAIN launch into a task that already has a root finishes at once,
		// instead of showing the splash again over the running task.
		if (!isTaskRoot()) { 
			Intent intent = getIntent(); 
			String intentAction = intent.getAction();
			if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) { 
				Log.i("msg", "!this.isTaskRoot(), finish it");
				finish(); 
				return; }
			
		}
		
		mLogoActivity = this;
		mInitLayoutFlag  = true;
		mDrawable = null;
		// The title feature is requested here, before any content view exists; setActivtiylayout
		// is the first place that sets content.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams. FLAG_FULLSCREEN);
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		ApplicationInfo  Info = null;
		
		try {
			Info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// If metaData is null the exception is caught and all fields keep their defaults, so
			// gameActivityClass stays null and enterGameActivity exits the process.
			mGameClass = Info.metaData.getString("brasaria_class_name");
			// Bundle.getInt returns 0 for a missing key, so an absent flag means no game logos are
			// shown.
			mGameLogoFlag = Info.metaData.getInt("ourplam_logo_flag");
			// If the class name can't be resolved, the exception skips the remaining reads,
			// leaving mLogoTime at 0 and mScreenFlag null.
			if (mGameClass!= null) {
				gameActivityClass = Class.forName(mGameClass);
			}
			// A missing or zero time falls back to 2000 ms, so each image normally stays for two
			// seconds.
			mLogoTime = Info.metaData.getInt("ourplam_logotime");
			if (mLogoTime == 0) {
				mLogoTime = 2000l;
			}
			// When this is null, every later mScreenFlag.equals call throws inside its try block,
			// so each drawable counts as missing and the flow goes straight on.
			mScreenFlag  = Info.metaData.getString("brasaria_screenOrientation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//渠道未接管闪屏时显示自己的logo
		boolean channelsInitFlag  = dispalyChannelsLogo();
		// A true result means the channel handles the splash and later continues the flow through
		// its callback, so the built-in logo is skipped.
		if(!channelsInitFlag){
			initLogo();
			}
		}
	
	/**
	 * Static so other code can end the splash; clearing the reference makes later calls and the
	 * 15-second task do nothing.
	 */
	public  static  void closeLogoActivity(){
		if(mLogoActivity  !=  null){
			mLogoActivity.finish();
			mLogoActivity = null;
		   }
		}
	
	
	/**
	 * Reflection errors from init_BaseClass are only logged, and the dispatcher is still called,
	 * so its boolean result alone decides who shows the splash.
	 */
	private boolean dispalyChannelsLogo(){
		boolean ret = false;
		//channels 初始化
		try {
			Brasaria_Channels_Manage.getInstance().init_BaseClass();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		//Channels 进入初始化
		HashMap<String,Object> HashMap_init = new HashMap<String,Object>();
		HashMap_init.put("function_name", "channelsinit");
		ret = Brasaria_Entry.getInstance(this).Brasaria_channelsDispatcher(mLogoActivity, HashMap_init, new Brasaria_DispatcherCallBack(){

			@Override
			public void onFinished(String data) {
				Log.i("info", "Brasaria_LogoScreen_Activity onFinished data = "  +data);
				// runOnUiThread makes the follow-up view changes and handler posts run on the main
				// thread, whatever thread calls onFinished.
				mLogoActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(mGameLogoFlag  ==  1){
							dispalyGameLogo1();
						 }else{
							 mLogoImg = null;
							 enterGameActivity();
							}
						}
					});
				
			}});
		
		Log.i("info" , "Brasaria_LogoScreen_Activity dispalyChannelsLogo ret = " +ret);
		return ret;
	}
	
	
	/**
	 * Picks the landscape logo only for the exact value "landscape"; any other non-null value uses
	 * the portrait one, and a load failure skips straight to the game logos or the game.
	 */
	private   void initLogo(){
		mLogoActivity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				try{
					if(mScreenFlag.equals("landscape")){
						mDrawable = Brasaria_GetResId.GetDrawable(mLogoActivity, "brasaria_logo_landscape");
					}else{
						mDrawable = Brasaria_GetResId.GetDrawable(mLogoActivity, "brasaria_logo_protrait");
				  }
				}catch(Exception e){
					mDrawable = null;
				}
				Log.i("info" , "Brasaria_LogoScreen_Activity onCreate mLogoTime = "  +mLogoTime);
				Log.i("info" , "Brasaria_LogoScreen_Activity onCreate mGameLogoFlag = "  +mGameLogoFlag);
				if(mDrawable == null ){
					if(mGameLogoFlag  ==  1){
						dispalyGameLogo1();
					 }else{
					 	mLogoImg = null;
						enterGameActivity();
					 }
				 }else{
					 //显示图片
					 setActivtiylayout();
					 //mLogoTime 毫秒后响应延迟事件
					 Handler handler = new Handler();  
					 // The Handler is created on the main thread inside the UI runnable, so the
					 // delayed step runs on the main looper after mLogoTime.
					 Runnable runnable = new Runnable() {
						@Override  
						public void run(){
							if(mGameLogoFlag  ==  1){
								dispalyGameLogo1();
							}else{
							// 进入游戏的Activity
							   enterGameActivity();
							  }
							}};  
					 handler.postDelayed(runnable,mLogoTime);//延迟执行 
				   }
				}
			});
		}
	
	
	@SuppressLint("InlinedApi")
	private void setActivtiylayout(){
		 // The first call builds a full-screen RelativeLayout holding a FIT_XY ImageView and sets
		 // it as content. Later calls only swap the drawable, so the chain reuses one view tree;
		 // onCreate resets mInitLayoutFlag for each new instance.
		 if(mDrawable != null){
			if(mInitLayoutFlag){
			   relativeLayout  = new RelativeLayout(this);
			   mLogoImg = new ImageView(this);
			   LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  
			   relativeLayout.setLayoutParams(params);  
			   mInitLayoutFlag  = false;
			   mLogoImg.setImageDrawable(mDrawable);
			   mLogoImg.setScaleType(ScaleType.FIT_XY); 
			   RelativeLayout.LayoutParams  imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT);
			   mLogoImg.setLayoutParams(imgParams);
			   relativeLayout.addView(mLogoImg);
			   setContentView(relativeLayout);
			   Log.i("info", "logo setActivtiylayout");
			  }else{
				 mLogoImg.setImageDrawable(mDrawable);
			    }
		  }
		}
	
	/**
	 * Logos 1 to 5 form a timed chain: each step loads its numbered drawable, shows it and
	 * schedules the next. For example, with 2000 ms and only logos 1 and 2 present, logo 1 shows
	 * at 0, logo 2 at 2000, and the game starts at 4000 when logo 3 fails to load.
	 */
	private void dispalyGameLogo1(){
		//显示图片
		try {
			if(mScreenFlag.equals("landscape")){
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_landscape1");
			}else{
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_portrait1");
			 }
		} catch (Exception e) {
			mDrawable = null;
		}
		
		Log.i("info" , "dispalyGameLogo1 mDrawable ="  +mDrawable);
		
		if(mDrawable == null ){
			enterGameActivity();
		}else{
			//设置界面布局
			setActivtiylayout();
			//mLogoTime 毫秒后响应延迟事件
			Handler  handler = new Handler(); 
			Runnable  runnable = new Runnable(){	
				@Override
				public void run(){
				 dispalyGameLogo2();
				}};
			handler.postDelayed(runnable,this.mLogoTime);//延迟执行 
		  }
		}
	
	private void dispalyGameLogo2(){
		//显示图片
		try {
			if(mScreenFlag.equals("landscape")){
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_landscape2");
			}else{
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_portrait2");
			  }
		 }catch (Exception e){
			mDrawable = null;
		   }
		
		if(mDrawable == null ){
			enterGameActivity();
		}else{
			//设置界面布局
			setActivtiylayout();
			//mLogoTime 毫秒后响应延迟事件
			Handler  handler = new Handler(); 
			Runnable  runnable = new Runnable(){	
				
				@Override
				public void run() {
					dispalyGameLogo3();
					}};
			handler.postDelayed(runnable,this.mLogoTime);//延迟执行 
		  }
		}
	
	
	private void dispalyGameLogo3(){
		//显示图片
		try {
			if(mScreenFlag.equals("landscape")){
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_landscape3");
			}else{
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_portrait3");
			  }
		 }catch (Exception e){
			mDrawable = null;
		   }
		
		if(mDrawable == null ){
			enterGameActivity();
		}else{
			//设置界面布局
			setActivtiylayout();
			//mLogoTime 毫秒后响应延迟事件
			Handler  handler = new Handler(); 
			Runnable  runnable = new Runnable(){
				@Override
				public void run(){
					dispalyGameLogo4();
			 }};
			handler.postDelayed(runnable,this.mLogoTime);//延迟执行 
		  }
		}
	
	
	private void dispalyGameLogo4(){
		//显示图片
		try {
			if(mScreenFlag.equals("landscape")){
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_landscape4");
			}else{
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_portrait4");
			  }
		 }catch (Exception e){
			mDrawable = null;
		  }
		
		if(mDrawable == null ){
			enterGameActivity();
		}else{
			//设置界面布局
			setActivtiylayout();
			//mLogoTime 毫秒后响应延迟事件
			Handler  handler = new Handler(); 
			Runnable  runnable = new Runnable(){	
				@Override
				public void run(){
					dispalyGameLogo5();
			 }};
			handler.postDelayed(runnable,this.mLogoTime);//延迟执行 
		  }
		}
	
	
	private void dispalyGameLogo5(){
		//显示图片
		try {
			if(mScreenFlag.equals("landscape")){
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_landscape5");
			}else{
				mDrawable = Brasaria_GetResId.GetDrawable(this, "brasaria_gamelogo_portrait5");
			}
		 }catch (Exception e){
			mDrawable = null;
		 }
		
		if(mDrawable == null ){
			enterGameActivity();
		}else{
			//设置界面布局
			setActivtiylayout();
			//mLogoTime 毫秒后响应延迟事件
			Handler  handler = new Handler(); 
			// The last game logo ends the chain: the game starts after its full display time.
			Runnable  runnable = new Runnable(){	
				@Override
				public void run(){
					enterGameActivity();
			 }};
			handler.postDelayed(runnable,this.mLogoTime);//延迟执行 
		  }
		}
	
	
	private  void  enterGameActivity(){
		// 用户已退出闪屏时，未到期的计时不再启动游戏
		if (isFinishing()) {
			return;
		}
		// Without a resolved game class the process is terminated through System.exit(0), rather
		// than leaving the splash on screen.
		if (gameActivityClass != null) {
			Intent  intent  = new Intent(this,gameActivityClass);
			startActivity(intent);
			
			//启动15秒后关闭当前的Activity
			Handler  handler = new Handler(); 
			// Goes through the static reference, so if closeLogoActivity already ran, this task
			// finds null and does nothing.
			Runnable  runnable = new Runnable(){	

				@Override
				public void run() {
						if(mLogoActivity  !=  null){
							mLogoActivity.finish();
							mLogoActivity = null;
							}
						}};
		   handler.postDelayed(runnable,15000);//15秒后执行 
			
			//进入效果动画
			int in_resId = Brasaria_GetResId.GetId(this, "brasaria_in_anim", "anim");
			int out_resId = Brasaria_GetResId.GetId(this, "brasaria_out_anim", "anim");
			// Called right after startActivity so that the named anim resources, looked up with
			// GetId, apply to this launch.
			overridePendingTransition(in_resId,out_resId);
		}else {
			System.exit(0);
		}
	}
}
