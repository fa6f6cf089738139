/*
 * Configurable two-button prompt. The constructor stores the texts and the listener, and onCreate
 * applies them on first show; null button texts keep the layout's defaults. Each button dismisses
 * the dialog, calls the listener, then shows the floating window again. show hides the floating
 * window, and the back, menu and search keys are consumed.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Tip extends Dialog {
	private Button confirm;
	private Button cancel;
	private boolean mHideCancel;
	private String mConfirmText;
	private String mCancelText;
	private String mTipText;
	private String mTipTitle = null;

	/**
	 * Must be non-null, because both click handlers call it without a check.
	 */
	private OnTipClickListener mOnTipClickListener;

	private Context mContext;

	public Brasaria_Tip(Context context, boolean isHideCancel, String confirmText, String cancelText, String tipText, OnTipClickListener onTipClickListener) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
		this.mHideCancel = isHideCancel;
		this.mConfirmText = confirmText;
		this.mCancelText = cancelText;
		this.mTipText = tipText;
		this.mOnTipClickListener = onTipClickListener;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_tip", "layout"));

		TextView mTipTitleView = (TextView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_account_ui_tip", "id"));
		// The title is applied only when Brasaria_Statics.IsNull reports it as set; otherwise the
		// layout's own title stays.
		if (Brasaria_Statics.IsNull(mTipTitle) == false) {
			mTipTitleView.setText(mTipTitle);
		}
		confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_confirm_btn", "id"));

		if (mConfirmText != null) {
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickConfirm();
				BrasariaFloatManager.getInstance().show(false);
			}
		});

		cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		if (mCancelText != null) {
			cancel.setText(mCancelText);
		}
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickCancel();
				BrasariaFloatManager.getInstance().show(false);
			}
		});

		// Hiding the cancel button leaves confirm as the only way to close the dialog, since back
		// is consumed.
		if (mHideCancel == true) {
			cancel.setVisibility(View.GONE);
		}

		TextView v = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_msg", "id"));
		v.setText(mTipText);

	}

	/**
	 * Has an empty body, so calls have no effect.
	 */
	public void setTitleIconVisibility(boolean Visibility) {

	}

	
	/**
	 * Must be called before the first show, because the title is read only in onCreate.
	 */
	public void steTitleText(String title) {
		this.mTipTitle = title;
	}
	
	@Override
	public void show() {
		super.show();
		BrasariaFloatManager.getInstance().gone(true);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// 手机menu键
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			// 手机search键
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	
	public interface OnTipClickListener {
		public void onClickConfirm();

		public void onClickCancel();
	}

}
