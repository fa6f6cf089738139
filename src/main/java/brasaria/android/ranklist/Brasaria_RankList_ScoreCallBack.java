/*
 * Reports whether a score add or subtract request succeeded, with an error code on failure.
 */
package brasaria.android.ranklist;

/**
 * 刷榜积分的回调
 * */
public abstract class Brasaria_RankList_ScoreCallBack {
	public abstract void Brasaria_ScoreSuccess();
	public abstract void Brasaria_ScoreFail(int errorCode);
}
