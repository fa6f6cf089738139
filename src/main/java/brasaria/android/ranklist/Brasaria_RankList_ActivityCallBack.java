/*
 * Receives the result of the activity dialog: actId and actName on success, or an error code on
 * failure.
 */
package brasaria.android.ranklist;

import org.json.JSONObject;

/**
 * 刷榜活动的回调
 * */
public abstract class Brasaria_RankList_ActivityCallBack {
	public abstract void Brasaria_ActivitySuccess(JSONObject returnStr);
	public abstract void Brasaria_ActivityFail(int errorCode);
}
