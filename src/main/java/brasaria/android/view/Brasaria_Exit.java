/*
 * Exit confirmation dialog. Confirm dismisses it, calls Brasaria_Statics.exitGame, then hides and
 * resets the floating window; cancel dismisses it and shows the floating window again. show hides
 * the floating window while the dialog is up, and the back, menu and search keys are consumed, so
 * only the two buttons close it.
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

public class Brasaria_Exit extends Dialog {
	private TextView mTextView;
	private Button confirm;
	private Button cancel;
	private Context mContext;

	public Brasaria_Exit(Context context) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The theme argument is not used; the same style is applied as in the one-argument
	 * constructor.
	 */
	public Brasaria_Exit(Context context, int theme) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call, or the lookups find nothing.
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_tip_exit", "layout"));

		mTextView = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_msg", "id"));
		mTextView.setText(Brasaria_GetResId.GetString(mContext,"brasaria_exit_msg"));

		confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then exits, then hides and resets the floating window, in that
				// order.
				dismiss();
				Brasaria_Statics.exitGame();
				BrasariaFloatManager.getInstance().gone(true);
				BrasariaFloatManager.getInstance().reset();
			}
		});

		cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				BrasariaFloatManager.getInstance().show(false);
			}
		});

	}

	@Override
	public void show() {
		super.show();
		BrasariaFloatManager.getInstance().gone(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		// Returning true consumes the key, so back cannot cancel the dialog.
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

}
