/*
 * Public entry points for the ranking campaign. Each method fetches campaign data through
 * Brasaria_RankList_Util.getData, or sends a score through jifencaozuo, and acts on the result in
 * the callback it supplies. A response counts as an active campaign only when its actFlag is 1;
 * activityInfo is then parsed as a nested JSON string for actId, actName, url1 or url2. The
 * methods that open a view cast the context to Activity to reach the UI thread, so they need an
 * Activity context.
 */
package brasaria.android.ranklist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * 刷榜功能接口类
 * */
public class Brasaria_RankList {

	/**
	 * Created when the class loads, so getInstance needs no locking and always returns this one
	 * object.
	 */
	private static Brasaria_RankList brasaria_RankList=new Brasaria_RankList();
	private Brasaria_RankList() {}
	
	public static Brasaria_RankList getInstance(){
		return brasaria_RankList;
	}
	/**
	 * 是否开启刷榜
	 * @param mContext 上下文
	 * @param rankList_callBack 刷榜是否开启的回调
	 */
	public void Brasaria_IsOperat(Context mContext,final Brasaria_RankList_CallBack rankList_callBack){
		// A null context only logs and returns, so the callback is never called in that case.
		if (mContext == null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		final Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(mContext);
		rankList_util.getData(new Brasaria_RankList_PrivateCallBack() {
				
				@Override
				public void GetSuccess(JSONObject str) {
					try {
						Logs.i("info", "str=" + str);
						// Only actFlag 1 takes the campaign branch. Any other value, a missing key
						// or an activityInfo that cannot be parsed reports -1 through
						// Brasaria_Withoutcampaign.
						if (1 == str.getInt("actFlag")) {
							JSONObject activityInfo = new JSONObject(str.getString("activityInfo"));
							JSONObject returnStr = new JSONObject();
							returnStr.put("actId", activityInfo.getString("actId"));
							returnStr.put("actName", activityInfo.getString("actName"));
							rankList_callBack.Brasaria_WithCampaign(returnStr);
						}else{
							rankList_callBack.Brasaria_Withoutcampaign(-1);
						}
					} catch (JSONException e) {
						rankList_callBack.Brasaria_Withoutcampaign(-1);
					}
					
				}
				
				@Override
				public void GetFail(JSONObject str) {
					rankList_callBack.Brasaria_Withoutcampaign(-1);
				}
			});
		
	}
	/**
	 * 打开刷榜微网站接口
	 * @param mContext 上下文
	 */
	public void Brasaria_OpenRankList(final Context mContext){
		if (mContext == null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}		
		// The loading text is looked up by resource name at run time through Brasaria_GetResId.
		Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")),false);
		
		Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(mContext);
		rankList_util.getData(new Brasaria_RankList_PrivateCallBack() {			
			@Override
			public void GetSuccess(JSONObject str) {
				try {
					if(1== str.getInt("actFlag")){
						JSONObject activityInfo = new JSONObject(str.getString("activityInfo"));
						// url1 feeds the full-screen web page here, while url2 is used by the
						// activity dialog below.
						final String url = activityInfo.getString("url1");
						if (!TextUtils.isEmpty(url)) {
							Brasaria_Loading.stop_Loading();
							// The view is built inside this callback but shown through
							// runOnUiThread, which is why mContext must be an Activity.
							final Brasaria_RankList_Webview mWebview = new Brasaria_RankList_Webview(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
							((Activity)mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mWebview.show_webview(url);
								}
							});
						}else{
							Brasaria_Loading.stop_Loading();
							Logs.i("info", "Brasaria_RankList url null!! ");
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_Loading.stop_Loading();
					Logs.i("info", "Brasaria_RankList is err!! ");
				}		
			}
			
			@Override
			public void GetFail(JSONObject str) {
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "Brasaria_RankList is err!!");			
			}
		});
	}
	/**
	 * 显示刷榜活动接口
	 * @param mContext 上下文
	 * @param activityCallBack 刷榜活动的回调
	 */
	public void Brasaria_OpenRankListActivity(final Context mContext,final Brasaria_RankList_ActivityCallBack activityCallBack){
		if (mContext == null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		if (activityCallBack == null) {
			Logs.i("info", "rankList_CallBack is null!");
			return;
		}
		Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")),false);
		Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(mContext);
		rankList_util.getData(new Brasaria_RankList_PrivateCallBack() {			
			@Override
			public void GetSuccess(JSONObject str) {
				try {
					if (1 == str.getInt("actFlag")) {
						JSONObject activityInfo = new JSONObject(str.getString("activityInfo"));
						// returnStr is built before the URL check so that the dialog's success
						// path can hand actId and actName back to the caller.
						String url = activityInfo.getString("url2");
						final JSONObject returnStr = new JSONObject();
						returnStr.put("actId", activityInfo.getString("actId"));
						returnStr.put("actName", activityInfo.getString("actName"));
						Brasaria_Loading.stop_Loading();
						if (!TextUtils.isEmpty(url)) {
							// The argument the dialog passes to its success method is ignored, and
							// the caller receives the returnStr captured above. Closing the dialog
							// with the Back key calls neither of these methods.
							final Brasaria_RankList_Activity brasaria_RankList_Activity= new Brasaria_RankList_Activity(mContext,Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"),url,new Brasaria_RankList_PrivateCallBack() {
								
								@Override
								public void GetSuccess(JSONObject str) {
									Brasaria_Loading.stop_Loading();
								 	activityCallBack.Brasaria_ActivitySuccess(returnStr);	
								}
								
								@Override
								public void GetFail(JSONObject str) {
									Brasaria_Loading.stop_Loading();
									activityCallBack.Brasaria_ActivityFail(-1);
								}
							});
							((Activity)mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									brasaria_RankList_Activity.show();
								}
							});
						}else{
							Logs.i("info", "Brasaria_RankList Activity url is null!! ");
							Brasaria_Loading.stop_Loading();
							activityCallBack.Brasaria_ActivityFail(-1);
						}
					}else{
						Logs.i("info", "Brasaria_RankList Activity actFlag is err!! ");
						Brasaria_Loading.stop_Loading();
						activityCallBack.Brasaria_ActivityFail(-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_RankList Activity Json err!! ");
					Brasaria_Loading.stop_Loading();
					activityCallBack.Brasaria_ActivityFail(-1);
				}					
			}
			
			@Override
			public void GetFail(JSONObject str) {
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "Brasaria_RankList is err!!");
				activityCallBack.Brasaria_ActivityFail(-1);			
			}
		});
	
	}
	/**
	 * 积分操作接口
	 * @param mContext 上下文
	 * @param score 积分值
	 * @param type　积分操作方式，只接受 1 或 0
	 * @param score_callBack 积分回调
	 */
	public void Brasaria_OperatScore(final Context mContext,int score,int type,final Brasaria_RankList_ScoreCallBack score_callBack){
		if (mContext == null) {
			Logs.i("info", "score_callBack mContext is null!");
			return;
		}
		if (score_callBack == null) {
			Logs.i("info", "score_callBack err Parameters!");
			return;
		}
		// type must be 0 or 1, matching Brasaria_RankListCode.PLUS ("0") and JIAN ("1"), and it is
		// sent as a string.
		if (type!=1 && type!=0) {
			Logs.i("info", "rankList score type is err!" + type);
			return;
		}			
		// Guards against repeated taps. Once set, the flag is never cleared by this method, so
		// later calls return here unless something else resets Brasaria_RankListCode.isScore.
		if (Brasaria_RankListCode.isScore) {
			Logs.i("info", "randlist isScore = " + Brasaria_RankListCode.isScore);
			return;
		}
		Brasaria_RankListCode.isScore = true;
		Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(mContext);
		rankList_util.jifencaozuo(score, String.valueOf(type), new Brasaria_RankList_PrivateCallBack() {				
			@Override
			public void GetSuccess(JSONObject str) {
				try {
					// status is compared as a string: {"status":"0"} succeeds, while {"status":0}
					// gives an Integer that does not equal "0" and fails. A missing status throws
					// and also reports -1.
					if(str.get("status")!= null && str.get("status").equals("0") ){
						score_callBack.Brasaria_ScoreSuccess();
					}else{
						score_callBack.Brasaria_ScoreFail(-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					score_callBack.Brasaria_ScoreFail(-1);
				}
			}
			
			@Override
			public void GetFail(JSONObject str) {
				score_callBack.Brasaria_ScoreFail(-1);
			}
		});
	
	}
}
