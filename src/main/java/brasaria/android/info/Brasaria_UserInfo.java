/*
 * Keeps one account's login profile in memory, fills it from login JSON, and copies it to and from
 * rows of the local UserInfo SQLite table. The two parsers accept either a wrapper holding a
 * "data" object or the bare user object. When a reply leaves returnJson or the password out, they
 * may read the stored row back through getUserInfo_id, so those values carry over only if save ran
 * earlier for the same user ID. build and compactValue are matching row mappings keyed by the
 * Columns names. Each static table helper opens its own Brasaria_SQLiteOpenHelper and closes it
 * before returning.
 */
package brasaria.android.info;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_SQLiteOpenHelper;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Instances are plain mutable holders with no locking. The parsers and cleanUserInfo overwrite
 * fields in place, so a shared instance reflects whichever call ran last.
 */
public class Brasaria_UserInfo {

	/**
	 * 用户userInfo表名
	 */
	public static final String TABLE_NAME = "UserInfo";
	
	public static final String DEFAULT_SORT_ORDER = "sort asc";

	/**
	 * 用户ID
	 */
	private String UserID;
	/**
	 * 用户平台ID  palmid
	 */
	private String UserPalmId;
	/**
	 * 平台密码  userpwd
	 */
	private String UserPwd;
	/**
	 * 平台Token  usertoken
	 */
	private String UserToken;
	/**
	 * 自动登录标志  userautologin
	 */
	private String UserAutoLogin;
	
	/**
	 * Filled from the "userPlatformId" key when a login reply has it, and stored in the user_other
	 * column. Both parsers keep the old value when the key is missing.
	 */
	private String UserID_Other;
	/**
	 * 第三方TOKEN usertoken_other
	 */
	private String UserToken_Other;
	/**
	 * 用户名  username
	 */
	private String UserName;
	/**
	 * 用户昵称  usernick
	 */
	private String UserNick;
	/**
	 * 用户邮箱  useremail
	 */
	private String UserEmail;
	/**
	 * 用户手机  userphone
	 */
	private String UserPhone;
	/**
	 * 用户头像  userheadurl
	 */
	private String UserHeadUrl;
	/**
	 * 用户类型 usertype
	 */
	private int UserType;
	/**
	 * 用户登陆类型 userlogintype
	 */
	private String UserLoginType;
	/**
	 * 用户登陆成功标志 userloginflag
	 */
	private int UserLoginFlag;
	/**
	 * 用户登陆成功后 返回的json值 returnjson
	 */
	private JSONObject UserReturnJson;
	/**
	 * 登陆时间
	 */
	private String UserLoginTime;
	/**
	 * 手机绑定
	 */
	private int BindPhoneisNeed;
	
	/**
	 * 登陆是否被限制  0 不限制 1 限制
	 */
	private int isLimit;
	
	/**
	 * 用户登陆被限制的描述
	 */
	private String limitDesc;
	

	/**
	 * 随机设备ID(游客帐号登陆时使用)
	 */
	private String UserRandomDeviceId;
	
	/**
	 * 设备绑定的平台原始账户类型
	 */
	private String originalUserType;
	
	/**
	 * 设备当前的平台帐号类型
	 */
	private String currentUserType="";
	
	/**
	 * 用户是否是平台注册的用户
	 */
	public static final int USER_Flag_ISBrasariaUser = 0;
	public static final int USER_Flag_ISBrasariaUser_No = 1;
	/**
	 * Starts as USER_Flag_ISBrasariaUser (0) and cleanUserInfo resets it to that. It has no
	 * column, so a profile rebuilt by build always carries 0.
	 */
	private int UserIsBrasariaUser = USER_Flag_ISBrasariaUser;	
	
	/**
	 * 防沉迷实名认证  status
	 */
	private String UserIdentity;
	/**
	 * 防沉迷实名认证  idNum
	 */
	private String UserIdentity_IdNum;
	/**
	 * 防沉迷实名认证  realName
	 */
	private String UserIdentity_RealName;
	
	/**
	 * 用户自动登陆标志 0 表示自动  1 表示手动
	 */
	public static final int USER_LOGIN_AUTOM = 0;
	/**
	 * USER_LOGIN_AUTOM is also the value getUserInfoList matches in the userloginflag column when
	 * logged-in rows are asked for. cleanUserInfo sets USER_LOGIN_MANUAL, so a cleared profile
	 * that is saved again drops out of that filter.
	 */
	public static final int USER_LOGIN_MANUAL = 1;
	/**
	 * 用户类型
	 */
	public static final int USER_TYPE_Member = 0;
	public static final int USER_TYPE_Tourist = 1;
	/**
	 * USER_TYPE_Member (0) is the default of UserType and the only type getUserInfoList can filter
	 * on.
	 */
	public static final int USER_TYPE_OtherUser = 2;
	

	
	/**
	 * 隐式注册 取 随机设备ID的KEY sharedpreferences
	 */
	public static final String ImplicitLogin_RandomDeviceId = "RandomDeviceId";
	
