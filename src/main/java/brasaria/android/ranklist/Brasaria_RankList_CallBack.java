/*
 * Tells the caller whether a campaign is running, with its actId and actName, or passes an error
 * code.
 */
package brasaria.android.ranklist;

import org.json.JSONObject;

/**
 * 是否有该活动回调
 * */
public abstract class Brasaria_RankList_CallBack {
	
	public abstract void Brasaria_WithCampaign(JSONObject returnStr);
	public abstract void Brasaria_Withoutcampaign(int errorCode);

}
