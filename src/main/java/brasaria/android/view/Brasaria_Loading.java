/*
 * Keeps at most one loading dialog on screen through a static reference. show_Loading dismisses
 * any current dialog, then builds a new one from the loading layout with an animated image and
 * optional text; stop_Loading dismisses and clears it. Both are synchronized on the class, so show
 * and stop calls from different threads do not interleave their updates to mDialog.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Loading {

	/**
	 * Null when no loading dialog is showing.
	 */
	private static Dialog mDialog = null;

	private static Dialog createLoadingDialog(Context context,String msg,boolean cancelable) {  
		LayoutInflater inflater = LayoutInflater.from(context);  
		View v = inflater.inflate(Brasaria_GetResId.GetId(context, "brasaria_loading", "layout"), null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loading", "id"));// 加载布局
		ImageView loadingImage = (ImageView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingimg", "id"));
		TextView tipTextView = (TextView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingmsg", "id"));// 提示文字
		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(context,Brasaria_GetResId.GetId(context, "brasaria_loading_anim", "anim"));
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
		// A null msg hides the text view; an empty string keeps it visible but blank.
		if (msg == null) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
		}
		Dialog loadingDialog = new Dialog(context,Brasaria_GetResId.GetId(context, "brasaria_loading_style", "style"));// 创建自定义样式dialog
		// cancelable decides whether back closes it; touching outside never does.
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));// 设置布局  
		return loadingDialog;  
	}

	public static synchronized void show_Loading(Context context,String msg,boolean cancelable){
		// An earlier dialog is dismissed first so two never stack.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		Logs.i("info", "msg == "+msg +", con == " + context);
		mDialog = createLoadingDialog(context, msg, cancelable);
		mDialog.show();
	}

	public static synchronized void stop_Loading(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}

}
