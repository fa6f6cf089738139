/*
 * Shows a short welcome banner with the user's display name as a window attached to an activity,
 * placed near the top of the screen and removed after a delay. A single shared instance holds the
 * current view and window manager, so Close can remove whichever banner is showing. Every Show
 * first closes the previous banner. The no-argument Show works out the name from the logged-in
 * user in Brasaria_Entry_Model.
 */
package brasaria.android.account.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_AutoLogin_FloatFrame {
    /**
     * Pixel offset from the top edge, used as the window's y together with TOP gravity.
     */
    private static final int FloatFrame_TOP = 25 ;

    private View WelcomeView;
    private static Brasaria_Account_AutoLogin_FloatFrame mBrasaria_ShowFloatFrame;
    private WindowManager mWindowManager;
    private LayoutParams mLayoutParams;
    private AnimationSet mAnimationSet;

    /**
     * Created on first use and then reused, so every caller shares the same banner state.
     */
    public static Brasaria_Account_AutoLogin_FloatFrame getInstance() {
        if (mBrasaria_ShowFloatFrame == null){
            mBrasaria_ShowFloatFrame = new Brasaria_Account_AutoLogin_FloatFrame();
        }
        return mBrasaria_ShowFloatFrame;
    }

    public void Show(Activity context, String UserName) {
        Show(context, 2, UserName);
    }

    /**
     * Members whose current type is "phone" see their phone number, and other members see their
     * user name. Other-user accounts see nickName from the return JSON, left empty if the JSON is
     * null or the key is missing. Every other type sees the tourist string resource.
     */
    public void Show() {
    	String showName = "";
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Member) {
			if (Brasaria_Entry_Model.getInstance().userInfo
					.getCurrentUserType().equals("phone")) {
				showName = Brasaria_Entry_Model.getInstance().userInfo
						.getUserPhone();

				Logs.i("info",
						"Brasaria_Account_AutoLogin_FloatFrame Show showName = "
								+ showName);

			} else {
				showName = Brasaria_Entry_Model.getInstance().userInfo
						.getUserName();
			}
		} else if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
			JSONObject returnjson = Brasaria_Entry_Model.getInstance().userInfo
					.getUserReturnJson();
			if (returnjson != null)
				try {
					showName = returnjson.getString("nickName");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}

		} else {
			showName = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_loading_tip_tourist");
		}
        Show(Brasaria_Entry_Model.mActivity, 2, showName);
    }

    /**
     * times is in seconds, so 2 schedules Close after 2000 ms, and 0 or less leaves the banner up
     * until Close is called. new Handler() binds to the calling thread's looper, so this must run
     * on a thread that has one, such as the main thread.
     */
    private void Show(Activity context, int times, String userName) {
        Close();
        if (times > 0) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Close();
                }
            }, times * 1000);
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mAnimationSet = new AnimationSet(true);
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(1500);
        mAlphaAnimation.setStartOffset(0);
        mAnimationSet.addAnimation(mAlphaAnimation);

        mAnimationSet.setFillBefore(false);
        mAnimationSet.setFillAfter(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        WelcomeView = inflater.inflate(Brasaria_GetResId.GetId(context, "brasaria_account_ui_loginwelcome_bg", "layout"), null);
        TextView mTextView = (TextView) WelcomeView.findViewById(Brasaria_GetResId.GetId(context, "brasaria_ui_loginwelcom_username", "id"));
        mTextView.setText(userName);

        mLayoutParams = new LayoutParams();
        // Full width, content height, centred at the top with 0.9 alpha. FLAG_NOT_FOCUSABLE lets
        // key input keep going to the window underneath.
        mLayoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mLayoutParams.width = LayoutParams.MATCH_PARENT;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.alpha = 0.9f;
        mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mLayoutParams.y = FloatFrame_TOP;
        mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowManager.addView(WelcomeView, mLayoutParams);
    }

    public void Close() {
        // Both fields are cleared after removal, so repeated calls, including the delayed one, do
        // nothing.
        if (mWindowManager != null && WelcomeView != null)
        {
            mWindowManager.removeView(WelcomeView);
            WelcomeView = null;
            mWindowManager = null;
        }
    }
}
