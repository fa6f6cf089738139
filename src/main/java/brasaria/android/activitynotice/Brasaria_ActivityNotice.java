/*
 * Checks whether the server has an activity notice newer than the one last recorded on this
 * device, and opens that notice's page in a full-screen dialog. Both public methods call the
 * shared request helper's getData, which answers later through its Listener. On success the server
 * reply holds a "notice" field whose value is itself JSON text carrying noticeUrl and latestTime.
 * The check compares latestTime with the value stored under "activityNotice" and saves any newer
 * one, so a given notice is reported as new only once.
 */
package brasaria.android.activitynotice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_ActivityNotice {
	/**
	 * Created eagerly; the private constructor makes this the only instance.
	 */
	private static Brasaria_ActivityNotice activityNotice = new Brasaria_ActivityNotice();
	/**
	 * Overwritten by every Brasaria_isNotice call; the callbacks below read this field, so a reply
	 * still pending from an earlier call goes to the newest listener.
	 */
	private ActivityNoticeListener mActivityNoticeListener;

	private Brasaria_ActivityNotice() {

	}

	public static Brasaria_ActivityNotice getInstance() {
		return activityNotice;
	}

	/**
	 * 判断是否有新的活动公告
	 */
	public void Brasaria_isNotice(final Context mContext,
			ActivityNoticeListener activityNoticeListener) {
		// A null context or listener returns without any callback, so the caller never hears back.
		if (mContext == null) {
			Logs.i("info", "activityNotice mContext is null!");
			return;
		}
		if (activityNoticeListener == null) {
			Logs.i("info", "activityNoticeListener is null!");
			return;
		}

		mActivityNoticeListener = activityNoticeListener;

		// The reply arrives through the helper task's onPostExecute, which runs on the main
		// thread.
		Brasaria_ActivityNotice_Util.getInstance(mContext).getData(
				new Brasaria_ActivityNotice_Util.Listener() {

					@Override
					public void ishave(JSONObject str) {

						try {
							// "notice" holds JSON as a string, so it is parsed a second time; a
							// missing key throws JSONException and is reported as no new notice.
							JSONObject jStr = new JSONObject(str
									.getString("notice"));
							String noticeUrl = jStr.getString("noticeUrl");
							String latestTime = jStr.getString("latestTime");

							if (TextUtils.isEmpty(noticeUrl)
									|| TextUtils.isEmpty(latestTime)) {
								mActivityNoticeListener
										.Brasaria_NoNewNotice();
								return;
							}

							byte[] saved = Brasaria_Statics.GetDataFromPhone(
									mContext, "activityNotice");
							// With nothing stored, any notice counts as new and its time becomes
							// the baseline. Example: stored "100" and server "120" saves "120" and
							// reports new; the next check with "120" is not greater and reports
							// none.
							if (saved != null) {
								/* 每次请求接口获取最新版本号和本地的比较 */
								String savedTime = new String(saved);
								Logs.i("info", "latestTime=" + latestTime);
								Logs.i("info", "latestTime2=" + savedTime);
								// A non-numeric time throws NumberFormatException, which this
								// catch misses; it reaches the helper's catch, which calls
								// isnothave and so Brasaria_NoNewNotice.
								if (Long.valueOf(latestTime) > Long
										.valueOf(savedTime)) {
									boolean flag = Brasaria_Statics
											.SaveDataToPhone(mContext,
													latestTime.getBytes(),
													"activityNotice");
									// New is reported even if saving failed, so the same notice
									// may be reported again next time.
									Logs.i("info", "flag=" + flag);

									mActivityNoticeListener
											.Brasaria_ExistNewNotice();
								} else {
									mActivityNoticeListener
											.Brasaria_NoNewNotice();
								}
							} else {
								/* 保存最新活动公告时间 */
								boolean flag = Brasaria_Statics
										.SaveDataToPhone(mContext,
												latestTime.getBytes(),
												"activityNotice");
								Logs.i("info", "flag=" + flag);
								mActivityNoticeListener
										.Brasaria_ExistNewNotice();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mActivityNoticeListener
							.Brasaria_NoNewNotice();
						}
					}

					@Override
					public void isnothave(JSONObject str) {
						mActivityNoticeListener.Brasaria_NoNewNotice();
					}
				});
	}

	/**
	 * 打开公告activityNoticePanel
	 */
	public void Brasaria_OpenNoticeWebView(final Context mContext) {
		if (mContext == null) {
			Logs.i("info", "activityNotice mContext is null!");
			return;
		}

		/* 显示loading */
		Brasaria_Loading.show_Loading(
				mContext,
				mContext.getString(Brasaria_GetResId.GetId(mContext,
						"brasaria_tip_loading", "string")), false);

		// The loading indicator shown above is stopped on every failure path here; on success the
		// dialog's page-finished handler stops it.
		Brasaria_ActivityNotice_Util.getInstance(mContext).getData(
				new Brasaria_ActivityNotice_Util.Listener() {

					@Override
					public void ishave(JSONObject str) {

						try {
							JSONObject jStr = new JSONObject(str
									.getString("notice"));
							final String noticeUrl = jStr.getString("noticeUrl");

							if (TextUtils.isEmpty(noticeUrl)) {
								Brasaria_Loading.stop_Loading();
								return;
							}
							// Casting to Activity throws if the context is not one; that escapes
							// to the helper's catch, whose isnothave stops the loading indicator.
							final Brasaria_ActivityNotice_Webview mWebView = new Brasaria_ActivityNotice_Webview(
									mContext,
									Brasaria_GetResId.GetId(mContext,
											"brasaria_LoginDialog", "style"));

							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// If the dialog fails to show, the indicator would otherwise
									// stay up, so it is stopped here.
									try {
										mWebView.show_webview(noticeUrl);
									} catch (Exception e) {
										e.printStackTrace();
										Brasaria_Loading.stop_Loading();
									}

								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							Brasaria_Loading.stop_Loading();
						}
					}

					@Override
					public void isnothave(JSONObject str) {
						Brasaria_Loading.stop_Loading();
					}
				});
	}

	/**
	 * Exactly one of these methods is called per check, except when the check returns early on
	 * null input.
	 */
	public interface ActivityNoticeListener {
		/**
		 * 有新公告
		 */
		public void Brasaria_ExistNewNotice();

		/**
		 * 没有新公告
		 */
		public void Brasaria_NoNewNotice();
	}

}
