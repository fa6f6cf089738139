/*
 * Shows a modal download progress dialog with a clipped progress image, a percentage label and a
 * done/total size label. The layout is inflated in onCreate. After that, a download thread posts
 * message 291 to handler with bytes done and total bytes, and the handler turns them into a
 * percent via getNotiPercent and sizes via getAppSize. Back, search and menu keys are swallowed,
 * so the user cannot close it by key.
 */
package brasaria.android.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

@SuppressLint("HandlerLeak") 
/**
 * 下载文件提示
 */
public class UpdateDialog extends Dialog {
	private Context mContext;
	/**
	 * Up to two decimals with trailing zeros dropped: 1.5 prints as 1.5, 2.0 as 2.
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat(
			"0.##");
	public static final int MB_2_BYTE = 1024 * 1024;
	public static final int KB_2_BYTE = 1024;

	private ClipDrawable mClipDrawable;
	private TextView textView;
	private TextView textView2;

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(mContext);
	}

	/**
	 * 进度条处理
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 定义一个Handler，用于处理下载线程与UI间通讯
			switch (msg.what) {
			// Handler() is bound to the looper of the thread that builds the dialog. Messages
			// carry arg1 as bytes done and arg2 as total bytes.
			case 291:
				Log.i("info", "msg.arg1=" + msg.arg1 + "msg.arg2=" + msg.arg2);
				// A zero or negative total skips the update, so the views keep their last values.
				if (msg.arg2 > 0) {
					Log.i("info",
							"msg.arg1="
									+ UpdateDialog.getNotiPercent(msg.arg1,
											msg.arg2));
					int rate = Integer.valueOf(UpdateDialog.getNotiPercent(
							msg.arg1, msg.arg2));
					// mClipDrawable is set only in init, so messages that arrive before onCreate
					// are ignored.
					if (mClipDrawable != null) {
						// ClipDrawable levels run from 0 to 10000, so the percent is multiplied by
						// 100. For example, arg1 512 and arg2 1024 give 50, level 5000, text 50%
						// and 512B/1K.
						mClipDrawable.setLevel(rate * 100);
						textView2.setText(rate + "%");
						textView.setText(UpdateDialog.getAppSize(msg.arg1)
								+ "/" + UpdateDialog.getAppSize(msg.arg2));
					}
				}
				break;
			}
		}
	};

	/**
	 * 获取百分比
	 */
	public static String getNotiPercent(long progress, long max) {
		int result = 0;
		// Non-positive progress or max gives 0, and progress beyond max is capped at 100.
		// Otherwise the share is truncated, so 1 of 3 gives 33.
		if (progress > 0 && max > 0) {
			if (progress > max) {
				result = 100;
			} else {
				result = (int) ((double) progress / max * 100);
			}
		} else {
			result = 0;
		}
		StringBuilder sb = new StringBuilder(16);
		sb.append(result);
		return sb.toString();
	}

	/**
	 * 获得文件大小
	 */
	public static CharSequence getAppSize(long appSize) {
		// Non-positive sizes read 0M. Otherwise the largest unit reached is used: 1536 gives 1.5K,
		// 3145728 gives 3M, 500 gives 500B.
		if (appSize <= 0) {
			return "0M";
		} else if (appSize >= MB_2_BYTE) {
			StringBuilder sb = new StringBuilder(16);
			return sb.append(
					DOUBLE_DECIMAL_FORMAT.format((double) appSize / MB_2_BYTE))
					.append("M");
		} else if (appSize >= KB_2_BYTE) {
			StringBuilder sb = new StringBuilder(16);
			return sb.append(
					DOUBLE_DECIMAL_FORMAT.format((double) appSize / KB_2_BYTE))
					.append("K");
		} else {
			return String.valueOf(appSize).concat("B");
		}
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				Brasaria_GetResId.GetId(mContext, "brasaria_update_loading", "layout"),
				null);
		ImageView imageView = (ImageView) view
				.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_update_progress", "id"));
		// The cast requires the layout's progress image to use a ClipDrawable.
		mClipDrawable = (ClipDrawable) imageView.getDrawable();
		textView = (TextView) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_upadate_tv1", "id"));
		textView2 = (TextView) view
				.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_upadate_tv2", "id"));
		setContentView(view);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info",
				"dispatchKeyEvent  event.getKeyCode() = "
						+ event.getKeyCode());
		// Back, search and menu are consumed on both press and release, while enter is consumed
		// only on release. All other keys go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {// 抬起
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				Logs.i("info", "dispatchKeyEvent  按下了");
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {// 按下或重复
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