	public void setUserloginType(String type)
	{
		this.UserLoginType = type;
	}
	
	
	public String getUserLoginType(){
		return UserLoginType;
	}
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	
	public String getUserPwd() {
		return UserPwd;
	}
	public void setUserPwd(String pwd) {
		UserPwd = pwd;
	}
	public String getUserToken() {
		return UserToken;
	}
	public void setUserToken(String userToken) {
		UserToken = userToken;
	}
	public String getUserAutoLogin() {
		return UserAutoLogin;
	}
	public void setUserAutoLogin(String userAutoLogin) {
		UserAutoLogin = userAutoLogin;
	}
	public String getUserID_Other() {
		return UserID_Other;
	}
	public void setUserID_Other(String userID_Other) {
		UserID_Other = userID_Other;
	}
	public String getUserToken_Other() {
		return UserToken_Other;
	}
	public void setUserToken_Other(String userToken_Other) {
		UserToken_Other = userToken_Other;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserNick() {
		return UserNick;
	}
	public void setUserNick(String userNick) {
		UserNick = userNick;
	}
	public String getUserEmail() {
		return UserEmail;
	}
	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}
	public String getUserPhone() {
		return UserPhone;
	}
	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}
	
	public String getUserHeadUrl() {
		return UserHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		UserHeadUrl = userHeadUrl;
	}
	public int getUserType() {
		return UserType;
	}
	public void setUserType(int userType) {
		UserType = userType;
	}
	public int getUserLoginFlag() {
		return UserLoginFlag;
	}
	public void setUserLoginFlag(int userLoginFlag) {
		UserLoginFlag = userLoginFlag;
	}
	
	public JSONObject getUserReturnJson() {
		return UserReturnJson;
	}
	public void setUserReturnJson(JSONObject json) {
		UserReturnJson = json;
	}
	
	/**
	 * Builds the JSON from text read out of the table. A string that Brasaria_Statics.IsNull
	 * treats as empty yields an empty object, not null. Text that does not parse only prints the
	 * stack trace and leaves the field as it was, which for an object just made by build is null.
	 */
	public void setUserReturnJson(String json) {
		try {
			if (Brasaria_Statics.IsNull(json)) {
				UserReturnJson = new JSONObject();
			}else {
				UserReturnJson = new JSONObject(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getUserPalmId() {
		return UserPalmId;
	}
	public void setUserPalmId(String palmid) {
		UserPalmId = palmid;
	}
	
	public int getBindPhoneisNeed() {
		return BindPhoneisNeed;
	}
	public void setBindPhoneisNeed(int isNeed) {
		this.BindPhoneisNeed = isNeed;
	}
	
	public String getUserLoginTime() {
		return UserLoginTime;
	}
	public void setUserLoginTime(String time) {
		this.UserLoginTime = time;
	}
	
	public void setUserIsLimit(int flag){
		this.isLimit = flag;
	}
	public int getUserIsLimit(){
		return this.isLimit;
	}
	public String getUserLimitDesc(){
		return this.limitDesc;
	}
	public void setUserLimitDesc(String desc){
		this.limitDesc = desc;
	}
	public String getUserRandomDeviceId() {
		return UserRandomDeviceId;
	}


	/**
	 * Filled by praseToBaseInfo_Web from "deviceId" and stored in the userrandomDeviceId column;
	 * praseToBaseInfo_Server never sets it.
	 */
	public void setUserRandomDeviceId(String DeviceId) {
		this.UserRandomDeviceId = DeviceId;
	}

	//设置原始帐号类型
	public void setOriginalUserType(String type){
		// Unlike currentUserType, null is stored as given here; build passes the raw
		// originalusertype column value.
		this.originalUserType = type;
	}
	
	//获取原始帐号类型
	public String getOriginalUserType(){
		return originalUserType;
	}
	
	//设置当前帐号类型
	public void setCurrentUserType(String type){
		// Null is mapped to "", so currentUserType is never null: it starts as "", and only this
		// setter and cleanUserInfo change it. This covers build, which passes a possibly null
		// column value.
		if (type==null) {
			currentUserType = "";
		}else {
			currentUserType = type;
		}
	}
	
	public String getCurrentUserType(){
		return currentUserType;
	}

	public int getUserIsBrasariaUser() {
		return UserIsBrasariaUser;
	}

	public void setUserIsBrasariaUser(int userIsBrasariaUser) {
		UserIsBrasariaUser = userIsBrasariaUser;
	}

	public String getUserIdentity() {
		return UserIdentity;
	}

	public void setUserIdentity(String userIdentity) {
		UserIdentity = userIdentity;
	}

	public String getUserIdentity_IdNum() {
		return UserIdentity_IdNum;
	}

	public void setUserIdentity_IdNum(String userIdentity_IdNum) {
		UserIdentity_IdNum = userIdentity_IdNum;
	}

	public String getUserIdentity_RealName() {
		return UserIdentity_RealName;
	}

	public void setUserIdentity_RealName(String userIdentity_RealName) {
		UserIdentity_RealName = userIdentity_RealName;
	}

	/**
	 * Fills this object from a server login reply. userId, userName, palmId and nickName must be
	 * present or getString throws JSONException; phone and email are optional because code-login
	 * replies omit them. Absent optional keys leave earlier field values untouched, with two
	 * exceptions: currentUserType is reset to "" and loginTime falls back to the device clock.
	 * Once a nested bindPhone, limit or identityAuth object is present, all of its inner keys are
	 * required.
	 */
	@SuppressLint("SimpleDateFormat")
	public void praseToBaseInfo_Server(JSONObject response) throws JSONException{
		JSONObject userinfo;
		// A reply of the form {"data":{...}} is unwrapped to the inner object; any other reply is
		// read as the user object itself.
		if (response.has("data")) {
			userinfo = response.getJSONObject("data");
		}else {
			userinfo = response;
		}
		
		this.setUserID(userinfo.getString("userId"));
		if (userinfo.has("userPlatformId")) {
			this.setUserID_Other(userinfo.getString("userPlatformId"));
		}
		this.setUserName(userinfo.getString("userName"));
		this.setUserPalmId(userinfo.getString("palmId"));
		this.setUserNick(userinfo.getString("nickName"));
		//验证码登录的返回中 没有下面的数据，要特殊处理
		if (userinfo.has("phone")) {
			this.setUserPhone(userinfo.getString("phone"));
		}
		if (userinfo.has("email")) {
			this.setUserEmail(userinfo.getString("email"));
		}
		
		//returnJson 为空的话 从数据库读取
		if (userinfo.has("returnJson")) {
			String returnJson = userinfo.getString("returnJson");
			// A non-empty returnJson must be a JSON object or getJSONObject throws. An empty one
			// keeps the copy stored for the same userId. If no row exists or its JSON is empty,
			// the field keeps whatever this object held before.
			if (!Brasaria_Statics.IsNull(returnJson)) {
				this.setUserReturnJson(userinfo.getJSONObject("returnJson"));
			}else {
				Brasaria_UserInfo mUserInfo=getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
				if (mUserInfo!=null&&!Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString())) {
					this.setUserReturnJson(mUserInfo.getUserReturnJson());
				}
			}
		}
		
		if (userinfo.has("loginType")) {
			this.setUserloginType(userinfo.getString("loginType"));
		}
		
		if (userinfo.has("originalUserType")) {
			this.setOriginalUserType(userinfo.getString("originalUserType"));
		}
		if (userinfo.has("currentUserType")) {
			this.setCurrentUserType(userinfo.getString("currentUserType"));
		}else {
			this.setCurrentUserType("");
		}
	
		if (userinfo.has("bindPhone")) {
			JSONObject bindPhone = userinfo.getJSONObject("bindPhone");
			// isNeed arrives as a string and goes through Integer.parseInt, which throws
			// NumberFormatException rather than JSONException on non-numeric text such as "". The
			// next line puts bindTokenId into UserToken, so after this call the token field holds
			// the bind token.
			this.setBindPhoneisNeed(Integer.parseInt(bindPhone.getString("isNeed")));
			this.setUserToken(bindPhone.getString("bindTokenId"));
		}
		if (userinfo.has("limit")) {
			JSONObject LoginLimit = userinfo.getJSONObject("limit");
			// Same parsing rule for isLimit: 0 means not limited and 1 limited, and non-numeric
			// text throws out of the method.
			this.setUserIsLimit(Integer.parseInt(LoginLimit.getString("isLimit")));
			this.setUserLimitDesc(LoginLimit.getString("limitDesc"));
		}
		
		if (userinfo.has("identityAuth")) {
			JSONObject identityAuth = userinfo.getJSONObject("identityAuth");
			this.setUserIdentity(identityAuth.getString("status"));
			this.setUserIdentity_IdNum(identityAuth.getString("idNum"));
			this.setUserIdentity_RealName(identityAuth.getString("realName"));
		}
		if (userinfo.has("loginTime")) {
			this.setUserLoginTime(userinfo.getString("loginTime"));
		}else {
			// The yyyy-MM-dd HH:mm:ss pattern gives zero-padded, fixed-width text whose string
			// order matches time order. The updatetime sort in getUserInfoList depends on that.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			String date = sDateFormat.format(new Date());
			this.setUserLoginTime(date);
		}
	}
	
	/**
	 * Fills this object from a web login reply, which uses flat keys instead of the nested objects
	 * of praseToBaseInfo_Server. Here loginType, originalUserType and currentUserType are
	 * required, along with userId, userName, palmId and nickName. Each of two cases can cost one
	 * table read: returnJson missing, empty or not an object, and password missing. In both, the
	 * stored row for userId fills the gap.
	 */
	@SuppressLint("SimpleDateFormat")
	public void praseToBaseInfo_Web(JSONObject response) throws JSONException{
		JSONObject userinfo;
		if (response.has("data")) {
			userinfo = response.getJSONObject("data");
		}else {
			userinfo = response;
		}
		
		this.setUserID(userinfo.getString("userId"));
		if (userinfo.has("userPlatformId")) {
			this.setUserID_Other(userinfo.getString("userPlatformId"));
		}
		
		this.setUserName(userinfo.getString("userName"));
		this.setUserPalmId(userinfo.getString("palmId"));
		this.setUserNick(userinfo.getString("nickName"));
		this.setUserloginType(userinfo.getString("loginType"));
		this.setOriginalUserType(userinfo.getString("originalUserType"));
		this.setCurrentUserType(userinfo.getString("currentUserType"));
		
		if (userinfo.has("bindPhone")) {
			// bindPhone and bindEmail are written to the userInfo held by the Brasaria_Entry_Model
			// singleton, not through this. They reach this object only when it is that same
			// instance.
			Brasaria_Entry_Model.getInstance().userInfo
			.setUserPhone(userinfo.getString("bindPhone"));
		}
		if (userinfo.has("bindEmail")) {
			Brasaria_Entry_Model.getInstance().userInfo
			.setUserEmail(userinfo.getString("bindEmail"));
		}
		if (userinfo.has("bindTokenId")) {
			this.setUserToken(userinfo.getString("bindTokenId"));
		}
		if (userinfo.has("needBindPhone")) {
			// needBindPhone and isLimit are numeric strings parsed with Integer.parseInt;
			// non-numeric text throws NumberFormatException out of the method.
			this.setBindPhoneisNeed(Integer.parseInt(userinfo.getString("needBindPhone")));
		}
		if (userinfo.has("isLimit")) {
			this.setUserIsLimit(Integer.parseInt(userinfo.getString("isLimit")));
		}
		if (userinfo.has("limitDesc")) {
			this.setUserLimitDesc(userinfo.getString("limitDesc"));
		}
		if (userinfo.has("deviceId")) {
			this.setUserRandomDeviceId(userinfo.getString("deviceId"));
		}
		if (userinfo.has("loginTime")) {
			this.setUserLoginTime(userinfo.getString("loginTime"));
		}else {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			String date = sDateFormat.format(new Date());
			this.setUserLoginTime(date);
		}
		
		//returnJson 为空的话 从数据库读取
		if (userinfo.has("returnJson")) {
			String returnJson = userinfo.getString("returnJson");
			JSONObject returnJsonObject=null;
			// getJSONObject throws when returnJson is a string or another non-object value.
			// Catching that leaves returnJsonObject null, so such a value falls through to the
			// stored copy and the whole parse does not fail.
			try {
				returnJsonObject=userinfo.getJSONObject("returnJson");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!Brasaria_Statics.IsNull(returnJson)&&returnJsonObject!=null&&returnJsonObject.length()>=0) {
				this.setUserReturnJson(userinfo.getJSONObject("returnJson"));
			}else {
				Brasaria_UserInfo mUserInfo=getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
				if (mUserInfo!=null&&!Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString())) {
					this.setUserReturnJson(mUserInfo.getUserReturnJson());
				}
			}
		}else {
			// With no returnJson key at all, the stored copy is read too. praseToBaseInfo_Server
			// instead leaves the field alone in that case.
			Brasaria_UserInfo mUserInfo=getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
			if (mUserInfo!=null&&!Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString())) {
				this.setUserReturnJson(mUserInfo.getUserReturnJson());
			}
		}
		
		if (userinfo.has("password")) {
			setUserPwd(userinfo.getString("password"));
		}else {
			// Without a password key, the stored password for this userId is reused, already
			// decrypted by build. If no row exists, the current value stays.
			Brasaria_UserInfo mUserInfo=getUserInfo_id(Brasaria_Entry_Model.mActivity, userinfo.getString("userId"));
			if (mUserInfo!=null) {
				this.setUserPwd(mUserInfo.getUserPwd());
			}
		}
		
		if (userinfo.has("identityAuthStatus")) {
			this.setUserIdentity(userinfo.getString("identityAuthStatus"));
		}
		if (userinfo.has("identityAuthIdNum")) {
			this.setUserIdentity_IdNum(userinfo.getString("identityAuthIdNum"));
		}
		if (userinfo.has("identityAuthRealName")) {
			this.setUserIdentity_RealName(userinfo.getString("identityAuthRealName"));
		}
		
	}
	
	/**
	 * Column names of the UserInfo table, shared by build, compactValue and the query helpers;
	 * BaseColumns adds _ID and _COUNT. The private constructor blocks instances. UPDATETIME holds
	 * the login time, not a modification time.
	 */
	public class Columns implements BaseColumns {
		private Columns() {
		}
		/**
		 * 用户ID
		 */
		public static final String USERID = "userid";
		/**
		 * 用户平台ID  palmid
		 */
		public static final String USERPALMID = "palmid";
		/**
		 * 平台密码  userpwd
		 */
		public static final String USERPWD = "userpwd";
		/**
		 * 平台Token  usertoken
		 */
		public static final String USERTOKEN = "usertoken";
		/**
		 * 自动登录标志  userautologin
		 */
		public static final String USERAUTOLOGIN = "userautologin";
		/**
		 * 第三方ID  user_other
		 */
		public static final String USERID_OTHER = "user_other";
		/**
		 * 第三方TOKEN usertoken_other
		 */
		public static final String USERTOKEN_OTHER = "usertoken_other";
		/**
		 * 用户名  username
		 */
		public static final String USERNAME = "username";
		/**
		 * 用户昵称  usernick
		 */
		public static final String USERNICK = "usernick";
		/**
		 * 用户邮箱  useremail
		 */
		public static final String USEREMAIL = "useremail";
		/**
		 * 用户手机  userphone
		 */
		public static final String USERPHONE = "userphone";
		/**
		 * 用户头像  userheadurl
		 */
		public static final String USERHEADURL = "userheadurl";
		/**
		 * 用户类型 usertype
		 */
		public static final String USERETYPE = "usertype";
		/**
		 * 用户登陆类型 userlogintype
		 */
		public static final String USERLOGINTYPE = "userlogintype";
		/**
		 * 用户登陆成功标志 userloginflag
		 */
		public static final String USERLOGINFLAG = "userloginflag";
		/**
		 * 随机设备ID userrandomDeviceId
		 */
		public static final String USERRANDMDEVICEID = "userrandomDeviceId";
		
		/**
		 * 用户登陆成功后 返回的json值 returnjson
		 */
		public static final String USERRETURNJSON = "returnjson";
		/**
		 * 用户登陆时间 updatetime
		 */
		public static final String UPDATETIME = "updatetime";
		
		/**
		 * 设备绑定的平台原始账户类型
		 */
		public static final String ORIGINALUSERTYPE = "originalusertype";
		/**
		 * 设备当前的平台帐号类型
		 */
		public static final String CURRENTUSERTYPE = "currentusertype";

	}
	/**
	 * Builds an Brasaria_UserInfo from Cursor.
	 * 
	 * @param cursor
	 *            Cursor pointing to the UserInfo row at the correct
	 *            position.
	 * @return The built Brasaria_UserInfo object.
	 */
	public static Brasaria_UserInfo build(Cursor cursor) {
		// Rebuilds a profile from the cursor's current row. The caller must have placed the cursor
		// on a row and keeps ownership of it. Indexes are looked up by name on each call, so
		// column order in the table does not matter. Fields without a column (limit, bind-phone,
		// identity and UserIsBrasariaUser) keep their defaults.
		final int idxuserid = cursor.getColumnIndex(Columns.USERID);
		final int idxpalmid = cursor.getColumnIndex(Columns.USERPALMID);
		final int idxuserpwd = cursor.getColumnIndex(Columns.USERPWD);
		final int idxusertoken = cursor.getColumnIndex(Columns.USERTOKEN);
		final int idxuserautologin = cursor
				.getColumnIndex(Columns.USERAUTOLOGIN);
		final int idxuserid_other = cursor.getColumnIndex(Columns.USERID_OTHER);
		final int idxusertoken_other = cursor
				.getColumnIndex(Columns.USERTOKEN_OTHER);
		final int idxusername = cursor.getColumnIndex(Columns.USERNAME);
		final int idxusernick = cursor.getColumnIndex(Columns.USERNICK);
		final int idxuseremail = cursor.getColumnIndex(Columns.USEREMAIL);
		final int idxuserphone = cursor.getColumnIndex(Columns.USERPHONE);
		final int idxuserheadurl = cursor.getColumnIndex(Columns.USERHEADURL);
		final int idxusertype = cursor.getColumnIndex(Columns.USERETYPE);
		final int idxuserlogintype = cursor
				.getColumnIndex(Columns.USERLOGINTYPE);
		final int idxuserloginflag = cursor
				.getColumnIndex(Columns.USERLOGINFLAG);
		final int idxuserlogintime = cursor.getColumnIndex(Columns.UPDATETIME);
		final int idxuserreturnjson = cursor
				.getColumnIndex(Columns.USERRETURNJSON);
		final int idxuserrandmdeviceid = cursor
				.getColumnIndex(Columns.USERRANDMDEVICEID);
		final int idxoriginalusertype = cursor.getColumnIndex(Columns.ORIGINALUSERTYPE);
		final int idxcurrentusertype = cursor.getColumnIndex(Columns.CURRENTUSERTYPE);
		
		final Brasaria_UserInfo userinfo = new Brasaria_UserInfo();
		
		userinfo.setUserID(cursor.getString(idxuserid));
		userinfo.setUserPalmId(cursor.getString(idxpalmid));
		// The column holds the ciphertext written by compactValue, decrypted with the same DES
		// string key. The two calls must use the same key and method, or stored passwords cannot
		// be read back.
		userinfo.setUserPwd(DK_CreateSecret.DecryptByDESFromStringKey(cursor.getString(idxuserpwd),Brasaria_Statics.Brasaria_kkey));
		
		userinfo.setUserToken(cursor.getString(idxusertoken));
		userinfo.setUserAutoLogin(cursor.getString(idxuserautologin));
		userinfo.setUserID_Other(cursor.getString(idxuserid_other));
		userinfo.setUserToken_Other(cursor.getString(idxusertoken_other));
		userinfo.setUserName(cursor.getString(idxusername));
		userinfo.setUserNick(cursor.getString(idxusernick));
		userinfo.setUserEmail(cursor.getString(idxuseremail));
		userinfo.setUserPhone(cursor.getString(idxuserphone));
		userinfo.setUserHeadUrl(cursor.getString(idxuserheadurl));
		userinfo.setUserType(cursor.getInt(idxusertype));
		userinfo.setUserloginType(cursor.getString(idxuserlogintype));
		userinfo.setUserLoginFlag(cursor.getInt(idxuserloginflag));
		userinfo.setUserLoginTime(cursor.getString(idxuserlogintime));
		// returnjson is kept as text and reparsed here; an empty column gives an empty JSONObject.
		userinfo.setUserReturnJson(cursor.getString(idxuserreturnjson));
		userinfo.setUserRandomDeviceId(cursor.getString(idxuserrandmdeviceid));
		
		userinfo.setOriginalUserType(cursor.getString(idxoriginalusertype));
		userinfo.setCurrentUserType(cursor.getString(idxcurrentusertype));
		
		return userinfo;
	}

	/**
	 * compact values
	 * 
	 * @param userinfo
	 * @return The ContentValues of this object.
	 */
	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(Brasaria_UserInfo userinfo) {
		// Produces the row image of a profile for insert or update. Only fields with a Columns
		// constant are written; limit, bind-phone, identity and UserIsBrasariaUser values exist
		// only in memory. The password is encrypted before storage. A null returnJson is written
		// as "", which build reads back as an empty object.
		ContentValues values = new ContentValues();

		values.put(Columns.USERID, userinfo.getUserID());
		values.put(Columns.USERPALMID, userinfo.getUserPalmId());
		values.put(Columns.USERPWD,DK_CreateSecret.EncryptByDESFromStringKey(userinfo.getUserPwd(), Brasaria_Statics.Brasaria_kkey));
		
		values.put(Columns.USERTOKEN, userinfo.getUserToken());
		values.put(Columns.USERAUTOLOGIN, userinfo.getUserAutoLogin());
		values.put(Columns.USERID_OTHER, userinfo.getUserID_Other());
		values.put(Columns.USERTOKEN_OTHER, userinfo.getUserToken_Other());
		values.put(Columns.USERNAME, userinfo.getUserName());
		values.put(Columns.USERNICK, userinfo.getUserNick());
		values.put(Columns.USEREMAIL, userinfo.getUserEmail());
		values.put(Columns.USERPHONE, userinfo.getUserPhone());
		values.put(Columns.USERHEADURL, userinfo.getUserHeadUrl());
		values.put(Columns.USERETYPE, userinfo.getUserType());
		values.put(Columns.USERLOGINTYPE, userinfo.getUserLoginType());
		values.put(Columns.USERLOGINFLAG, userinfo.getUserLoginFlag());
		values.put(Columns.UPDATETIME, userinfo.getUserLoginTime());
		values.put(Columns.USERRANDMDEVICEID,
				userinfo.getUserRandomDeviceId());
		
		values.put(Columns.USERRETURNJSON, userinfo.getUserReturnJson() == null ? ""
				: userinfo.getUserReturnJson().toString());
		
		values.put(Columns.ORIGINALUSERTYPE, userinfo.getOriginalUserType());
		values.put(Columns.CURRENTUSERTYPE, userinfo.getCurrentUserType());
		
		Logs.i("info", "Brasaria_UserInfo compactValue USERLOGINFLAG =  "+userinfo.getUserLoginFlag());
		return values;
	}

	/**
	 * 本地UserInfo表查询   根据多种条件检索，如果没有条件则全部检索
	 * @param loginflag 传入是否为 已登录的标志
	 * @param logintype 传入查找平台的用户
	 * @return 按登陆时间倒序排列的用户列表
	 */
	public static ArrayList<Brasaria_UserInfo> getUserInfoList(Context context,boolean loginflag,boolean logintype){
		// Lists stored profiles, newest login first. loginflag true keeps only rows whose
		// userloginflag is USER_LOGIN_AUTOM (0); logintype true keeps only usertype
		// USER_TYPE_Member (0). With both true the query is "select * from UserInfo where
		// userloginflag = 0 and usertype = 0 order by updatetime desc ". With both false it
		// selects every row. The list is never null; an empty table gives an empty list.
		ArrayList<Brasaria_UserInfo> userList = new ArrayList<Brasaria_UserInfo>();
		Brasaria_SQLiteOpenHelper dbHelper = new Brasaria_SQLiteOpenHelper(context);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("select *").append(" from ").append(TABLE_NAME);
			if (loginflag) {
				sql.append(" where ").append(Columns.USERLOGINFLAG).append(" = ").append(Brasaria_UserInfo.USER_LOGIN_AUTOM);
				if (logintype) {
					sql.append(" and ").append(Columns.USERETYPE).append(" = ").append(Brasaria_UserInfo.USER_TYPE_Member);
				}
			}else {
				if (logintype) {
					sql.append(" where ").append(Columns.USERETYPE).append(" = ").append(Brasaria_UserInfo.USER_TYPE_Member);
				}
			}
			
			// updatetime is text, so the descending order compares strings; login times in the
			// form the parsers write sort the same way as by time.
			sql.append(" order by ").append(Columns.UPDATETIME).append(" desc ");
			
			cursor =  db.rawQuery(sql.toString(), null);
			if (cursor != null) {
				// On an empty result, moveToFirst fails and isAfterLast reports true, so the loop
				// body runs zero times.
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					Brasaria_UserInfo mUserInfo = build(cursor);
					
					// Login types ending in "11", such as "11" or "211", are relabelled
					// "speedyLogin" in the returned objects only; the table keeps the stored text.
					if (mUserInfo.getUserLoginType() != null && mUserInfo.getUserLoginType().endsWith("11")) {
						
						mUserInfo.setUserloginType("speedyLogin");
					}
					
					userList.add(mUserInfo);
					cursor.moveToNext();
					
				}
			}
			db.close();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		
		return userList;
		
	}
	
	/**
	 *  本地UserInfo表写入
	 * @param context
	 * @param userinfo
	 */
	public static void save(Context context,Brasaria_UserInfo userinfo) {
		
		// Upserts by userId. If any row has the same userid, every row with that ID is overwritten
		// with all compacted columns; otherwise one new row is inserted. String.valueOf turns a
		// null ID into the text "null", so the lookup then matches only a row whose userid holds
		// that text.
		Brasaria_SQLiteOpenHelper dbHelper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select *").append(" from ").append(TABLE_NAME)
					.append(" where ").append(Columns.USERID).
					append(" = ?");
			String[] selectionArgs = { String.valueOf(userinfo.getUserID()) };
			
			cursor =  db.rawQuery(sql.toString(), selectionArgs);
			
			ContentValues values = compactValue(userinfo);
			
			if (cursor != null && cursor.getCount() > 0) {
				db.update(TABLE_NAME, values, Columns.USERID + " = ?", selectionArgs);
			}else {
				db.insert(TABLE_NAME, null, values);
			}
			
			Logs.i("info", "Brasaria_UserInfo savesave userinfo =  "+userinfo.getUserLoginFlag());
			
			db.close();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		
	}
	
	/**
	 * 本地UserInfo表查询   根据用户名查找对应的用户
	 * @param context
	 * @param UserName
	 * @return
	 */
	public static Brasaria_UserInfo getUserInfo(Context context,String UserName) {
		// Returns the first row whose username matches, or null when none does; a null name is
		// sent as the text "null". The query has no order, so if several rows share a name, SQLite
		// decides which one comes first.
		Brasaria_UserInfo mUserInfo=null;
		
		Brasaria_SQLiteOpenHelper dbHelper = new Brasaria_SQLiteOpenHelper(context);
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("select *").append(" from ").append(TABLE_NAME)
					.append(" where ").append(Columns.USERNAME).
					append(" = ?");
			
			cursor =  db.rawQuery(sql.toString(), new String[] { String.valueOf(UserName) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mUserInfo = build(cursor);
				}
			}
			db.close();
			
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
			dbHelper.close();
		}
		
		return mUserInfo;
	}
	
	/**
	 * 本地UserInfo表查询   根据用户ID查找对应的用户
	 * @param context
	 * @param userid
	 * @return
	 */
	public static Brasaria_UserInfo getUserInfo_id(Context context,String userid) {
		// Same lookup keyed on userid, used by both parsers to recover a stored returnJson or
		// password. Returns null when no row matches, and the parsers then keep their current
		// values.
		Brasaria_UserInfo mUserInfo=null;
		
		Brasaria_SQLiteOpenHelper dbHelper = new Brasaria_SQLiteOpenHelper(context);
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("select *").append(" from ").append(TABLE_NAME)
					.append(" where ").append(Columns.USERID).
					append(" = ?");
			
			cursor =  db.rawQuery(sql.toString(), new String[] { String.valueOf(userid) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mUserInfo = build(cursor);
				}
				cursor.close();
			}
			db.close();
			
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
			dbHelper.close();
		}
		
		return mUserInfo;
	}
	
	/**
	 * 根据用户名删除相应的用户数据
	 * @param context
	 * @param username
	 */
	public static void delete(Context context,String username) {
		// Removes every row with this username. A name that Brasaria_Statics.IsNull treats as
		// empty deletes nothing, but the database is still opened and closed.
		Brasaria_SQLiteOpenHelper dbHelper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase mSqLiteDatabase = dbHelper.getWritableDatabase();
		
		if (!Brasaria_Statics.IsNull(username)) {
			String whereClause = Columns.USERNAME+"=?";
			String[] whereArgs = { username }; 
			mSqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
		}
		
		/*每次放在函数结尾执行*/
		mSqLiteDatabase.close();
		dbHelper.close();
	}
	
	/**
	 * 根据用户ID删除相应用户数据
	 * @param context
	 * @param userid
	 */
	public static void deleteforid(Context context, String userid) {
		// Works like delete but matches userid, so every row sharing that ID goes.
		Brasaria_SQLiteOpenHelper dbHelper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase mSqLiteDatabase = dbHelper.getWritableDatabase();
		
		if (!Brasaria_Statics.IsNull(userid)) {
			String whereClause = Columns.USERID+"=?";
			String[] whereArgs = { userid }; 
			mSqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
		}
		
		/*每次放在函数结尾执行*/
		mSqLiteDatabase.close();
		dbHelper.close();
	}
	
	/**
	 * 根据本地UserInfo表  删除所有用户数据
	 * @param context
	 */
	public static void DeleteAll(Context context){
		// A null where clause makes SQLiteDatabase.delete remove every row; the table itself
		// stays.
		Brasaria_SQLiteOpenHelper dbHelper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase mSqLiteDatabase = dbHelper.getWritableDatabase();
		mSqLiteDatabase.delete(TABLE_NAME, null, null);
		mSqLiteDatabase.close();
		dbHelper.close();
	}
	
	/**
	 * 清除  用户数据
	 */
	public void cleanUserInfo() {
		// Resets the in-memory profile; the table is not touched, so save must run to store the
		// cleared state. UserPalmId, UserLoginTime, BindPhoneisNeed, isLimit, limitDesc,
		// UserRandomDeviceId and originalUserType are not reset. Strings become "" rather than
		// null, and returnJson becomes an empty object, which compactValue writes as "{}".
		UserAutoLogin = "";
		UserEmail = "";
		UserPwd = "";
		UserHeadUrl = "";
		UserID = "";
		UserID_Other = "";
		UserLoginType = "";
		UserName = "";
		UserNick = "";
		UserPhone = "";
		UserToken = "";
		UserToken_Other = "";
		UserType = USER_TYPE_Member;
		UserLoginFlag = USER_LOGIN_MANUAL;
		UserReturnJson = new JSONObject();
		UserIsBrasariaUser = USER_Flag_ISBrasariaUser;
		
		UserIdentity = "";
		UserIdentity_IdNum = "";
		UserIdentity_RealName = "";
		
		currentUserType = "";
	}	
	

}
