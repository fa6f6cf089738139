/*
 * A singleton entry point that forwards each statistics call to a newly created
 * Brasaria_Statistics_Mode. The send calls and saveGameLog are synchronized on the singleton, so
 * they run one at a time. initStatisticsLog, saveGameInfoLog, the special-attribute calls and
 * destroyStatistics are not synchronized.
 */
package brasaria.android.statistics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class Brasaria_Statistics_Entry {
	  public Activity mActivity;
	  private static Brasaria_Statistics_Entry mBrasaria_Statistics_Entry;
	  
	  private Brasaria_Statistics_Entry(){
		  
	  }
	  
	  /**
	   * Creates the instance on the first call and returns that same instance afterwards.
	   */
	  public static Brasaria_Statistics_Entry getInstance(){
		  if(mBrasaria_Statistics_Entry==null){
			  mBrasaria_Statistics_Entry = new Brasaria_Statistics_Entry();
		  }
		  return mBrasaria_Statistics_Entry;
	  }
	  
	  // 初始化数据
	  public void initStatisticsLog(Activity activity) {
	    // Stores the activity on the singleton before the statistics module is started with it.
	    this.mActivity = activity;
	    
	    // Each call creates a new Brasaria_Statistics_Mode. Any state that has to last between
	    // calls must be kept in static fields.
	    new Brasaria_Statistics_Mode().initStatisticsLog(activity);
	  }
	  
	  /**
	   * Holding the singleton's lock keeps this from overlapping the other synchronized sends.
	   */
	  public synchronized void SendInitStatistics(String statisticsUrl){
		  new Brasaria_Statistics_Mode().SendInitStatistics(statisticsUrl);
	  }
	  
	  // 发送账号注册信息
	  public synchronized void sendAccountRegister() {
		new Brasaria_Statistics_Mode().sendAccountRegister();
	  }
	  
	  // 发送账号登陆信息
	  public synchronized void sendAccountLogin() {
		new Brasaria_Statistics_Mode().sendAccountLogin();
	  }
	  
	  // 发送账号登出信息
	  public synchronized void sendAccountLogout(){
		new Brasaria_Statistics_Mode().sendAccountLogout();
	  }

	  // 发送账号登陆失败信息
	  public synchronized void sendAccountLogonFail(String errorCode,String errorMessage,String errorDetail){
		new Brasaria_Statistics_Mode().sendAccountLogonFail(errorCode, errorMessage, errorDetail);
	  }
	  
	  // 发送游戏日志信息
	  public synchronized void sendGameInfoLog(String logID,String logKey,HashMap<String, Object> LogValue){
		new Brasaria_Statistics_Mode().sendGameInfoLog(logID, logKey, LogValue);
	  }
	  
	  // 存入游戏日志信息
	  public void saveGameInfoLog(String logID,String logKey,HashMap<String, Object> LogValue){
		// Not synchronized, unlike saveGameLog, so it can run alongside a synchronized send.
		new Brasaria_Statistics_Mode().saveGameInfoLog(logID, logKey, LogValue);
	  }	  
	  
	  public synchronized void saveGameLog(String logID,String logKey,HashMap<String, Object> LogValue,Context context){
		new Brasaria_Statistics_Mode().saveGameLog(logID,logKey,LogValue,context);
	  }
	  	  	  
	  public void setSpecialAttributes(HashMap<String, String> specialAttr) {
		new Brasaria_Statistics_Mode().setSpecialAttributes(specialAttr);
	  }
	  
	  public void cleanSpecialAttributes(){
		new Brasaria_Statistics_Mode().cleanSpecialAttributes(); 
	  }
	  
	  //释放资源
	  public void destroyStatistics(){
		// Only stops the heartbeat through a new Mode object; mActivity stays set.
		new Brasaria_Statistics_Mode().stopHeartBeatLog();
	  }
}
