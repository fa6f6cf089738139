/*
 * Catches three kinds of failure and reports each one to a statistics server: Java uncaught
 * exceptions, native crash reports, and ANR detections. init installs the singleton as the default
 * uncaught-exception handler and loads its config. It then derives the upload host from the
 * statistics URL, starts an ANR watchdog, and launches a delayed background pass. That pass
 * resends saved logs and scans the crash, ANR and native directories. Each report is built as a
 * JSON entry by CreateCrashLogs or createDeviceExceptionLog, wrapped with device, account and role
 * data by createRequestData, and sent in one of two ways. sendLogs sends a plain request, and
 * mCrashCallBack saves a failed one to disk for the next resend pass. sendUploadfileReuest sends a
 * multipart post with a zipped log and deletes the cached files after an HTTP 200.
 */
package brasaria.android.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import brasaria.android.c.anr.Brasaria_ANRError;
import brasaria.android.c.anr.Brasaria_AnrHandler;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * A single shared instance holds the context, config and upload host, so the static entry points
 * and the instance methods all read the same state.
 */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	/**
	 * The handler that was installed before init, kept so that uncaughtException can pass each
	 * exception on to it after reporting.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static Brasaria_CrashHandler instance;
	
	private Context mContext;
	
	private static final int BUFFER = 1024;
	/**
	 * The three directory paths are built from the SD card path in init and stay null until init
	 * runs, so the Cheack scans and native senders depend on init having been called.
	 */
	private static String File_Path;
	private static String Anr_Path;
	private static String nativeFile_Path;
	
	/**
	 * Relative upload paths appended to scheme plus mHost: logType 0 uses crash, 1 uses
	 * noresponse, and any other value uses bcrash.
	 */
	private static String upFile_Path = "/logmonitor/sdk/upload/crash";
	private static String upAnrFile_Path = "/logmonitor/sdk/upload/noresponse";
	private static String upNativeFile_Path = "/logmonitor/sdk/upload/bcrash";
	
	private String mHost; 
	private ANRWatchDog  AnrWatchDog;
	
	/**
	 * Used only to stamp the names of files that hold failed plain sends.
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String mSUrl;
	private String mAUrl;
	/**
	 * 0 until init or a Cheack method has loaded the config, then 1, so that the config is read
	 * only once.
	 */
	private int mInitFlag = 0;
	
	public String mServiceId;
	public String mChannelId;
	public String mLocaleId;
	public String mDeviceGroupId;
	
	/**
	 * Set after the first uncaught exception is reported, so that later exceptions skip reporting
	 * and go straight to the previous handler.
	 */
	private boolean isSended;
	/**
	 * Read once in init and sent as the cpuabi field of every crash and device-exception entry.
	 */
	private String mCpuABI;
	
	private Brasaria_CrashHandler()
	{}
	
	/**
	 * 单例
	 */
	public static synchronized Brasaria_CrashHandler getInstance()
	{
		// Lazy creation under the class lock, so two threads calling at the same time get the same
		// instance.
		if (instance == null)
			instance = new Brasaria_CrashHandler();
		return instance;
	}
	
	public void init(Context context)
	{
		// The context is replaced on every call, even after initialization; the guard below only
		// stops the setup from running a second time.
		mContext = context; 
		
		if(mInitFlag == 0){
			isSended = false;
			
			File_Path= Brasaria_Statics.GetSDCardPath()+"/brasaria_crash/";
			Log.i(TAG, "CrashFilePath == "+ File_Path );
			Anr_Path= Brasaria_Statics.GetSDCardPath()+"/DCIM/data/o_our/"+"anrLogFile/";
			nativeFile_Path= Brasaria_Statics.GetSDCardPath()+"/DCIM/data/o_our/"+"nativeLogFile/";
			
			// Brasaria_CrashInfo gets the context here before its other uses later in this method.
			mCpuABI = Brasaria_CrashInfo.getInstance(mContext).GetCpuABI();
			Log.i(TAG, "mCpuABI == "+ mCpuABI );
			
			// The previous handler must be saved before this one replaces it; otherwise
			// uncaughtException would have nothing to forward to.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			
			// When an activity is present, the config comes from Brasaria_Statics; otherwise it
			// comes from Brasaria_CrashInfo, which reads it with the context alone.
			if(Brasaria_Entry_Model.mActivity != null){
				mSUrl = Brasaria_Statics.get_cfg_value("initStatisticsUrl");
				Log.i(TAG, "mSUrl == "+mSUrl);
				// Appending "" turns a null value into the text "null", so mAUrl is never null,
				// although mSUrl can be.
				mAUrl = Brasaria_Statics.get_cfg_value("initUserUrl")+"";
				Log.i(TAG, "mAUrl == "+mAUrl);
				
				mServiceId = Brasaria_Statics.get_cfg_value("serviceId");
				mChannelId = Brasaria_Statics.get_cfg_value("channelId");
				mLocaleId = Brasaria_Statics.get_cfg_value("localeId");
				mDeviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
			}else{
				mSUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initStatisticsUrl");
				Log.i(TAG, "mSUrl == "+mSUrl);
				mAUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initUserUrl")+"";
				Log.i(TAG, "mAUrl == "+mAUrl);
				
				mServiceId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("serviceId");
				mChannelId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("channelId");
				mLocaleId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("localeId");
				mDeviceGroupId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("deviceGroupId");
			}
			
			if(mSUrl!=null){
				String hostAndPath = mSUrl.substring(mSUrl.indexOf("://")+3);
				int index = hostAndPath.indexOf("/");
				// With no slash (-1) or a leading slash (0), the whole remainder is used as the
				// host; for "h:81/s" the index is 4, giving "h:81".
				if(index <= 0 )
					index = hostAndPath.length();
				mHost = hostAndPath.substring(0,index);
			}
			
			// The flag is set before reSendLogs, so the Cheack calls made on that thread skip
			// reloading the config.
			mInitFlag = 1;
			
			// Returns at once; the resend work waits 60 seconds on its own thread.
			reSendLogs();
			Brasaria_AnrHandler.getInstance().doObFileServer();
			/*****anr 监测start*****/
			AnrWatchDog = new ANRWatchDog(5000);
			AnrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
				@Override
				public void onAppNotResponding(ANRError error) {
					Brasaria_ANRError.setAnrError(error);
					Log.e(TAG, "Detected Application Not Responding!");
				}
			});
	        // The watchdog ignores pauses while a debugger is attached, and it reports only the
	        // main thread's stack.
	        AnrWatchDog.setIgnoreDebugger(true);
			AnrWatchDog.setReportMainThreadOnly().start();
			/*****anr 监测end*****/
		}
	}
	
	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// handleException returns false on every path, so any previous handler is always called
		// after reporting; if none was installed, the exception stops here.
		if (mDefaultHandler != null && !handleException(ex))
		{
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
	
	
	/**
	 * Native崩溃信息处理
	 */
	public static void sendNavtiveCrashLogs(String logMessage,String logDetail){
		// A null context means neither init nor a Cheack method has run, and nothing is recorded.
		if(Brasaria_CrashHandler.getInstance().mContext == null){
			return;
		}
		long timestamp = System.currentTimeMillis();
	    String fileName = "";
	    
		// If external storage is not mounted, fileName stays empty, and the logcat dump, the local
		// record and the upload all receive an empty path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = nativeFile_Path;
			File dir = new File(nativeFile_Path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fileName = path+"native-"+timestamp+".log";
		}
		
		// Writes the current logcat buffer into fileName, which becomes the file attached to the
		// upload.
		getLogcatInfo(fileName);
		/****保存一份本地发送失败后可以继续发送*****/
		String NativeFileName = fileName.length() > 0 ? fileName.substring(0,fileName.length()-4)+".txt" : "";
		saveLocalNativefile(logMessage,logDetail,NativeFileName,fileName);
		/*****日志的内容格式*****/
		Log.i(TAG,"sendNavtiveCrashLogs fileName ="+fileName);
		
		// Type 0 gives the code brasaria_AndroidNative, but it falls into the default envelope, id
		// "110" with key "sdk-crash".
		final String logs = Brasaria_CrashHandler.getInstance().CreateCrashLogs(logMessage, logDetail,"",0);
		Log.i(TAG,"sendNavtiveCrashLogs logMessage ="+ logMessage+", logDetail ="+logDetail);
		final String FileName =fileName;
		// logType 2 posts to the bcrash path, and after a 200 the upload deletes both the .txt
		// record and the .log file.
		new Thread(new Runnable() {
			public void run() {
				String mreq =  getInstance().createRequestData(logs);
				getInstance().sendUploadfileReuest(mreq, FileName,2);
			}
		}).start();
		
		// Blocks the caller for 3 seconds while the upload thread runs; the thread is not joined,
		// so the upload may still be in progress afterward.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * native文件 crash文件上传
	 */
	public static void sendNavtiveFileCrashLogs(String logMessage,String logCrashFileName,String logCrashTime){
		if(Brasaria_CrashHandler.getInstance().mContext == null){
			return;
		}
		
		// Replaces the last four characters with ".log"; for example, "x.tmp" becomes "x.log". The
		// logcat dump is taken now, and only if that file does not exist yet.
		String FileName = logCrashFileName.substring(0,logCrashFileName.length()-4)+".log";
		File file = new File(FileName);
		if(!file.exists()){
			getLogcatInfo(FileName);
			Log.i(TAG,"sendNavtiveFileCrashLogs create logcatfile = "+ FileName );
		}
		
		// Type 2 uses envelope id 11002, and logCrashTime, when not empty, becomes the "time"
		// field; the crash file name is sent as the detail.
		final String logs = Brasaria_CrashHandler.getInstance().CreateCrashLogs(logMessage, logCrashFileName,logCrashTime,2);
		Log.i(TAG,"sendNavtiveFileCrashLogs filename ="+ logCrashFileName +", logCrashTime ="+logCrashTime);
		final String logCrashFileName_f = logCrashFileName;
		new Thread(new Runnable() {
			public void run() {
				String mreq =  getInstance().createRequestData(logs);
				/******发送zip 文件******/
				getInstance().sendUploadfileReuest(mreq, logCrashFileName_f,0);
			}
		}).start();
	}
	
	/**
	 * 发送插件执行时的异常日志
	 */
	public void sendDeviceExceptionLogs(String eCode, String eMessage, String eDetail)
	{
		// Reads the package name from mContext without a null check, so a context must already be
		// set.
		final String logs = createDeviceExceptionLog(eCode, eMessage, eDetail);
		new Thread(new Runnable() {
			public void run() {
				// resend is false, so a failed send is written to the local carshLogFile directory
				// for a later retry.
				sendLogs(logs, mCrashCallBack, false, null);
			}
		}).start();
	}
	
	/**
	 * ANR检测
	 */
	public void CheackAnr(Context context){
		// All state is written to the singleton through getInstance, so calling this on any
		// reference affects the same shared instance.
		this.getInstance().mContext = context;
		Log.i(TAG," CheackAnr mInitFlag = "+ this.getInstance().mInitFlag );
		// Loads the config from Brasaria_CrashInfo only when it has not been loaded yet; unlike
		// init, this does not install the handler or set the directory paths.
		if( this.getInstance().mInitFlag == 0){
			this.getInstance().mSUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initStatisticsUrl");
			Log.i(TAG, "CheackAnr mSUrl == "+this.getInstance().mSUrl);
			this.getInstance().mAUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initUserUrl")+"";
			Log.i(TAG, "CheackAnr mAUrl == "+this.getInstance().mAUrl);
			
			this.getInstance().mServiceId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("serviceId");
			this.getInstance().mChannelId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("channelId");
			this.getInstance().mLocaleId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("localeId");
			this.getInstance().mDeviceGroupId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("deviceGroupId");
			
			if(this.getInstance().mSUrl!=null){
				String hostAndPath = this.getInstance().mSUrl.substring(this.getInstance().mSUrl.indexOf("://")+3);
				int index = hostAndPath.indexOf("/");
				if(index <= 0 )
					index = hostAndPath.length();
				this.getInstance().mHost = hostAndPath.substring(0,index);
			}
			this.getInstance().mInitFlag = 1;
		}
		// Anr_Path is set only in init.
		File fileDir = new File(Anr_Path);
    	// getFiles returns null when the directory is missing or empty, and the loop is then
    	// skipped.
    	List<File> fileList=getFiles(fileDir,"txt");
    	if(fileList!=null)
    	Log.i(TAG, " CheackAnr file size ="+fileList.size());
		if(fileList!=null){
        	for(int i=0;i<fileList.size();i++){    		
				File file = fileList.get(i); 
				// Each .txt record is parsed and uploaded separately; AnrDataPrase deletes records
				// that are incomplete or cannot be parsed.
				this.getInstance().AnrDataPrase(file);
			}
        }
	}
	
	/**
	 * 发送上次未发提交成功的crash日志
	 */
	public void CheackCrash(Context context)
	{	
		this.getInstance().mContext = context;
		Log.i(TAG," CheackCrash mInitFlag = "+ this.getInstance().mInitFlag );
		if( this.getInstance().mInitFlag == 0){
			this.getInstance().mSUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initStatisticsUrl");
			Log.i(TAG, "CheackCrash mSUrl == "+this.getInstance().mSUrl);
			this.getInstance().mAUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initUserUrl")+"";
			Log.i(TAG, "CheackCrash mAUrl == "+this.getInstance().mAUrl);
			
			this.getInstance().mServiceId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("serviceId");
			this.getInstance().mChannelId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("channelId");
			this.getInstance().mLocaleId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("localeId");
			this.getInstance().mDeviceGroupId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("deviceGroupId");
			
			if(this.getInstance().mSUrl!=null){
				String hostAndPath = this.getInstance().mSUrl.substring(this.getInstance().mSUrl.indexOf("://")+3);
				int index = hostAndPath.indexOf("/");
				if(index <= 0 )
					index = hostAndPath.length();
				this.getInstance().mHost = hostAndPath.substring(0,index);
			}
			this.getInstance().mInitFlag = 1;
		}
		// .tmp records under the crash directory, searched in subdirectories too, each holding
		// crashmsg, filename and filetime.
		File fileDir = new File(File_Path);
    	List<File> fileList=getFiles(fileDir,"tmp");
    	if(fileList!=null)
    	Log.i(TAG, " CheackCrash file size ="+fileList.size());
		if(fileList!=null){
        	for(int i=0;i<fileList.size();i++){    		
				File file = fileList.get(i); 
				this.getInstance().CrashDataPrase(file);
			}
        }
	}
	
	/**
	 * ANR日志文件目录
	 */
	public String getAnrPath(){
		return Anr_Path;	
	}
	/**
	 * Native检测
	 */
	public void CheackNativelog(Context context){
		// This scan loads no config, so it relies on init or another Cheack call having set mSUrl
		// and mHost first.
		this.getInstance().mContext = context;
		File fileDir = new File(nativeFile_Path);
    	List<File> fileList=getFiles(fileDir,"txt");
    	if(fileList!=null)
    	Log.i(TAG, " CheackAnr file size ="+fileList.size());
		if(fileList!=null){
			
        	for(int i=0;i<fileList.size();i++){    		
				File file = fileList.get(i); 
				// Each record starts its own upload thread; none of them is waited for.
				this.getInstance().nativeDataPrase(file);
			}
        	
        }
	}
	
	/**
	 * 自定义异常处理:收集错误信息 发送错误报告等操作均在此完成.
	 */
	private boolean handleException(Throwable ex)
	{
		// Only the first exception is reported, and nothing is reported until a context has been
		// set.
		if (ex == null || isSended)
			return false;
		if (mContext == null)
			return false;
		
		// Starts the send on a background thread and returns at once.
		sendCatchInfo(ex);
		
		isSended = true;
		try
		{
			// Holds the crashing thread for 3 seconds, so the send thread can run before control
			// passes to the previous handler.
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Always false, so uncaughtException forwards every exception.
		return false;
	}
	
	/**
	 * 获取所有的堆栈信息
	 */
	private void sendCatchInfo(Throwable ex)
	{	
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// After the full trace, the trace of each cause is appended in chain order, from the
		// direct cause down to the root.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while(cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String detail = writer.toString();
		Log.i(TAG, "-------------------------------------------------");
		Log.i(TAG, detail);
		Log.i(TAG, "-------------------------------------------------");
		// Type 1 gives the code brasaria_AndroidSDK when the trace mentions "brasaria.android.",
		// and brasaria_AndroidGame otherwise.
		sendCrashLogs(ex.getMessage(),detail,1);
	}
	
	/**
	 * anr日志发送
	 */
	private void sendNoResponseLogs(String anrMessage,String anrDetail,String anrTime,final String anrFilePath){
		if(Brasaria_CrashHandler.getInstance().mContext == null){
			return;
		}
		
		// Type 3 gives the code brasaria_AndroidANR, envelope id 11004, and a noResponseDateTime
		// field when anrTime is not empty.
		int type = 3;
		final String logs = Brasaria_CrashHandler.getInstance().CreateCrashLogs(anrMessage, anrDetail,anrTime,type);
		Log.i(TAG,"sendNoResponseLogs anrMessage ="+ anrMessage +", anrDetail ="+anrDetail);
		Log.i(TAG,"sendNoResponseLogs anrFilePath ="+ anrFilePath);
		new Thread(new Runnable() {
			public void run() {
				String mreq =  getInstance().createRequestData(logs);
				/******发送zip 文件******/
				getInstance().sendUploadfileReuest(mreq, anrFilePath+".log",1);
			}
		}).start();
	}
	
	/**
	 * 普通crash日志发送msg,detail,type
	 * type:crash类型,1-java异常
	 */
	private void sendCrashLogs(String logMessage,String logDetail,int type){
		final String logs = CreateCrashLogs(logMessage, logDetail,"",type);
		new Thread(new Runnable() {
			public void run() {
				// A failed send is saved to disk by the callback, because resend is false.
				sendLogs(logs, mCrashCallBack, false, null);
			}
		}).start();
	}
	
	/**
	 * crash logs 创建
	 * type:crash类型,0、2-native崩溃,1-java异常,3-anr
	 */
	private String CreateCrashLogs(String logMessage,String logDetail,String logCrashTime,int type){
		
		// Returns "" if building the JSON throws, and createRequestData then yields "" as well.
		String logs = "", packageName = "";
		JSONObject json = new JSONObject();
		JSONObject jsonall = new JSONObject();
		try
		{
			// 创建JSON对象
			if (!Brasaria_Statics.IsNull(logCrashTime))
			{
				if (type == 3)
				{
					json.put("time", Brasaria_Statics.getTimeDate()); // 采集时间
					json.put("noResponseDateTime",logCrashTime);  //未响应发生时间
				}
				else
					json.put("time", logCrashTime); // 采集时间
			}else{
				json.put("time", Brasaria_Statics.getTimeDate()); // 采集时间
			}
			// When userInfo is set, mGameInfo is read without its own null check.
			if(Brasaria_Entry_Model.getInstance().userInfo != null){
				json.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				json.put("logicDeployNodeCode",
						isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				json.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				json.put("roleName",
						isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else{
				json.put("uid", "");
				json.put("logicDeployNodeCode", "");
				json.put("roleId", "");
				json.put("roleName","");
			}
			json.put("triggerService", mServiceId); // 业务标识
			json.put("triggerChannel", mChannelId); // 渠道标识
			json.put("triggerLocale", mLocaleId); // 语言类型标识
			// Types 0 and 2 are native, 1 is Java and 3 is ANR; any other type sets no code.
			if (type == 0 || type == 2 ){
				json.put("code", "brasaria_AndroidNative"); // 错误码
			}else if( type == 1){
				if (logDetail != null && logDetail.contains("brasaria.android."))
				{
					json.put("code", "brasaria_AndroidSDK"); // 错误码
				}
				else
				{
					json.put("code", "brasaria_AndroidGame"); // 错误码
				}
			}else if( type == 3){
				json.put("code", "brasaria_AndroidANR"); // 错误码
			}
			json.put("message", logMessage); // 错误数量或anr发生时的关键信息
			json.put("detail", logDetail); // crash时的堆栈信息
			
			// The envelope depends on the type: 2 gives 11002 with "sdk-crash-android", 3 gives
			// 11004 with "sdk-no-response", and every other type gives 110 with "sdk-crash".
			if( type == 2){
				packageName = mContext.getPackageName();
				json.put("packageName", packageName); // 包名
				json.put("cpuabi", mCpuABI); // cpu 位数
				
				jsonall.put("id", "11002");
				jsonall.put("key", "sdk-crash-android");
			}
			else if( type == 3){
				packageName = mContext.getPackageName();
				json.put("packageName", packageName); // 包名
				json.put("cpuabi", mCpuABI); // cpu 位数
				
				jsonall.put("id", "11004");
				jsonall.put("key", "sdk-no-response");
			}else{
				packageName = mContext.getPackageName();
				json.put("packageName", packageName); // 包名
				json.put("cpuabi", mCpuABI); // cpu 位数
				
				jsonall.put("id", "110");
				jsonall.put("key", "sdk-crash");
			}
			// val holds the inner object as a JSON string, not as a nested object.
			jsonall.put("val", json.toString());
			logs = jsonall.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return logs;
	}
	
	/**
	 * 创建App执行时的异常日志
	 */
	private String createDeviceExceptionLog(String eCode, String eMessage, String eDetail)
	{
		String logs = "";
		JSONObject json = new JSONObject();
		JSONObject jsonall = new JSONObject();
		// Called outside the try, so a null context throws to the caller instead of returning "".
		String packageName = mContext.getPackageName();
		try
		{
			// 创建JSON对象
			json.put("time", Brasaria_Statics.getTimeDate()); // 采集时间
			if(Brasaria_Entry_Model.getInstance().userInfo != null){
				json.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				json.put("logicDeployNodeCode",isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				json.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				json.put("roleName",isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else{
				json.put("uid", "");
				json.put("logicDeployNodeCode", "");
				json.put("roleId", "");
				json.put("roleName","");
			}
			
			json.put("triggerService",mServiceId); // 业务标识
			json.put("triggerChannel", mChannelId); // 渠道标识
			json.put("triggerLocale", mLocaleId); // 语言类型标识
			json.put("code", eCode); // 错误码
			json.put("message", eMessage); // 错误信息
			json.put("detail", eDetail); // crash时的堆栈信息
			json.put("packageName", packageName); // 包名
			json.put("cpuabi", mCpuABI); // cpu 位数
			
			// Device exceptions use id 11 with key "device-exception", whatever eCode is.
			jsonall.put("id", "11");
			jsonall.put("key", "device-exception");
			jsonall.put("val", json.toString());
			logs = jsonall.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return logs;
	}
	
	/**
	 * 创建request请求时的所需数据
	 */
	private String createRequestData(String logs)
	{
		// Returns "" when logs is not valid JSON, because the JSONObject parse throws.
		String requestData = "";
		
		JSONArray jlogsarray;
		JSONObject jlogs;
		JSONObject jStatisticsData = new JSONObject();
		try
		{
			jlogsarray = new JSONArray();
			jlogs = new JSONObject(logs);
			// The request always carries exactly one log entry.
			jlogsarray.put(jlogs);

			// 创建JSON对象
			JSONObject jAccountObject = new JSONObject();
			JSONObject jRoleObject = new JSONObject();
			jStatisticsData.put("device", getDeviceObject());
			
			if(Brasaria_Entry_Model.getInstance().userInfo != null){
				jAccountObject.put("accountName",isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserName()));
				jAccountObject.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				jRoleObject.put("logicDeployNodeCode",isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				jRoleObject.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				jRoleObject.put("roleName",isStringNull(Brasaria_Entry_Model.getInstance()	.mGameInfo.getRoleName()));
			}else{
				jAccountObject.put("accountName","");
				jAccountObject.put("uid", "");
				jRoleObject.put("logicDeployNodeCode", "");
				jRoleObject.put("roleId", "");
				jRoleObject.put("roleName","");
			}
			
			JSONObject jUcenter = new JSONObject();
			jUcenter.put("url", mAUrl);
			jAccountObject.put("ucenter", jUcenter);
			
			jStatisticsData.put("account", jAccountObject);
			jStatisticsData.put("role", jRoleObject);
			jStatisticsData.put("specAttr", "");
			jStatisticsData.put("logs", jlogsarray);
			jStatisticsData.put("pagesize", 20);
			jStatisticsData.put("period", "300");
			
			jStatisticsData.put("time", Brasaria_Statics.getTimeDate());
			jStatisticsData.put("type", "0");
			jStatisticsData.put("version", "1.0");
			// The signKey is the Base64 of the keystore value when an activity exists, and of
			// Brasaria_CrashInfo's signature otherwise.
			if(Brasaria_Entry_Model.mActivity != null){
				jStatisticsData.put("signKey", Brasaria_Statics.base64encode(
						brasaria_android_SdkJni.GetKeystore(Brasaria_Entry_Model.mActivity)));
			}else{
				jStatisticsData.put("signKey", Brasaria_Statics.base64encode(
						Brasaria_CrashInfo.getInstance(mContext).getSign()));
			}

			requestData = jStatisticsData.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logs.e(TAG, "createRequestData Exception e = " + e);
		}
		return requestData;
	}
	
	/**
	 * The send counts as a success only when the response contains both "logConfigs" and
	 * "validLogs"; a null or other response passes the original logs to the callback as a failure.
	 */
	private void sendLogs(String logs, CrashCallBack callback, boolean resend, File delfilename)
	{
		String res = sendHttpRequest(createRequestData(logs));
		if (res == null || !(res.contains("logConfigs") && res.contains("validLogs"))) {
			callback.CallBack(false, logs,resend,delfilename);
		}else{
			callback.CallBack(true, null,resend,delfilename);
		}
	}
	
	/**
	 * IMEI and MAC come from the cached phone-info map when it is loaded, and from
	 * Brasaria_CrashInfo otherwise.
	 */
	private JSONObject getDeviceObject()
	{
		JSONObject jDeviceObject = new JSONObject();
		try
		{
			JSONObject jSdkInfo = new JSONObject();
			jDeviceObject.put("deviceUniqueId", "");
			jDeviceObject.put("idfa", "");
			
			if(Brasaria_Statics.mMapPhoneInfo != null){
				jDeviceObject.put("imei", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei")));
				jDeviceObject.put("mac", isStringNull( Brasaria_Statics.mMapPhoneInfo.get("p_info_mac") ));
			}else{
				jDeviceObject.put("imei", Brasaria_CrashInfo.getInstance(mContext).getPhoneIMEI());
				jDeviceObject.put("mac", Brasaria_CrashInfo.getInstance(mContext).getPhoneMAC());
			}
			
			JSONObject jlauchserver = new JSONObject();
			jlauchserver.put("url", mSUrl);
			jDeviceObject.put("lauchServer", jlauchserver);
			jDeviceObject.put("openuuid", "");

			// The platform field carries mDeviceGroupId.
			jSdkInfo.put("platform",mDeviceGroupId);
			jSdkInfo.put("locale",mLocaleId);
			jDeviceObject.put("sdkInfo", jSdkInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logs.e(TAG, "getDeviceObject Exception e = " + e);
		}
		return jDeviceObject;
	}

	/**
	 * 发送日志到服务器
	 */
	private String sendUploadfileReuest(String mreq, String FileName, int logType) {
		// 分界线
		String BOUNDARY = "itcast";
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		String res = "";
		String zipFilePath = ""; // 压缩后保存的路径
		String uploadUrl = ""; // 上传路径
		
		Log.i(TAG,"sendUploadfileReuest mreq ="+ mreq);
        try{
        	String scheme = mSUrl.substring(0, mSUrl.indexOf("://")+3);
        	if(logType == 0 ){
        		uploadUrl = scheme+mHost+upFile_Path;
        	}else if(logType == 1){
        		uploadUrl =	scheme+mHost+upAnrFile_Path;
        	}else{
        		uploadUrl = scheme+mHost+upNativeFile_Path;
        	}
        	
			URL url = new URL(uploadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");

			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

			HashMap<String,String> mapheader;
			// The header source depends on the same condition used in sendHttpRequest.
			if(Brasaria_Statics.mMapPhoneInfo != null && Brasaria_Entry_Model.getInstance().mGameInfo != null){
				mapheader = Brasaria_Statics.getHeader();
			}else{
				mapheader = Brasaria_CrashInfo.getInstance(mContext).getHeader();
			}
        	
        	// Each header entry is set as a request property.
        	if(mapheader != null && mapheader.size() > 0){
        		Set<String> set = mapheader.keySet();
        		Iterator<String> iterator = set.iterator();
        		for(; iterator.hasNext();){
        			String key = iterator.next();
        			conn.setRequestProperty( key, mapheader.get(key));
        		}
        	}
			
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

			// 第一部分,发送json字符串
			StringBuffer contentBody = new StringBuffer(PREFIX + BOUNDARY);
			String endBoundary = LINEND + PREFIX + BOUNDARY + PREFIX + LINEND;

			contentBody.append(LINEND).append("Content-Disposition: form-data; name=\"").append("jsonStr\"").append(LINEND)
					.append(LINEND).append(mreq).append(LINEND).append(PREFIX).append(BOUNDARY);
			// Written with the platform default charset.
			outStream.write(contentBody.toString().getBytes());

			// 第二部分,压缩LOG文件,上传服务器
			String zipFileName = FileName.substring(0, FileName.length() - 4);
			Log.i(TAG, "sendUploadfileReuest zipfilename ="+zipFileName);
			zipFilePath = zipFileName+".zip";
			
			File zipFile = new File(zipFilePath);
			// Crash uploads zip two files, the record and its .log; the other types compress the
			// single given file.
			if(logType == 0 ){
				File[] srcfile = new File[2];
				srcfile[0] = new File(FileName);
				srcfile[1] = new File(zipFileName+".log");
				Brasaria_ZipUtil.ZipFiles(zipFile, "", srcfile[0], srcfile[1]);
			}else{
				Brasaria_ZipUtil.compress(new File(FileName), zipFile);  /******先zip压缩文件模式******/
			}
			
			// If the zip was not created, the method returns "" before the file part and the
			// closing boundary are written.
			if (!(zipFile.exists() && zipFile.isFile())) {
				Logs.i(TAG, "sendUploadfileReuest create zipfile error");
				if (zipFile.exists()) {
					zipFile.delete();
				}
				return res;
			}
			
			contentBody = new StringBuffer();
			contentBody.append(LINEND).append(PREFIX).append(BOUNDARY).append(LINEND)
					.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"").append(zipFileName).append("\"")
					.append(LINEND).toString();
			contentBody.append("Content-Type: application/octet-stream; charset=").append(CHARSET).append(LINEND).toString();
			contentBody.append(LINEND);

			outStream.write(contentBody.toString().getBytes());
			// Copies the zip into the request in 1024-byte chunks.
			InputStream is = new FileInputStream(zipFile);
			byte[] buffer = new byte[BUFFER];
			int len = 0;
			while ((len = is.read(buffer)) != -1)
			{
				outStream.write(buffer, 0, len);
			}
			is.close();
	
			// The temporary zip is deleted once it has been streamed, before the response is read.
			File f = new File(zipFilePath);
			if (f.exists())
			{
				f.delete();
			}
			outStream.write(endBoundary.getBytes());
			outStream.flush();
			outStream.close();
			// getResponseCode completes the request and waits for the server's status.
			int responseCode = conn.getResponseCode();
			Log.i(TAG,"postZipFile code  == "+ responseCode );
			// Local files are kept unless the status is 200, so later scans can find them and try
			// again.
			if(responseCode == 200){
				
				//当上传成功后,删除本地缓存文件
				String tmpFilePath,dmpFilePath,logFilePath;
				// Only the crash type deletes a separate .log here; for the other types the .log
				// is already the dmpFilePath.
				if(logType == 0){
					tmpFilePath = zipFileName+".tmp";
					dmpFilePath = zipFileName+".dmp";
					logFilePath = zipFileName+".log";
					File logFile = new File(logFilePath);
					if(logFile.exists()){
						logFile.delete();
					}
				}else if(logType == 1){
					tmpFilePath = zipFileName+".txt";
					dmpFilePath = zipFileName+".log";
				}else{
					tmpFilePath = zipFileName+".txt";
					dmpFilePath = zipFileName+".log";
				}
				
				
				File tmpFile = new File(tmpFilePath);
				if(tmpFile.exists()){
					tmpFile.delete();
				}
				
				File dmpFile = new File(dmpFilePath);
				if(dmpFile.exists()){
					dmpFile.delete();
				}
			}
			conn.disconnect();
		}
        catch (Exception e) {
				Log.i(TAG,"sendUploadfileReuest e ="+ e);
            e.printStackTrace();
				// On any failure the temporary zip is removed, and the source files stay for a
				// retry.
				File f = new File(zipFilePath);
				if (f.exists())
			{
				f.delete();
			}
		}

		return res;
	}
	
	private String sendHttpRequest(String mreq)
	{
		// Stays null if the request throws, and sendLogs treats null as a failure.
		String res = null;
		Brasaria_Go_Http go_http;
		try 
		{
			Log.i(TAG, "sendHttpRequest, req == "+ mreq);
			go_http = new Brasaria_Go_Http( mContext );
			if(Brasaria_Statics.mMapPhoneInfo != null && Brasaria_Entry_Model.getInstance().mGameInfo != null)
				res = go_http.Get_HttpString(mSUrl, mreq, false, false,Brasaria_Statics.getHeader(),0);	
			else
				res = go_http.Get_HttpString(mSUrl, mreq, false, false,Brasaria_CrashInfo.getInstance(mContext).getHeader(),0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.i(TAG, "sendHttpRequest, res == "+ res);
		return res;
	}
	
	/**
	 * After 60 seconds, reads each saved file and resends it with resend set to true, so a success
	 * deletes the file and a failure leaves it in place. It then runs the three directory scans,
	 * all only when storage is mounted.
	 */
	private void reSendLogs(){
		new Thread(new Runnable() {
			public void run() {
				try {
		    		  Thread.sleep(60*1000);
		    		  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		    			    String path =
		    			    	Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/data/o_our/"+"carshLogFile"+File.separator;
		    				File dirFile = new File(path);
		    				if(!dirFile.exists()){
								dirFile.mkdirs();
		    				}
		    				File[] files = dirFile.listFiles();
		    				if(files!=null&&files.length>0){
		    					for (int i = 0; i < files.length; i++) {
		    						FileInputStream fis = new FileInputStream(files[i]);
		    						byte[] buf = new byte[1024];
		    						ByteArrayOutputStream sb = new ByteArrayOutputStream();
		    						int len;
		    						while ((len = fis.read(buf)) != -1) {
		    							sb.write(buf, 0, len);
		    						}
		    						fis.close();
		    						// Converted with the platform default charset.
		    						sendLogs(sb.toString(), mCrashCallBack, true, files[i]);
		    						// A 100 ms pause separates consecutive resends.
		    						Thread.sleep(100);
		    					}
		    				}
		    				getInstance().CheackCrash(mContext);
		    				getInstance().CheackAnr(mContext); 
		    				getInstance().CheackNativelog(mContext);
		    		  }
		    		} catch (Exception e) {
		    		    e.printStackTrace();
		    		}
			}
		}).start();
	}
	
	/**
	 * A success on a resend deletes the file; a failure on a first send writes a new file; the
	 * other two cases do nothing, so a failed resend keeps its file.
	 */
	private CrashCallBack mCrashCallBack = new CrashCallBack()
	{
		public void CallBack(boolean success, String logs, boolean resend, File delfilename)
		{
			if (success)
			{
				if (resend == true && delfilename != null)
				{
					delfilename.delete();
				}
			}
			else
			{
				if (resend == false && logs != null)
				{
					try
					{
						long timestamp = System.currentTimeMillis();
						String time = formatter.format(new Date());
						// Produces names like "crash-<formatted time>-<millis>.log"; the
						// milliseconds separate files written within the same second.
						String fileName = "crash-" + time + "-" + timestamp + ".log";

						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							String path =
							Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/data/o_our/"+"carshLogFile"+ File.separator ;
							File dir = new File(path);
							if (!dir.exists())
							{
								dir.mkdirs();
							}
							FileOutputStream fos = new FileOutputStream(path + fileName);
							fos.write(logs.getBytes());
							fos.close();
							Log.i(TAG, "CrashFilePath = " + path + fileName);
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "an error occured while writing file...", e);
					}
				}
			}
		}
	};
	
	/**
	 * Turns null into "" so that every JSON field always has a value.
	 */
	private String isStringNull( String arg )
	{
		return (arg == null ? "" : arg);
	}
	
	public interface CrashCallBack
	{
		public void CallBack(boolean success, String logs, boolean resend, File delfilename);
	}
	
	/**
	 * Expects a JSON record with crashmsg, filename and filetime; a missing key throws and is
	 * logged, and the file stays for the next scan.
	 */
	private void CrashDataPrase(File f_data)
	{
		byte[] data = getFileData(f_data);
		if (data != null)
		{
			try
			{
				String datatemp = new String(data);
				Log.i(TAG, " CrashDataPrase data =" + datatemp);
				// The bytes are decoded with the platform default charset.
				JSONObject filedata = new JSONObject(new String(data));
				String crashmsg = filedata.getString("crashmsg");
				String crashFileName = filedata.getString("filename");
				String crashTime = filedata.getString("filetime");
				sendNavtiveFileCrashLogs(crashmsg,crashFileName,crashTime);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "CrashDataPrase e ="+e);
			}
		}
	}
	
	/**
	 * Deletes the record when it lacks anrdetail or noResponseDateTime or fails to parse;
	 * otherwise it uploads, and the record is removed only after a 200.
	 */
	private void AnrDataPrase(File f_data){
		if( f_data == null){
			return;
		}
		byte[] data = getFileData(f_data);
		if (data != null)
		{
			try
			{
				String datatemp = new String(data);
				Log.i(TAG, " AnrDataPrase data =" + datatemp);
				JSONObject filedata = new JSONObject(new String(data));
				String anrMsg;
				String anrDetail = "";
				String anrTime = "";
				if( filedata.has("anrdetail") ){
					anrDetail = filedata.getString("anrdetail");
				}else{
					if( f_data.exists() ){
						f_data.delete();
					}
					return;
				}
				
				if( filedata.has("noResponseDateTime") ){
					anrTime = filedata.getString("noResponseDateTime");
					anrMsg = filedata.getString("anrmessage");
					String anrFile = filedata.getString("anrfile");
					// A missing anrmessage or anrfile throws here, so the catch deletes the
					// record.
					sendNoResponseLogs(anrMsg, anrDetail,anrTime,anrFile);
				}else{
					if( f_data.exists() ){
						f_data.delete();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "AnrDataPrase e ="+e);
				if( f_data.exists() ){
					f_data.delete();
				}
			}
		}
		
		
	}
	
	/**
	 * Reads the record written by saveLocalNativefile and uploads its logcat file as type 2; a 200
	 * deletes the .txt record and the .log file.
	 */
	private void nativeDataPrase(File f_data)
	{
		byte[] data = getFileData(f_data);
		if (data != null)
		{
			try
			{
				String datatemp = new String(data);
				Log.i(TAG, " nativeDataPrase data =" + datatemp);
				JSONObject filedata = new JSONObject(new String(data));
				final String nativeMsg = filedata.getString("nativemessage");
				final String nativeDetail = filedata.getString("nativedetail");
				final String nativeLogcatFile = filedata.getString("nativelogcatname");
				// Type 0 again gives the brasaria_AndroidNative code inside the "sdk-crash"
				// envelope.
				final String logs = getInstance().CreateCrashLogs(nativeMsg, nativeDetail,"",0);
				Log.i(TAG,"nativeDataPrase logMessage ="+ nativeMsg +", logDetail ="+nativeDetail);
				new Thread(new Runnable() {
					public void run() {
						String mreq =  getInstance().createRequestData(logs);
						/******发送zip 文件******/
						getInstance().sendUploadfileReuest(mreq, nativeLogcatFile,2);
					}
				}).start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "AnrDataPrase e ="+e);
			}
		}
		
		
	}
	
	/**
	 * Returns null for an empty file or any read error, and the callers then skip the file.
	 */
	private byte[] getFileData(File f_data)
	{
		byte[] b = null;
		try
		{
			int in = -1;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(f_data);
			// Reads one byte per call to read.
			while ((in = fis.read()) != -1)
			{
				bos.write(in);
			}
			
			if (bos.size() > 0)
			{
				b = bos.toByteArray();
			}
			Log.i(TAG, "getFileData size = " + bos.size());
			
			bos.close();
			fis.close();
		}
		catch (Exception e)
		{
			Log.i(TAG, "GetDataFromSD is err,e == " + e);
			return null;
		}
		return b;
	}
	
	/**
	 * Searches subdirectories recursively and returns null when the top directory has no entries
	 * or cannot be listed.
	 */
	private List<File> getFiles(File fileDir,String fileType){
    	List<File>lfile=new ArrayList<File>();
    	File[] fs=fileDir.listFiles();
    	if(fs!=null&&fs.length>0){
        	for(File f:fs){
        		if(f.isFile()){
        			// Compares the text after the last dot; for example, "a.b.txt" gives "txt",
        			// and a name without a dot is compared whole.
        			if(fileType.equals(f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length()))){
        				lfile.add(f);
        			}
        		}else{
        			List<File> subFiles=getFiles(f, fileType);
        			lfile.addAll(subFiles);
        		}
        	}  
        	return lfile;
    	}
    	return null;   	
	}
	
/**
 * Removes any existing file at the path, then writes the logcat buffer with time stamps; -d makes
 * logcat dump and exit instead of waiting.
 */
private static void getLogcatInfo(String filename){
	try{
		List<String> commnandList = new ArrayList<String>();
		// The quoted path keeps spaces and shell characters in the name from splitting or changing
		// the commands.
		String quotedName = quoteShellArg(filename);
		commnandList.add("rm -r " + quotedName);
		commnandList.add("logcat -d -v time -f " + quotedName);
		Brasaria_ShellUtils.execCommand(commnandList, false);
	}catch(Exception e){
		Log.i(TAG,"getLogcatInfo e="+e);
	}
	return ;
	
}

private static String quoteShellArg(String arg){
	// Wraps the text in single quotes and turns each embedded quote into '\''; for example, a'b
	// becomes 'a'\''b'.
	return "'" + arg.replace("'", "'\\''") + "'";
}

/**
 * Writes the JSON record that nativeDataPrase later reads, with the keys nativemessage,
 * nativedetail and nativelogcatname.
 */
private static void saveLocalNativefile(String logMessage,String logDetail,String fileName,String logcatFileName){
	String saveData="";
	try{
		JSONObject filedata = new JSONObject();
		
		filedata.put("nativemessage", logMessage);
		filedata.put("nativedetail", logDetail );
		filedata.put("nativelogcatname", logcatFileName );
		saveData = filedata.toString();
		
		// Nothing is written when external storage is not mounted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(fileName);
			if( !file.exists() ){
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file); 
			fos.write(saveData.getBytes());
			fos.close();
			Log.i(TAG,"Native log local FilePath = "+fileName+", file len="+file.length());
		}		
	}catch(Exception e){
		Log.e(TAG, "saveLocalNativefile e= "+e );
	}
}

}
