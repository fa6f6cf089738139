/*
 * Records SDK statistics events as JSON strings, stores them through Brasaria_StatisticsDb_Option,
 * and uploads waiting rows to the statistics URL on background threads. The public senders build a
 * value with time and user fields, replace mStatisticsData, and pass it to sendStrategyLog. That
 * method either uploads at once for a fixed set of log ids or applies the log type and the per-id
 * rules. Before an upload, the rows picked by getStatisticsLogsInfo are marked "1". When the loop
 * drains every batch they are deleted, and when a response is missing or rejected they are set
 * back to "0". saveGameLog takes a separate push path that runs from the caller's context.
 */
package brasaria.android.statistics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Builds statistics log entries, stores them through Brasaria_StatisticsDb_Option and uploads them
 * to the statistics URL. Each send state lives in instance fields (mLogKey, mLogVal, mLogID, mReq,
 * mStatisticsDataFlag) that background threads read later, so two sends overlapping on one
 * instance can pick up each other's values.
 */
public class Brasaria_Statistics_Mode {
	/**
	 * Holds the request packet for the current batch. A send loop sets it just before
	 * sendHttpRequest or sendPushHttpRequest reads it.
	 */
	private String mReq;
	private String mLogKey;
	private String mLogVal;
	/**
	 * Row markers returned by getStatisticsLogsInfo. When this is null, every status update and
	 * delete in the send loops is skipped.
	 */
	private String[] mStatisticsDataFlag = null;
	/**
	 * Read by Action_run when the thread runs, not when it is started, to pick the heartbeat path
	 * for id 1.
	 */
	private int mLogID;
	private Brasaria_Statistics_Data mStatisticsData;
	/**
	 * Static, so all instances share it. SendHttpData creates it at most once under the class
	 * lock, and stopHeartBeatLog destroys it without setting it back to null.
	 */
	private static Brasaria_Statistics_heartBeat mHeartBeat = null;

	/**
	 * "0" marks a row as waiting and "1" marks it as part of a batch being sent. initStatisticsLog
	 * also reuses "0" as the log id of the launch row, which equals InitLogId.
	 */
	private final static String DATA_ADD = "0";
	private final static String DATA_SENDING = "1";

	//日志Id ，需要立马发送到服务器 init 是log0
	private static int InitLogId = 0;		//初始化接口
	/**
	 * Together with InitLogId, these ids form the set that sendStrategyLog sends at once. That
	 * path skips the type 9 stop and DetermineLegalLog.
	 */
	private static int HeartBeatLogId = 1;	//心跳接口
	private static int DeviceExceptionLogId = 11;	//设备异常接口
	private static int LogonFailLogId=15;	//帐号登入失败
	private static int SdkDebugLogId = 114;		//sdk debug
	private static int AnalyticsLogId = 115;	//游戏覆盖统计
	
