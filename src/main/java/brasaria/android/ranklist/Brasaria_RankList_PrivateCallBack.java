/*
 * Two-way result hook that Brasaria_RankList passes to the data loader and to the activity dialog.
 */
package brasaria.android.ranklist;

import org.json.JSONObject;

/**
 * 刷榜内部回调
 * */
public abstract class Brasaria_RankList_PrivateCallBack {
	
	public abstract void GetSuccess(JSONObject str);
	public abstract void GetFail(JSONObject str);
}
