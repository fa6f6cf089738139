/*
 * Shows toasts from any thread by posting to the main looper. Arguments go into static fields, and
 * the shared runnable reads them when it runs, not when it was posted.
 */
package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

public class Brasaria_Toast {

	/**
	 * When false, both methods do nothing.
	 */
	public static boolean showToast = true;
	public static Context mContext = null;
	public static String mText = null;
	public static int mDuration = 0;

	public static void makeText(Context con, String text, int duration) {

		if (showToast) {
			mContext = con;
			mText = text;
			mDuration = duration;
			new Handler(Looper.getMainLooper()).post(run);
		}
	}

	public static void makeText_ex(String text, int duration) {

		if (showToast) {
			// Uses the activity stored in Brasaria_Entry_Model.mActivity as the toast context.
			mContext = Brasaria_Entry_Model.mActivity;
			mText = text;
			mDuration = duration;
			new Handler(Looper.getMainLooper()).post(run);
		}
	}


	
	private static Runnable run = new Runnable() {
		public void run() {
			Toast.makeText(mContext, mText, mDuration).show();
		}
	};

}
