/*
 * Holds the configuration returned by the SDK init request: service addresses, feature switches,
 * notice and activation-code settings, anti-addiction limits and the URLs of the account web
 * pages. praseToBaseInfo takes the raw response text, keeps the whole JSON object, and copies each
 * key it finds into the fields through the setters, leaving absent keys at their earlier values.
 * The session id is also written to default SharedPreferences, which ties this class to the
 * activity held by Brasaria_Entry_Model. When a response with status "1" parses completely, the
 * account heartbeat of the Brasaria_Entry_Model singleton is started, and other code then reads
 * the values through the getters.
 */
package brasaria.android.info;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class NetInitData {
	
    /**
     * Named values for IdentityAuth; praseToBaseInfo stores the parsed integer as is, so any other
     * number the server sends is kept too.
     */
    public static final int Brasaria_Security_IdentityAuth_NO = 0;
    public static final int Brasaria_Security_IdentityAuth_Force = 1;
    
	
    private String Billing_Url;					// 计费地址
    private String Statistics_url;					// 数据统计地址
    private String User_url;						// 用户中心地址
    private String UserCore_url;						// 用户中心地址
    /**
     * Kept as the raw text of heartBeatInterval; no unit or number check happens in this class.
     */
    private String Heartbeat_time;					// 心跳间隔时间
    private String Heartbeat_url;						// 心跳地址
    private String MobileSwitch;					// 是否开启手机短信找回
    private String EmailSwitch;						// 是否开启邮件找回
    private Vector<Visit> VisitVector;				// 网址
    
    private String AnalysisAppinfoRes; 			// 游戏信息
    /**
     * String switches such as this one keep the default "0" when the response omits their key.
     */
    private String LogSwitch = "0";					// 是否开启系统日志
    
    
    private boolean TipExitGame = false;			// 是否提示退出游戏
    private String TipExitGameText;					// 提示内容
    /**
     * -1 stays when advertismentSwitch is absent, so it differs from a server-sent 0.
     */
    private int AdOpen = -1;						// 是否显示广告
    private String SessionId;						// 会话id
    private String PersonalCenterUrl;				// 用户中心首页Url
    private String GscFrontUrl;						// 接口地址
    /**
     * The int switches from here on start at 0 when the response lacks them, unlike AdOpen.
     */
    private int NoticeSwitch;						// 公告开关
    private String NoticeContent;					// 公告内容
    private int ActivateCode_switch;				// 是否开启激活码
    private int OpenActivateWin;					// 游戏启动后，是否自动弹激活码窗口
    private String NoticeUrl;						// 公告地址
    private String ActivateTokenId;					//激活码tokenId
    private String ActivateCode;					//激活码
    private int ProtocolSwitch ;					//游戏使用协议开关
    private int IdentityAuth;		// 是否实名验证开关；0不开启，1 强制开启
    private String Account_index;		// 帐号管理
    private String Account_LoginUrl;	// 登录页
    private String Account_SwittchLoginUrl;		// 切换帐号页
    private String Account_BindUrl;		// 强制绑定页
    private String Account_UpgradeUrl;	// 升级页
    private String Account_MenuUrl;		// 帐号管理
    private String Account_PromptUrl;	// 登录提示
    private String Account_QuestionUrl;	// 意见反馈
    private String Pcenter_IndexUrl;	// 个人中心
	private String PushServer_Url;	// 推送服务地址
	private String identityAuthUrl;	// 实名验证登录地址

	private String PayUpgradeUrl;		// 充值升级页
	private String PayUpgrade_switch = "0";		// 充值升级开关；0不开启，1开启
	/**
	 * The whole parsed response, stored before the status check, so it is set even when
	 * praseToBaseInfo returns false for a status other than "1".
	 */
	private JSONObject InitNetRes;
	private String SandBoxSwitch = "0";		// 沙盒支付开关；0不开启，1开启
	private String ForceTouristBindSwitch = "0";		// 游客强制绑定开关，1:开启
	

	/** 获取计费service地址* */
	public String getBilling_Url() {
		return Billing_Url;
	}

	/** 设置计费service地址* */
	public void setBilling_Url(String billing_Url) {
		Billing_Url = billing_Url;
	}

	/** 获取数据统计service地址* */
	public String getStatistics_url() {
		return Statistics_url;
	}

	/** 设置数据统计地址* */
	public void setStatistics_url(String statistics_url) {
		Statistics_url = statistics_url;
	}

	/** 获取用户中心service地址* */
	public String getUser_url() {
		return User_url;
	}

	/** 设置用户中心service地址* */
	public void setUser_url(String user_url) {
		User_url = user_url;
	}
	
	/** 获取用户中心service地址* */
	public String getUserCore_url() {
		return UserCore_url;
	}

	/** 设置用户中心service地址* */
	public void setUserCore_url(String user_url) {
		UserCore_url = user_url;
	}
	
	/** 获得心跳时间间隔* */
	public String getHeartbeat_time() {
		return Heartbeat_time;
	}

	/** 设置心跳时间间隔* */
	public void setHeartbeat_time(String heartbeat_time) {
		Heartbeat_time = heartbeat_time;
	}
	
	/** 获得心跳Url地址 * */
	public String getHeartbeat_url() {
		return Heartbeat_url;
	}
	/** 设置 获得心跳Url地址* */
	public void setHeartbeat_url(String heartbeat_url) {
		Heartbeat_url = heartbeat_url;
	}

	/** 是否开启手机短信找回 * */
	public String getMobileSwitch() {
		return MobileSwitch;
	}
	/** 设置 是否开启手机短信找回 * */
	public void setMobileSwitch(String mobileswitch) {
		MobileSwitch = mobileswitch;
	}
	/** 是否开启邮件找回 * */
	public String getEmailSwitch() {
		return EmailSwitch;
	}
	/** 设置 是否开启邮件找回 * */
	public void setEmailSwitch(String emailswitch) {
		EmailSwitch = emailswitch;
	}

	/** 获得网址Vector * */
	public Vector<Visit> getVisitVector() {
		return VisitVector;
	}
	/** 设置网址 * */
	public void setVisitVector(Vector<Visit> visitVector) {
		VisitVector = visitVector;
	}
	
	/** 网络结果获取游戏信息  * */
	public void setAnalysisAppinfoRes(String res) {
		this.AnalysisAppinfoRes = res;
	}
	/** 获取游戏信息  * */
	public String getAnalysisAppinfoRes() {
		return AnalysisAppinfoRes;
	}
	
	/** 设置是否开启系统日志 * */
	public void setLogSwitch(String logswitch) {
		this.LogSwitch = logswitch;
	}
	/** 获取是否开启系统日志 * */
	public String getLogSwitch() {
		return LogSwitch;
	}

	/** 设置是否开启游戏退出提示 * */
	public void setTipExitGame(boolean tipexitgame) {
		this.TipExitGame = tipexitgame;
	}
	/** 获取是否开启游戏退出提示 * */
	public boolean getTipExitGame() {
		return TipExitGame;
	}
	
	/** 设置游戏退出提示Text * */
	public void setTipExitGameText(String tipexitgametext) {
		this.TipExitGameText = tipexitgametext;
	}
	/** 获取游戏退出提示Text * */
	public String getTipExitGameText() {
		return TipExitGameText;
	}
	
	/**
	 * Returns only the in-memory value; the copy saved in SharedPreferences is not read back here,
	 * so this is null until setSessionId runs on this object.
	 */
	public String getSessionId() {
		return SessionId;
	}

	/**
	 * The session id is written to default SharedPreferences under "init_sessionId" before the
	 * field, so it survives a restart; this needs Brasaria_Entry_Model.mActivity to be set, and
	 * commit() writes synchronously.
	 */
	public void setSessionId(String sessionId) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("init_sessionId", sessionId);
		mEditor.commit();
		
		SessionId = sessionId;
	}

	/** 设置是否显示广告 * */
	public void setAdOpen(int adopen) {
		this.AdOpen = adopen;
	}
	/** 获取是否显示广告 * */
	public int getAdOpen() {
		return AdOpen;
	}

	/** 获取首页Url * */
	public String getPersonalCenterUrl() {
		return PersonalCenterUrl;
	}

	/** 设置首页Url * */
	public void setPersonalCenterUrl(String CenterUrl) {
		this.PersonalCenterUrl = CenterUrl;
	}


	public String getGscFrontUrl() {
		return GscFrontUrl;
	}
	public void setGscFrontUrl(String gscFrontUrl) {
		GscFrontUrl = gscFrontUrl;
	}
	public int getNoticeSwitch() {
		return NoticeSwitch;
	}
	public void setNoticeSwitch(int noticeSwitch) {
		NoticeSwitch = noticeSwitch;
	}
	public String getNoticeContent() {
		return NoticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		NoticeContent = noticeContent;
	}
	
	
	public int getActivateCode_switch() {
		return ActivateCode_switch;
	}
	public void setActivateCode_switch(int activateCode_switch) {
		ActivateCode_switch = activateCode_switch;
	}
	public int getOpenActivateWin() {
		return OpenActivateWin;
	}
	public void setOpenActivateWin(int openswitch) {
		OpenActivateWin = openswitch;
	}


	
	public String getNoticeUrl() {
		return NoticeUrl;
	}
	public void setNoticeUrl(String noticeUrl) {
		NoticeUrl = noticeUrl;
	}
	public String getActivateTokenId() {
		return ActivateTokenId;
	}
	public void setActivateTokenId(String activateTokenId) {
		ActivateTokenId = activateTokenId;
	}
	public String getActivateCode() {
		return ActivateCode;
	}
	public void setActivateCode(String code) {
		ActivateCode = code;
	}

	
	public int getProtocolSwitch() {
		return ProtocolSwitch;
	}
	public void setProtocolSwitch(int protocolSwitch) {
		ProtocolSwitch = protocolSwitch;
	}
	/**
	 * 获取是否实名验证开关；0不开启，1 强制开启
	 */
	public int getIdentityAuth() {
		return IdentityAuth;
	}
	/**
	 * 设置是否实名验证开关；0不开启，1 强制开启
	 */
	public void setIdentityAuth(int value) {
		this.IdentityAuth = value;
	}
	/**
	 * 获取帐号管理地址
	 */
	public String getAccount_index() {
		return Account_index;
	}
	/**
	 * 设置帐号管理地址
	 */
	public void setAccount_index(String account_index) {
		Account_index = account_index;
	}
	/*
	 * 获取帐号登录页面地址
	 */
	public String getAccount_LoginUrl() {
		return Account_LoginUrl;
	}
	/**
	 * 设置帐号登录地址
	 */
	public void setAccount_LoginUrl(String account_LoginUrl) {
		Account_LoginUrl = account_LoginUrl;
	}
	/*
	 * 获取切换帐号页面地址
	 */
	public String getAccount_SwittchLoginUrl() {
		return Account_SwittchLoginUrl;
	}
	/**
	 * 设置切换帐号地址
	 */
	public void setAccount_SwittchLoginUrl(String account_SwittchLoginUrl) {
		Account_SwittchLoginUrl = account_SwittchLoginUrl;
	}
	
	/*
	 * 获取强制绑定页面地址
	 */
	public String getAccount_BindUrl() {
		return Account_BindUrl;
	}
	/**
	 * 设置强制绑定地址
	 */
	public void setAccount_BindUrl(String account_BindUrl) {
		Account_BindUrl = account_BindUrl;
	}
	/*
	 * 获取升级页面地址
	 */
	public String getAccount_UpgradeUrl() {
		return Account_UpgradeUrl;
	}
	/**
	 * 设置升级页面地址
	 */
	public void setAccount_UpgradeUrl(String account_UpgradeUrl) {
		Account_UpgradeUrl = account_UpgradeUrl;
	}
	/*
	 * 获取帐号管理页面地址
	 */
	public String getAccount_MenuUrl() {
		return Account_MenuUrl;
	}
	/**
	 * 设置帐号管理地址
	 */
	public void setAccount_MenuUrl(String account_MenuUrl) {
		Account_MenuUrl = account_MenuUrl;
	}
	/*
	 * 获取登录提示页面地址
	 */
	public String getAccount_PromptUrl() {
		return Account_PromptUrl;
	}
	/**
	 * 设置登录提示地址
	 */
	public void setAccount_PromptUrl(String account_PromptUrl) {
		Account_PromptUrl = account_PromptUrl;
	}
	/*
	 * 获取意见反馈页面地址
	 */
	public String getAccount_QuestionUrl() {
		return Account_QuestionUrl;
	}
	/**
	 * 设置意见反馈地址
	 */
	public void setAccount_QuestionUrl(String account_QuestionUrl) {
		Account_QuestionUrl = account_QuestionUrl;
	}
	/*
	 * 获取个人中心页面地址
	 */
	public String getPcenter_IndexUrl() {
		return Pcenter_IndexUrl;
	}
	/**
	 * 设置个人中心地址
	 */
	public void setPcenter_IndexUrl(String pcenter_IndexUrl) {
		Pcenter_IndexUrl = pcenter_IndexUrl;
	}
	public String getPushServer_Url() {
		return PushServer_Url;
	}
	public void setPushServer_Url(String pushServer_Url) {
		PushServer_Url = pushServer_Url;
	}
	/**
	 * 获取实名验证登录地址
	 */
	public String getIdentityAuthUrl() {
		return identityAuthUrl;
	}
	/**
	 * 设置实名验证登录地址
	 */
	public void setIdentityAuthUrl(String identityAuthUrl) {
		this.identityAuthUrl = identityAuthUrl;
	}
	/**
	 * 获取充值/升级 页面地址
	 */
	public String getPayUpgradeUrl() {
		return PayUpgradeUrl;
	}
	/**
	 * 设置充值/升级 页面地址
	 * @param payUpgradeUrl
	 */
	public void setPayUpgradeUrl(String payUpgradeUrl) {
		PayUpgradeUrl = payUpgradeUrl;
	}
	
	public String getPayUpgrade_switch() {
		return PayUpgrade_switch;
	}
	public void setPayUpgrade_switch(String payUpgrade_switch) {
		PayUpgrade_switch = payUpgrade_switch;
	}

	/**
	 * 获取初始化接口返回的原始数据
	 */
	public JSONObject getInitNetRes() {
		return InitNetRes;
	}
	/**
	 * 设置初始化接口返回的原始数据
	 * @param initNetRes
	 */
	public void setInitNetRes(JSONObject initNetRes) {
		this.InitNetRes = initNetRes;
	}

	/**
	 * 获得沙盒支付开关
	 */
	public String getSandBoxSwitch() {
		return SandBoxSwitch;
	}
	/**
	 * 设置沙盒支付开关
	 * @param sandBoxSwitch
	 */
	public void setSandBoxSwitch(String sandBoxSwitch) {
		SandBoxSwitch = sandBoxSwitch;
	}
	/**
	 * 获取游客强绑开关
	 */
	public String getForceTouristBindSwitch() {
		return ForceTouristBindSwitch;
	}
	/**
	 * 设置游客强绑开关
	 * @param forceTouristBindSwitch
	 */
	public void setForceTouristBindSwitch(String forceTouristBindSwitch) {
		ForceTouristBindSwitch = forceTouristBindSwitch;
	}
	// 网址
	public class Visit{
		/**
		 * Visit is an inner, non-static class, so creating one needs an enclosing NetInitData
		 * instance; tag and url are public and unchecked.
		 */
		public String tag;
		public String url;
	}
	

	/**
	 * Parses the init response text and fills this object; returns true only when the text is
	 * non-empty, valid JSON with status "1" and every required key present. errorCode, status,
	 * data and data.initInfo are required; each other key is optional and only overwrites its
	 * field when present. Numeric switches go through Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException out of this method, as only JSONException is caught. A false
	 * result can leave fields already set from the part read before the failure.
	 */
	public boolean praseToBaseInfo(String response) {
		// Null or empty text fails before any field or preference is touched.
		if (response == null || response.length() <= 0) {
			return false;
		}
		
		try {
			JSONObject jObject = new JSONObject(response);
			setInitNetRes(jObject);
			// Both keys are required even though errorCode is only logged; a missing one ends in
			// the catch with false.
			String errorCode = jObject.getString("errorCode");
			String status = jObject.getString("status");
			// 1表示成功
			if (!("1").equals(status)) {
				// Any status other than the exact string "1", e.g. "0", returns false here, before
				// the session id is saved or the heartbeat starts.
				Logs.i("info", "praseToBaseInfo is status = " + status + " errorCode = " + errorCode);
				return false;
			}

			// 获取sessionId
			JSONObject DatajObject = jObject.getJSONObject("data");
			// Saved before initInfo is read, so a response missing initInfo still leaves the new
			// session id stored.
			if (DatajObject.has("sessionId")) { setSessionId(DatajObject.getString("sessionId")); }
			
			// 获取画面跳转信息
			JSONObject InitInfojObject = DatajObject.getJSONObject("initInfo");
			// Each optional initInfo key below is copied only when present; an absent key leaves
			// the field's earlier value, which is null for a new object.
			if(InitInfojObject.has("ucenterEntryUrl")){ setUser_url(InitInfojObject.getString("ucenterEntryUrl")); } 
			if(InitInfojObject.has("ucenterCoreUrl")){ setUserCore_url(InitInfojObject.getString("ucenterCoreUrl")); } 
			if(InitInfojObject.has("ucenterHeartbeatUrl")){ setHeartbeat_url(InitInfojObject.getString("ucenterHeartbeatUrl")); } 
			if(InitInfojObject.has("bcenterUrl")){ setBilling_Url(InitInfojObject.getString("bcenterUrl")); }
			if(InitInfojObject.has("statisUrl")){ setStatistics_url(InitInfojObject.getString("statisUrl")); }
			// heartBeatInterval is stored as text; it is not turned into a number here.
			if(InitInfojObject.has("heartBeatInterval")){ setHeartbeat_time(InitInfojObject.getString("heartBeatInterval")); }
			if(InitInfojObject.has("sdkLogSwitch")){ setLogSwitch(InitInfojObject.getString("sdkLogSwitch")); }
			// protocolSwitch and advertismentSwitch arrive as strings and are parsed to int; "1"
			// becomes 1, while "" or "on" throws NumberFormatException.
			if(InitInfojObject.has("protocolSwitch")){ setProtocolSwitch(Integer.parseInt(InitInfojObject.getString("protocolSwitch"))); }
			if(InitInfojObject.has("advertismentSwitch")){ setAdOpen(Integer.parseInt(InitInfojObject.getString("advertismentSwitch"))); }
			if(InitInfojObject.has("pushServerUrl")){ setPushServer_Url(InitInfojObject.getString("pushServerUrl")); }
			// This address is replaced by entry 8 of sdkPageRouteInfos further down when that key
			// is present.
			if(InitInfojObject.has("identityAuthUrl")){ setIdentityAuthUrl(InitInfojObject.getString("identityAuthUrl")); }
			
			// 取得游戏限制信息。获取用户是否防沉迷
			if(DatajObject.has("limit")){
				// A limit, notice, activateCode or security value that is not a JSON object makes
				// getJSONObject throw and fails the whole parse.
				JSONObject LimitData = DatajObject.getJSONObject("limit");
				// isLimit is read without a has() check, so a limit object lacking it fails the
				// parse; only the exact string "1" turns on the exit tip, and then limitDesc is
				// required too, while any other value leaves TipExitGame as it was.
				if(LimitData.getString("isLimit").equals("1")){
					setTipExitGame(true);
					setTipExitGameText(LimitData.getString("limitDesc"));
				}
			}
			
			//公告
			if(DatajObject.has("notice")){
				JSONObject notice  = DatajObject.getJSONObject("notice");
				// Each notice and activateCode entry is optional and parsed to int when present,
				// e.g. switch "1" gives NoticeSwitch 1.
				if(notice.has("switch")) setNoticeSwitch(Integer.parseInt(notice.getString("switch")));
				if(notice.has("content")) setNoticeContent(notice.getString("content"));
			}
			
			//激活码
			if(DatajObject.has("activateCode")){
				JSONObject activateCode  = DatajObject.getJSONObject("activateCode");
				if(activateCode.has("switch")) setActivateCode_switch(Integer.parseInt(activateCode.getString("switch")));
				if(activateCode.has("openActivateWin")) setOpenActivateWin(Integer.parseInt(activateCode.getString("openActivateWin")));
			}

			// 实名验证开关
			if(DatajObject.has("security")){
				JSONObject SecurityJson  = DatajObject.getJSONObject("security");
				if(SecurityJson.has("identityAuth")) setIdentityAuth(Integer.parseInt(SecurityJson.getString("identityAuth")));
			}
			
			// These four initInfo keys are read after the nested objects, so a malformed limit,
			// notice, activateCode or security object stops the parse before they are applied.
			if(InitInfojObject.has("gscFrontUrl")){ setGscFrontUrl(InitInfojObject.getString("gscFrontUrl")); } 
			// The value under forceBindUIShowSwitch is stored as the pay-upgrade switch, not under
			// a field of its own name.
			if(InitInfojObject.has("forceBindUIShowSwitch")){ setPayUpgrade_switch(InitInfojObject.getString("forceBindUIShowSwitch")); } 
			if(InitInfojObject.has("sandBoxSwitch")){ setSandBoxSwitch(InitInfojObject.getString("sandBoxSwitch")); } 
			if(InitInfojObject.has("forceTouristBindSwitch")){ setForceTouristBindSwitch(InitInfojObject.getString("forceTouristBindSwitch")); }
			
			// 取得画面信息
			String BaseUrl = "";
			// BaseUrl stays empty when sdkPageUrl is absent, so the route entries below become the
			// page addresses unchanged.
			if(InitInfojObject.has("sdkPageUrl")){
				BaseUrl = InitInfojObject.getString("sdkPageUrl");
			}
			if(InitInfojObject.has("sdkPageRouteInfos")){
				String sdkPageRouteInfos = InitInfojObject.getString("sdkPageRouteInfos");
				// Entries are separated by '|' and indexes 0 to 9 are read, so at least ten are
				// needed; with BaseUrl "B" and "a|b|c|d|e|f|g|h|i|j", login becomes "Ba" and pay
				// upgrade "Bj". split drops trailing empty strings, so "a|b|c|d|e|f|g|h|i|" yields
				// only nine, and fewer than ten throws ArrayIndexOutOfBoundsException, which the
				// catch below does not handle.
				String[] sourceStrArray = sdkPageRouteInfos.split("\\|");
				setAccount_LoginUrl(BaseUrl + sourceStrArray[0]);
				setAccount_SwittchLoginUrl(BaseUrl + sourceStrArray[1]);
				setAccount_UpgradeUrl(BaseUrl + sourceStrArray[2]);
				setAccount_BindUrl(BaseUrl + sourceStrArray[3]);
				setAccount_PromptUrl(BaseUrl + sourceStrArray[4]);
				setPcenter_IndexUrl(BaseUrl + sourceStrArray[5]);
				setAccount_MenuUrl(BaseUrl + sourceStrArray[6]);
				// Entry 6 feeds both the account menu and the account index page, so on this path
				// the two addresses are equal.
				setAccount_index(BaseUrl + sourceStrArray[6]);
				setAccount_QuestionUrl(BaseUrl + sourceStrArray[7]);
				// This replaces any identityAuthUrl set from initInfo above.
				setIdentityAuthUrl(BaseUrl + sourceStrArray[8]);
				setPayUpgradeUrl(BaseUrl + sourceStrArray[9]);
			}
			
			// gameInfo is read from the top-level object, not from data; when it is absent a fixed
			// built-in string is stored instead.
			if(jObject.has("gameInfo")) { setAnalysisAppinfoRes(jObject.getString("gameInfo")); } 
			else{ setAnalysisAppinfoRes("C77F3080820ED95B136FCE2DFE7EF088CCD80ECC2730B0A4F84FFA720E36184914F76CBD64338BA38AC5BF60840888CE8E19CAF00F132D43"); }
			
			// 成功后游戏心跳
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
			
		} catch (JSONException e) {
			// Any JSONException lands here before the heartbeat starts, so the heartbeat runs only
			// after the whole parse succeeded; fields set before the failure keep their new
			// values.
			e.printStackTrace();
			Logs.i("info", "praseToBaseInfo is error, e == " + e);
			return false;
		}
		
		// Reached only after the heartbeat has been started.
		return true;
	}
	
	/**
	 * Sets the eleven account and personal-center page addresses from fixed paths under a fixed
	 * base address, with no server response involved; unlike the route-info path, the menu and
	 * index pages get different paths here.
	 */
	private void setlocation_url(){
		StringBuilder sb = new StringBuilder();
		sb.append(Brasaria_Entry_Model.getInstance().localInitData.serviceId);
		sb.append(Brasaria_Entry_Model.getInstance().localInitData.channelId);
		sb.append(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
		sb.append(Brasaria_Entry_Model.getInstance().localInitData.localeId);

		String BaseUrl = "https://testplatform.sdk.example/sdk2.0/1.1/index.html#";
		
		setAccount_LoginUrl(BaseUrl + "/login/login_first");
		setAccount_SwittchLoginUrl(BaseUrl + "/login/login_switch");
		setAccount_UpgradeUrl(BaseUrl + "/login/upgrade_tip");
		setAccount_BindUrl(BaseUrl + "/login/login_bindphone");
		setAccount_PromptUrl(BaseUrl + "/login/login_prompt");
		setPcenter_IndexUrl(BaseUrl + "/pcenter/index");
		setAccount_MenuUrl(BaseUrl + "/ucenter/menu");
		setAccount_index(BaseUrl + "/ucenter/index");
		setAccount_QuestionUrl(BaseUrl + "/question/question_index");
		setIdentityAuthUrl(BaseUrl + "/login/identity_authentication");
		setPayUpgradeUrl(BaseUrl + "/pcenter/upgrade");
		
	}
	
}
