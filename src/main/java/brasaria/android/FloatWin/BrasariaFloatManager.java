/*
 * Manages one floating BrasariaFloatClose view that is attached through WindowManager over the
 * current activity. init() captures the activity, checks the overlay permission, and builds the
 * view and the shared layout params. The show variants attach the view and start its countdown,
 * and the gone variants detach it. refresh() reaches the view on the UI thread. mCloseShown tracks
 * whether the view is attached, and mIscolse acts as a close latch that blocks showing. init() and
 * each show variant return early for users flagged as not Brasaria users.
 */
package brasaria.android.FloatWin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import java.io.IOException;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_BuildProperties;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * 悬浮窗管理类
 */
public class BrasariaFloatManager {
	/**
	 * MIUI的版本号
	 */
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	/**
	 * MIUI的版本名
	 */
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	/**
	 * MIUI的内部存储空间
	 */
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	private static BrasariaFloatManager mManager = new BrasariaFloatManager();
	private Context mContext;
	public WindowManager mWM;

	public BrasariaFloatClose mCloseWin;
	/**
	 * True while mCloseWin is attached to mWM; it keeps the view from being added twice or removed
	 * while detached.
	 */
	public boolean mCloseShown;
	/**
	 * Close latch: while true, show() and show(int) return early; show(boolean) and gone(boolean)
	 * set it, and reset() clears it.
	 */
	public boolean mIscolse;
	/**
	 * Written from the heartbeat reply; refresh() only builds a missing window when this is true.
	 */
	public boolean mFeedBack;
	public static WindowManager.LayoutParams mParams;
	public boolean mPermission;

	private BrasariaFloatManager() {
	}

	public static BrasariaFloatManager getInstance() {
		return mManager;
	}

