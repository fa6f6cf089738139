/*
 * Loading dialog shown during auto login: it spins an image, shows a welcome line with the user
 * name, and passes taps on its switch button to the callback given at construction. Back, search
 * and menu keys are consumed, so the dialog leaves only through code calling stop_Loading or
 * dismiss, or through whatever the callback does.
 */
package brasaria.android.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_Account_AutoLogin_LoadDIalog extends Dialog implements
		View.OnClickListener {

	/**
	 * Called only when the switch button is tapped; the dialog itself does not dismiss.
	 */
	public interface onClickSwittchBtn_callback {
		public void onClick();
	}

	private Context mContext;
	private ImageView mSwittchBtn;
	private TextView tipTextView;
	private onClickSwittchBtn_callback mOnClick_Callback;

	public Brasaria_Account_AutoLogin_LoadDIalog(Context context,
			onClickSwittchBtn_callback callback) {
		super(
				context,
				Brasaria_GetResId.GetId(context, "brasaria_LoginDialog",
						"style"));
		mContext = context;
		mOnClick_Callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_account_ui_autoloading", "layout"));
		setCanceledOnTouchOutside(true);
		ImageView loadingImage = (ImageView) this
				.findViewById(Brasaria_GetResId.GetId(mContext,
						"brasaria_loadingimg", "id"));
		
		tipTextView = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_account_autoloading_username",
        		"id"));
		
		mSwittchBtn = (ImageView) this
				.findViewById(Brasaria_GetResId.GetId(mContext,
						"account_ui_autoloading_swittch", "id"));
		mSwittchBtn.setOnClickListener(this);
		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				mContext, Brasaria_GetResId.GetId(mContext,
						"brasaria_loading_anim", "anim"));

		// This later call overrides the earlier setCanceledOnTouchOutside(true), so outside taps
		// do not cancel.
		setCanceledOnTouchOutside(false);
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
	}

	/**
	 * show() runs first so that onCreate has set tipTextView before setText. The name is wrapped
	 * in an orange font tag plus a line break, passed as the format argument of
	 * brasaria_loginsuccess_tip, and rendered with Html.fromHtml.
	 */
	public void show(String UserName) {
		show();
		
		String userNameHtml = "<font color=\"#f8b551\">"
				+ UserName + "</font><br>";
		tipTextView.setText(Html.fromHtml(mContext.getString(Brasaria_GetResId.GetId(mContext,
        		"brasaria_loginsuccess_tip", "string"), new Object[]{userNameHtml})));
		
	}
	
	public void stop_Loading(){
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == mSwittchBtn) {
			// The callback is used without a null check, so a dialog built with a null callback
			// throws here.
			this.mOnClick_Callback.onClick();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// For back, search and menu, both down/multiple and up events return true, so the base
		// Dialog never handles them. All other keys fall through to super.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

}