	//初始化统计数据
	public void initStatisticsLog(Context context) {
		// Prepares the statistics data and stores a "lauch" row that carries only a time field.
		// Nothing is uploaded here, so the row waits in storage for a later send.
		mStatisticsData = new Brasaria_Statistics_Data();

		mStatisticsData.initValidLogsInfo();
		
		// The URL is filled only when it is unset, so a URL already given to SendInitStatistics is
		// kept.
		if (Brasaria_Statics.IsNull(Brasaria_Statistics_Data.getStatisticsUrl())) {
			String statisticsUrl = Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl;
			Brasaria_Statistics_Data.setStatisticsUrl(statisticsUrl);
		}
		
		JSONObject jVal = new JSONObject();
		try {
			jVal.put("time", Brasaria_Statics.getTimeDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Brasaria_StatisticsDb_Option.addStatisticsInfo(DATA_ADD, "lauch",
				jVal.toString(), "0", context);
	}
	
	//初始化统计数据(向服务器发送)
	public void SendInitStatistics(String statisticsUrl) {
		mStatisticsData = new Brasaria_Statistics_Data();
		// A null or empty URL sends nothing and keeps the old URL, but mStatisticsData is still
		// replaced.
		if(statisticsUrl != null && statisticsUrl.length() > 0) {
			Brasaria_Statistics_Data.setStatisticsUrl(statisticsUrl);
			// Id 0 is in the immediate set, so it is sent without checking the log type, and no
			// new row is stored.
			sendStrategyLog("0","lauch","");
		}
	}
	
	//心跳日志(向服务器发送)
	public void sendHeartBeatLog() {
		Logs.d("info", "sendHeartBeatLog start");
		mStatisticsData = new Brasaria_Statistics_Data();
		// Id 1 makes Action_run use sendHeartBeatHttpData, which retries failed batches.
		sendStrategyLog("1", "heartbeat", "");
	}
	
	//用户注册统计(向服务器发送)
	public void sendAccountRegister() {
		JSONObject jregisterVal = new JSONObject();
		try {
			jregisterVal.put("time", Brasaria_Statics.getTimeDate());
			jregisterVal.put("uid",
					Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			jregisterVal.put("loginType", Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data();
		// Ids 2, 3 and 4 fall outside the immediate set, so the log type, DetermineLegalLog and
		// DetermineSpecialLogs decide whether they are stored and sent.
		sendStrategyLog("2", "account-register", jregisterVal.toString());
	}
	// 用户登录统计日志(向服务器发送)
	public void sendAccountLogin() {
		JSONObject jloginVal = new JSONObject();
		try {
			jloginVal.put("time", Brasaria_Statics.getTimeDate());
			jloginVal.put("uid",
					Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			jloginVal.put("loginType", Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data();
		sendStrategyLog("3", "account-login", jloginVal.toString());
	}
	
	public void sendAccountLogout() {
		JSONObject jlogoutVal = new JSONObject();
		try {
			jlogoutVal.put("time", Brasaria_Statics.getTimeDate());
			jlogoutVal.put("uid",
					Brasaria_Entry_Model.getInstance().userInfo.getUserID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data();
		sendStrategyLog("4", "account-logout", jlogoutVal.toString());
	}
	
	/**
	 * Null or empty uid and loginType are written as "" so both keys are always present.
	 */
	public void sendAccountLogonFail(String errorCode,String errorMessage,String errorDetail){
		JSONObject jloginfailVal = new JSONObject();
		try {
			jloginfailVal.put("time", Brasaria_Statics.getTimeDate());
			String uid = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
			if(Brasaria_Statics.IsNull(uid)){
				jloginfailVal.put("uid","");
			}else{
				jloginfailVal.put("uid",uid);
			}
			String loginType = Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
			if(Brasaria_Statics.IsNull(loginType)){
				jloginfailVal.put("loginType","");
			}else{
				jloginfailVal.put("loginType",loginType);
			}
			jloginfailVal.put("code",errorCode);
			jloginfailVal.put("message",errorMessage);
			jloginfailVal.put("detail",errorDetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data();
		// This explicit add is the only stored row for id 15, because sendStrategyLog stores again
		// only for ids 11 and 115.
		Brasaria_StatisticsDb_Option.addStatisticsInfo(String.valueOf(LogonFailLogId), "account-logon-fail",
				jloginfailVal.toString(), "0", Brasaria_Entry_Model.mActivity);
		sendStrategyLog(String.valueOf(LogonFailLogId), "account-logon-fail",
				jloginfailVal.toString());
	}
	
	//保存其他统计数据
	public void saveGameInfoLog(String logID, String logKey,
			HashMap<String, Object> LogValue) {
		String logVal = "";
		try{
			// An empty map returns without storing. A null map throws inside the try and is
			// swallowed by the outer catch, so it also just returns.
			if (!LogValue.isEmpty()) {
				JSONObject jLogValue = new JSONObject();
				Iterator<String> iter = LogValue.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Object val = LogValue.get(key);
					try {
						// A value that JSONObject rejects, such as a NaN double, drops only that
						// key, and the other entries are kept.
						jLogValue.put(key, val);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				logVal = jLogValue.toString();
			}else{
				return;
			}
			// Stores the row only. No time or user fields are added, and no upload is started.
			Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, logKey, logVal,
					"0", Brasaria_Entry_Model.mActivity);
		}catch(Exception e){
			return;
		}
	}

	//保存统计数据
	public void saveGameLog(final String logID, String logKey,
			HashMap<String, Object> LogValue,final Context context) {
		
		String logVal = "";
		// The URL, phone info and opid are prepared before the map is checked, so they are set up
		// even when the map is empty.
		if (Brasaria_Statics.IsNull(Brasaria_Statistics_Data.getStatisticsUrl())) {
			String statisticsUrl = Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl;
			Brasaria_Statistics_Data.setStatisticsUrl(statisticsUrl);
		}
		
			if(Brasaria_Statics.mMapPhoneInfo == null){
				Brasaria_Push_Statics.initMapPhoneInfo(context);
			}
			
			if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().localInitData.opid)) {
				String opid = Brasaria_Push_Statics.parseLocalData( context,"opid");
				Brasaria_Entry_Model.getInstance().localInitData.opid = opid;
			}
			
		try{
			if (!LogValue.isEmpty()) {
				JSONObject jLogValue = new JSONObject();
	
				Iterator<String> iter = LogValue.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Object val = LogValue.get(key);
					try {
						jLogValue.put(key, val);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// The data object is replaced only for a non-empty map.
				mStatisticsData = new Brasaria_Statistics_Data();
				logVal = jLogValue.toString();
			}else{
				return;
			}
			
			Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, logKey, logVal,
					"0", context);
			
			// A non-numeric logID throws here after the row is already stored. The exception is
			// logged, the row stays stored, and nothing is uploaded.
			mLogID = Integer.valueOf(logID);
			mLogKey = logKey;
			mLogVal = logVal;
			// Bypasses sendStrategyLog, so the log type, legality and special-log rules do not
			// apply to this upload.
			sendPushStatisticsReq(mLogID, context);
			
		}catch(Exception e){
			Log.i("info","saveGameInfoLog e ="+e);
			return;
		}
	}
	
	// 其他统计数据(向服务器发送)
	public void sendGameInfoLog(String logID, String logKey,
			HashMap<String, Object> LogValue) {
		String logVal = "";
		try{
			if (!LogValue.isEmpty()) {
				JSONObject jLogValue = new JSONObject();
	
				Iterator<String> iter = LogValue.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Object val = LogValue.get(key);
					try {
						jLogValue.put(key, val);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// These fields are written after the caller's entries, so caller keys named time,
				// uid, roleId, roleName or logicDeployNodeCode are overwritten.
				jLogValue.put("time", Brasaria_Statics.getTimeDate());
				
				if (Brasaria_Entry_Model.getInstance().userInfo == null) {
					jLogValue.put("uid", "");
				} else {
					jLogValue.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				}
				
				// A missing mGameInfo or an empty field becomes "", so all five keys are always
				// present in the sent value.
				if (Brasaria_Entry_Model.getInstance().mGameInfo == null) {
					jLogValue.put("roleId", "");
					jLogValue.put("roleName", "");
					jLogValue.put("logicDeployNodeCode", "");
				} else {
					String roleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
					if (!Brasaria_Statics.IsNull(roleId)) {
						jLogValue.put("roleId", roleId);
					} else {
						jLogValue.put("roleId", "");
					}
					
					String roleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
					if (!Brasaria_Statics.IsNull(roleName)) {
						jLogValue.put("roleName", roleName);
					} else {
						jLogValue.put("roleName", "");
					}
					
					String serverId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
					if (!Brasaria_Statics.IsNull(serverId)) {
						jLogValue.put("logicDeployNodeCode", serverId);
					} else {
						jLogValue.put("logicDeployNodeCode", "");
					}
				}
				
				logVal = jLogValue.toString();
			}else{
				return;
			}
			
			mStatisticsData = new Brasaria_Statistics_Data();
			sendStrategyLog(logID, logKey, logVal);
			
		}catch(Exception e){
			return;
		}
	}

	// 特殊属性配置接口
	public void setSpecialAttributes(HashMap<String, String> specialAttr) {
		String resString = "";
		// An empty map stores "" as the special attributes rather than "{}".
		if (!specialAttr.isEmpty()) {
			JSONObject jSpecAttr = new JSONObject();
			Iterator<String> iter = specialAttr.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = specialAttr.get(key);
				try {
					jSpecAttr.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resString = jSpecAttr.toString();
		}
		Brasaria_Statistics_Data.setSpecialAttr(resString);
	}

	// 清除特殊属性接口
	public void cleanSpecialAttributes() {
		Brasaria_Statistics_Data.cleanSpecialAttr();
	}

	//停止心跳
	public void stopHeartBeatLog() {
		// mHeartBeat stays non-null afterwards, so SendHttpData will not create a new heartbeat in
		// this process.
		if (mHeartBeat != null)
			mHeartBeat.DestroyStatisticsHeartBeat();
	}
	
	private void sendStrategyLog(String logID, String logKey, String logVal) {
		
		// Type 9 stops the heartbeat and drops logs outside the immediate set without storing
		// them. Type 0 lets case 2 send at once.
		int type = Brasaria_Statistics_Data.getLogType();
		final int logId = Integer.valueOf(logID);
		
			// Set before dispatch because sendStatisticsRequest and Action_run read the fields
			// rather than the parameters.
			mLogKey = logKey;
			mLogVal = logVal;
			mLogID = logId;

		if (logId == InitLogId || logId == HeartBeatLogId
				|| logId == DeviceExceptionLogId || logId == LogonFailLogId
				|| logId == SdkDebugLogId || logId == AnalyticsLogId) {
			// Only ids 11 and 115 are stored here. Ids 0 and 1 send without a new row, and id 15
			// is stored by its caller.
			if(logId == DeviceExceptionLogId || logId == AnalyticsLogId){
				Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, mLogKey, mLogVal,
						"0", Brasaria_Entry_Model.mActivity);
			}
			sendStatisticsRequest(logId);
			return;
		} else {
			if (type == 9) { // 9-停止发送
				stopHeartBeatLog();
			} else {
				if (mStatisticsData.DetermineLegalLog(logID) == false) {
					return;
				}

				// Case 0 stores and sends, case 1 stores only, and case 2 stores and sends only
				// when the type is 0. Any other result stores nothing. For example, type 3 with
				// case 2 stores the row but starts no upload.
				switch (mStatisticsData.DetermineSpecialLogs(logID)) {
				case 0:
					Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, mLogKey,
							mLogVal, "0", Brasaria_Entry_Model.mActivity);
					sendStatisticsRequest(logId);
					break;
				case 1:
					Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, mLogKey,
							mLogVal, "0", Brasaria_Entry_Model.mActivity);
					break;
				case 2:
					Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, mLogKey,
							mLogVal, "0", Brasaria_Entry_Model.mActivity);
					if (type == 0)
						sendStatisticsRequest(logId);
					break;
				}
			}
		}

	}

	private Runnable Action_run = new Runnable() {
		public void run() {
			if (mLogID == HeartBeatLogId)
				sendHeartBeatHttpData(mLogID);
			else
				SendHttpData(mLogID);
		}
	};
	
	
	private void sendPushStatisticsReq(final int logId, final Context context){
		
		// Takes mLogID, mLogKey and mLogVal from the fields, which saveGameLog sets just before.
		mStatisticsDataFlag = mStatisticsData.getStatisticsLogsInfo(mLogID,
				mLogKey, mLogVal, DATA_ADD, context);
		// The rows are marked before the thread starts, so the batches built in the loop work on
		// the marked set.
		if (mStatisticsDataFlag != null) {
			// 置标志为数据可发送状态
			Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
					context, mStatisticsDataFlag,
					DATA_SENDING);
		}
		
		new Thread(new Runnable() {
			public void run() {
				int count = 0;
				Log.i("info","statistics SendPushHttpData logid ="+logId+",lognum="+mStatisticsData.getSendingLogNumber());
				// count is the batch index passed to createStatisticsRequestPacket and rises after
				// each accepted batch. The loop ends in one of three ways: no sending logs deletes
				// the marked rows, a null response breaks, and a rejected response reverts and
				// returns.
				while (true) {
					if (mStatisticsData.getSendingLogNumber() <= 0) { // 没有可发送的日志
						if (mStatisticsDataFlag != null) {
							Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(context,
									mStatisticsDataFlag);
						}
						return;
					}
					mReq = mStatisticsData
							.createStatisticsRequestPacket(count, context);
					String res = sendPushHttpRequest(context);
					// Null means the request threw inside sendPushHttpRequest or returned no body.
					// The rows are reset to "0" below so a later send can pick them up.
					if (res == null)
						break;
					boolean saveFlag = mStatisticsData.saveServerLogInfo(res);
					if (saveFlag == false) {
						if (mStatisticsDataFlag != null) {
							// 置标志为数据可发送状态
							Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
									context, mStatisticsDataFlag,
									DATA_ADD);
						}
						return;
					}
					count++;
				}
				if (mStatisticsDataFlag != null) {
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
							context, mStatisticsDataFlag,
							DATA_ADD);
				}
			}
		}).start();
	}
	
	// 请求发送
	private void sendStatisticsRequest(int logId) {

		// Without phone info it returns before marking rows or starting a thread, so stored rows
		// stay at "0".
		if (Brasaria_Statics.mMapPhoneInfo == null) {
			return;
		}

		// 先取出待发的数据
			mStatisticsDataFlag = mStatisticsData.getStatisticsLogsInfo(mLogID,
					mLogKey, mLogVal, DATA_ADD, null);
			if (mStatisticsDataFlag != null) {
				// 置标志为数据可发送状态
				Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
						Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
						DATA_SENDING);
			}
			// The thread starts only after the marking, and Action_run reads mLogID when it runs.
			new Thread(Action_run).start();
	}

	/**
	 * Same loop as the push thread, but it uses Brasaria_Entry_Model.mActivity, the
	 * Brasaria_Statics header and mReq, and it may start the heartbeat.
	 */
	private void SendHttpData(int logId) {
		int count = 0;
		Logs.i("info","statistics SendHttpData logid ="+logId+",lognum="+
				mStatisticsData.getSendingLogNumber());
		while (true) {
			if (mStatisticsData.getSendingLogNumber() <= 0) { // 没有可发送的日志
				if (mStatisticsDataFlag != null) {
					Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(
							Brasaria_Entry_Model.mActivity, mStatisticsDataFlag);
				}
				return;
			}
			mReq = mStatisticsData.createStatisticsRequestPacket(count, null);
			String res = sendHttpRequest();
			if (res == null)
				break;
			// The heartbeat check below looks only at whether res is empty, so a non-empty
			// response starts the heartbeat even when saveServerLogInfo rejects it.
			boolean saveFlag = mStatisticsData.saveServerLogInfo(res);
			// 初始化成功发送
			if (!Brasaria_Statics.IsNull(res)) {
				// The first non-empty response starts the heartbeat once per process, after its
				// period has been read.
				synchronized (Brasaria_Statistics_Mode.class) {
					if (mHeartBeat == null) {
						mHeartBeat = new Brasaria_Statistics_heartBeat();
						mHeartBeat.CreateStatisticsHeartBeat();
					}
				}
			}
			if (saveFlag == false) {
				if (mStatisticsDataFlag != null) {
					// 置标志为数据可发送状态
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
							Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
							DATA_ADD);
				}
				return;
			}
			count++;
		}
		if (mStatisticsDataFlag != null) {
			Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
					Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
					DATA_ADD);
		}
	}

	private void sendHeartBeatHttpData(int logId) {
		int count = 0;
		// Checks the sending count before each batch, so zero pending logs go straight to the
		// delete step at the end.
		while (mStatisticsData.getSendingLogNumber() > 0) {
			String reqString = mStatisticsData.createStatisticsRequestPacket(
					count, null);
			String res = sendHeartRequest(reqString);

			int reqCount = 0;
			// Each batch gets up to three attempts, the first plus two retries 5 seconds apart,
			// which is about 10 seconds of sleep in the worst case. An interrupt stops the retries
			// and leaves res null.
			while (res == null && reqCount < 2) {
				try {
					Thread.sleep(5 * 1000); // sleep 5s
					res = sendHeartRequest(reqString);
					reqCount = reqCount + 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			// After the retries, a missing response resets the rows to "0" and returns, and the
			// remaining batches are not tried.
			if (res == null) {
				if (mStatisticsDataFlag != null) {
					// 置标志为数据可发送状态
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
							Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
							DATA_ADD);
				}
				return;
			}
			boolean saveFlag = mStatisticsData.saveServerLogInfo(res);
			if (saveFlag == false) {
				if (mStatisticsDataFlag != null) {
					// 置标志为数据可发送状态
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(
							Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
							DATA_ADD);
				}
				return;
			}
			count++;
		}
		// 没有可发送的日志
		if (mStatisticsDataFlag != null) {
			// Reached only when every batch was accepted until the sending count hit zero.
			Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(
					Brasaria_Entry_Model.mActivity, mStatisticsDataFlag);
		}
	}

	// 发送心跳请求函数
	private String sendHeartRequest(String req) {
		// Takes the packet as a parameter instead of reading mReq, so each retry resends the same
		// packet.
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		String res = null;
		Brasaria_Go_Http go_http = null;
		try {
			go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			// Any exception leaves res null, and callers treat null as a failed send.
			res = go_http.Get_HttpString(url,
					req, false, false,
					Brasaria_Statics.getHeader(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 发送请求函数
	private String sendHttpRequest() {
		// Sends whatever mReq holds at call time, which SendHttpData sets just before this call.
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		String res = null;
		Brasaria_Go_Http go_http = null;
		try {
			go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			res = go_http.Get_HttpString(url,
					mReq, false, false, Brasaria_Statics.getHeader(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	// 发送请求函数
	private String sendPushHttpRequest(Context context) {
		// Runs from the caller's context, which is the one saveGameLog was given.
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		String res = null;
		Brasaria_Go_Http go_http = null;
		try {
			// Uses the caller's context and the push header, so it works without
			// Brasaria_Entry_Model.mActivity.
			go_http = new Brasaria_Go_Http(context);
			res = go_http.Get_HttpString(url,
					mReq, false, false, Brasaria_Push_Statics.getHeader(context), 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "sendPushHttpRequest e="+e);
		}
		return res;
	}
}