	/**
	 * Builds at most once: it returns early while either the view or the context exists, so
	 * reset() must clear both before init() can rebuild. Exceptions are printed and leave the
	 * fields set as far as the method got.
	 */
	public void init() {
		Logs.i("info", "float win init");

		try {
			if (Brasaria_Entry_Model.getInstance().userInfo != null
					&& Brasaria_Entry_Model.getInstance().userInfo
							.getUserIsBrasariaUser() == Brasaria_UserInfo.USER_Flag_ISBrasariaUser_No) {
				Logs.i("info", " init float USER_Flag_ISBrasariaUser_No");
				return;
			}
			if (mCloseWin != null) {
				return;
			}
			if (mContext != null) {
				return;
			}
			mContext = Brasaria_Entry_Model.mActivity;
			mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			PackageManager pm = mContext.getPackageManager();
			mPermission = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
					"android.permission.SYSTEM_ALERT_WINDOW",
					mContext.getPackageName());

			// Before KitKat, a missing overlay permission only produces a tip; initialization
			// continues in both branches.
			if (!mPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Brasaria_Toast.makeText(
						mContext,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_float_tip"), Toast.LENGTH_LONG);
			} else {
				Logs.i("info", "SYSTEM_ALERT_WINDOW!");
			}
			Logs.i("info", "Permission=" + mPermission);
			initParam();
			mCloseWin = new BrasariaFloatClose(mContext);
			mCloseShown = false;
			mIscolse = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not focusable plus not touch modal lets key input and outside touches reach the activity
	 * underneath; top-left gravity makes x and y offsets count from the top-left corner.
	 */
	private void initParam() {
		mParams = new WindowManager.LayoutParams();
		mParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		mParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.width = LayoutParams.WRAP_CONTENT;
		mParams.height = LayoutParams.WRAP_CONTENT;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	public void show() {
		try {
			Logs.i("info", "show");
			if (Brasaria_Entry_Model.getInstance().userInfo != null
					&& Brasaria_Entry_Model.getInstance().userInfo
							.getUserIsBrasariaUser() == Brasaria_UserInfo.USER_Flag_ISBrasariaUser_No) {
				return;
			}
			if (mIscolse) {
				Logs.i("info", "mIscolse=" + mIscolse);
				return;
			}
			if (mCloseWin == null) {
				Logs.i("info", "悬浮窗没有初始化");
				return;
			}
			// When the view is already attached, only its contents are refreshed, so the countdown
			// timer is not restarted.
			if (mCloseShown) {
				Logs.i("info", "悬浮窗已存在");
				mCloseShown = true;
				mCloseWin.refresh();
				return;
			}
			// mCloseShown is set only after addView succeeds; if addView throws, it stays false
			// and a later show can retry.
			mWM.addView(mCloseWin, mParams);
			mCloseShown = true;
			mCloseWin.refresh();
			mCloseWin.startCountDownTimer();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", e.toString());
		}

	}

	public void show(boolean flag) {
		try {
			Logs.i("info", "show flag=" + flag);
			if (Brasaria_Entry_Model.getInstance().userInfo != null
					&& Brasaria_Entry_Model.getInstance().userInfo
							.getUserIsBrasariaUser() == Brasaria_UserInfo.USER_Flag_ISBrasariaUser_No) {
				return;
			}
			// The flag is stored before the remaining checks, so show(true) keeps later show() and
			// show(int) calls blocked until show(false), gone(false) or reset().
			mIscolse = flag;
			if (mIscolse) {
				Logs.i("info", "mIscolse=" + mIscolse);
				return;
			}
			if (mCloseWin == null) {
				Logs.i("info", "悬浮窗没有初始化");
				return;
			}

			if (mCloseShown) {
				Logs.i("info", "悬浮窗已存在");
				mCloseShown = true;
				mCloseWin.refresh();
				return;
			} else {

				mWM.addView(mCloseWin, mParams);
				mCloseShown = true;
				mCloseWin.refresh();
				mCloseWin.startCountDownTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", e.toString());
		}

	}

	/**
	 * type is only logged; unlike show(), this variant never refreshes the view's contents.
	 */
	public void show(int type) {
		try {
			Logs.i("info", "show type =" + type);
			if (Brasaria_Entry_Model.getInstance().userInfo != null
					&& Brasaria_Entry_Model.getInstance().userInfo
							.getUserIsBrasariaUser() == Brasaria_UserInfo.USER_Flag_ISBrasariaUser_No) {
				return;
			}

			if (mIscolse) {
				Logs.i("info", "mIscolse=" + mIscolse);
				return;

			}
			if (mCloseWin == null) {
				Logs.i("info", "悬浮窗没有初始化");
				return;
			}

			if (mCloseShown) {
				Logs.i("info", "悬浮窗已存在");
				mCloseShown = true;
				return;
			} else {

				mWM.addView(mCloseWin, mParams);
				mCloseShown = true;
				mCloseWin.startCountDownTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", e.toString());
		}
	}

	/**
	 * Keeps mCloseWin, so a later show() reattaches the same view instance.
	 */
	public void gone() {
		try {
			Logs.i("info", "gone");
			if (mCloseWin != null && mCloseShown) {
				mWM.removeView(mCloseWin);
				mCloseShown = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void gone(boolean flag) {
		try {
			Logs.i("info", "gone flag");
			// gone(true) also latches mIscolse, so the window stays hidden until the latch is
			// cleared.
			mIscolse = flag;
			if (mCloseWin != null && mCloseShown) {
				mWM.removeView(mCloseWin);
				mCloseShown = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can be called from any thread, such as the heartbeat thread; the work is posted to the
	 * activity's UI thread, where the view is added and changed. If there is no window, one is
	 * built and shown only when mFeedBack is true. If a window exists, its contents are refreshed.
	 * Setting mFeedBack to false does not hide an existing window.
	 */
	public synchronized void refresh() {
		Logs.i("info", "refresh()");
		try {
			if (!Brasaria_Account.isLogin()) {
				Logs.i("info", "userId is null");
				return;
			}

			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {
						if (mCloseWin == null
								&& BrasariaFloatManager.getInstance().mFeedBack) {
							init();
							show();
						} else if (mCloseWin != null) {
							mCloseWin.refresh();

						}

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * gone() runs first so the view is removed from mWM while its reference still exists; clearing
	 * mContext and mCloseWin then lets init() rebuild.
	 */
	public synchronized void reset() {
		gone();
		mIscolse = false;
		mCloseShown = false;
		mContext = null;
		mCloseWin = null;
	}

	/**
	 * 是否是小米系统
	 * 
	 * @return
	 */
	public boolean isMIUI() {
		try {
			Brasaria_BuildProperties prop = Brasaria_BuildProperties
					.newInstance();
			// Any one of the three properties being present counts as MIUI; an IOException while
			// reading them yields false.
			return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
					|| prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
					|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
		} catch (final IOException e) {
			return false;
		}
	}
}
