/*
 * Shows a draggable floating button in a window whose position lives in the shared mParams layout
 * params. The touch handlers carry each gesture. A press clears the timers. A drag past a 5-pixel
 * box moves the window and shows a bottom-right launcher target. A release is either a tap, which
 * opens the user menu or restores a hidden button, or a drop, which saves the position, may snap
 * the button to the nearer side edge, and may ask to dismiss it over the target. Two chained
 * countdown timers then swap the image: one image after 3 s, then an edge image 2 s later.
 */
package brasaria.android.FloatWin;

import static brasaria.android.FloatWin.BrasariaFloatManager.mParams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.logs.Logs;

public class BrasariaFloatClose extends LinearLayout {
	private int mScreenHeight;
	private int mScreenWidth;
	private Context mContext;
	private View mButtonView;
	/**
	 * True when the button's x lies in the left half of the screen, so the left-edge images are
	 * chosen.
	 */
	private boolean mIsRightBigger; 
	private ImageView mIBtn;
	/**
	 * Set when the second timer switches to the edge image; a tap while it is true restores the
	 * normal image instead of opening the menu.
	 */
	private boolean mIsHide; 
	/**
	 * Touch offset inside the view at ACTION_DOWN, subtracted in updatePostion so the button does
	 * not jump to put its corner under the finger.
	 */
	private int mXInView;
	private int mYInView;
	/**
	 * Raw screen point of the press; 0 means not yet recorded for this gesture.
	 */
	private int mPressDownX;
	private int mPressDownY;
	private CountDownTimer mTimer;
	private CountDownTimer mTimer2;
	private BrasariaFloatLauncher mLauncher;
	/**
	 * Static and set in init, so isReadyToLaunch uses the height read when the view was built.
	 */
	private static int mLauncherScreenHeight;
	private boolean mIsTransparent; 
	/**
	 * Delay of the first timer in seconds; startCountDownTimer turns 3 into 3000 ms.
	 */
	private static final int TIME_TRANSPARENT = 3; 
	/**
	 * Pixels moved per step of the snap animation.
	 */
	private static final int PER_MAGNETIC_DISTANCE = 10; 
	public WindowManager.LayoutParams launcherParams;
	private SharedPreferences mSharedPreferences;
	private BrasariaFloatUtils mBrasariaFloatUtils;
	private Brasaria_Tip mBrasaria_Tip;

	/**
	 * Slides the shared window params to a screen edge in 10-pixel steps, applying each step on
	 * the UI thread through onProgressUpdate.
	 */
	private class MagneticMoveTask extends AsyncTask<Void, Void, Void> {
		private int pX; 
		private int pY; 
		private int deltaX; 
		private int deltaY;

		public MagneticMoveTask(int pX, int pY) {
			this.pX = pX;
			this.pY = pY;

		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the loop, so the direction comes from the position at
			// the moment the task starts.
			deltaX = pX - Math.abs(mParams.x);
			deltaY = pY - Math.abs(mParams.y);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Callers pass the current y, so deltaY is 0 whenever y is non-negative and this
			// branch takes no step.
			if (deltaX == 0) { 
				if (deltaY > 0) { 
					while (mParams.y <= mScreenHeight) {
						mParams.y += PER_MAGNETIC_DISTANCE;
						publishProgress();
					}
				} else if (deltaY < 0) {
					while (mParams.y >= 0) {
						mParams.y -= PER_MAGNETIC_DISTANCE;
						publishProgress();
					}
				}
			} else if (deltaX < 0) { 
				// Example: pX 0 with x at 300 gives deltaX -300; x steps 300, 290, ... 0 and ends
				// at -10, because the loop runs once more at 0.
				while (mParams.x >= 0) {
					mParams.x -= PER_MAGNETIC_DISTANCE;
					publishProgress();
				}
			} else {
				// Example: pX 1080 with x at 700 gives deltaX 380; x steps up to 1080 and ends at
				// 1090.
				while (mParams.x <= mScreenWidth) { 
					mParams.x += PER_MAGNETIC_DISTANCE;
					publishProgress();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Void... values) {
			try {
				// If the update fails, the error is logged and that one step is skipped; the loop
				// keeps going.
				getWM().updateViewLayout(BrasariaFloatClose.this, mParams);
			} catch (Exception e) {
				Logs.i("info", e.toString());
			} 
		}
	}

	public BrasariaFloatClose(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private BrasariaFloatClose(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private WindowManager getWM() {
		return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Builds the button, reads the screen size, restores the saved position into mParams and
	 * starts the heartbeat. It runs from both constructors.
	 */
	private void init() {
		Logs.i("info", "winClose init");
		mButtonView = LayoutInflater.from(mContext).inflate(Brasaria_GetResId.GetId(mContext, "brasaria_float_layout", "layout"), null);
		mIBtn = (ImageView) mButtonView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_float_out", "id"));
		((ViewGroup) mButtonView).removeView(mIBtn); 
		addView(mIBtn);
		DisplayMetrics metrics = new DisplayMetrics();
		getWM().getDefaultDisplay().getMetrics(metrics); 
		mScreenWidth = metrics.widthPixels;
		mLauncherScreenHeight = metrics.heightPixels;
		mScreenHeight = metrics.heightPixels;
		mParams.y = mScreenHeight / 2;
		Logs.i("info", "mScreenWidth=" + mScreenWidth + "mScreenHeight=" + mScreenHeight);
		mSharedPreferences = mContext.getSharedPreferences("brasaria_floatwin",
				Context.MODE_PRIVATE);
		int float_x = mSharedPreferences.getInt("float_x", 0);
		// The saved position is restored. With no saved value, the button starts at x = 0, halfway
		// down the screen. This overrides the y set above.
		int float_y = mSharedPreferences.getInt("float_y", mScreenHeight / 2);
		Logs.i("info", "mScreenWidth=" + mScreenWidth + "mScreenHeight=" + mScreenHeight + "float_x=" + float_x + "float_y=" + float_y);
		mParams.x = float_x;
		mParams.y = float_y;
		mIsHide = false;
		mBrasariaFloatUtils = new BrasariaFloatUtils(); 
		mBrasariaFloatUtils.startHeartbeat();
	}



	/**
	 * Rereads the display size so a rotation is picked up. Example: width 1080 and x 300 give left
	 * 300 and right 780, so the flag is true.
	 */
	private void getIsRightBigger() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWM().getDefaultDisplay().getMetrics(metrics); 
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		int left = mParams.x;
		int right = mScreenWidth - left;
		mIsRightBigger = left < right;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The image fills the whole area given to this layout.
		mIBtn.layout(l, t, r, b);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

		return super.drawChild(canvas, child, drawingTime);
	}

	@SuppressLint("InlinedApi")
	public synchronized void createLauncher() {
		try {
			if (mLauncher == null) {
				mLauncher = new BrasariaFloatLauncher(mContext);
				launcherParams = new WindowManager.LayoutParams();
				launcherParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				launcherParams.format = PixelFormat.RGBA_8888;
				launcherParams.gravity = Gravity.BOTTOM | Gravity.END;
				getWM().addView(mLauncher, launcherParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mLauncher = null;
		}
	}

	@SuppressLint("NewApi")
	public boolean isReadyToLaunch(float x, float y){
		try {
			if (x >= mScreenWidth - mLauncher.launcherImg.getWidth()) {
				if (y >= mLauncherScreenHeight - mLauncher.launcherImg.getHeight()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logs.i("info","down");
				return true;
			case MotionEvent.ACTION_UP:
				Logs.i("info","up");
				return true;
			case MotionEvent.ACTION_MOVE:
				Logs.i("info","move");
				return true;
			default:
				return false;
		}
	}

	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index, so secondary-pointer events are matched by type.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Stops both pending timers so the image does not change while the finger is down.
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mTimer2 != null) {
				mTimer2.cancel();
			}
			mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext, "brasaria_float_on", "drawable"));
			mXInView = (int) event.getX();
			mYInView = (int) event.getY();
			// Recorded only when zero. This case returns false, so this view may not get later
			// events. The reset to 0 on ACTION_UP keeps the first press point for the next
			// gesture.
			if (mPressDownX == 0) {
				mPressDownX = (int) event.getRawX();
			}
			if (mPressDownY == 0) {
				mPressDownY = (int) event.getRawY();
			}
			Logs.i("info", "当前的X轴=" + mPressDownX + "当前的Y轴=" + mPressDownY);
			// Removes any launcher left from an earlier drag.
			if(mLauncher != null){
				getWM().removeView(mLauncher);
				mLauncher = null;
				Logs.i("info","mLauncher removeView!!");
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			Logs.i("info", "ACTION_MOVE start auto move");
			int pressUpX = (int) event.getRawX();
			int pressUpY = (int) event.getRawY();
			mIsHide = false;
			// Ignores movement inside a 5-pixel box around the press point. Example: a press at
			// (100,500) ignores (104,497) but drags at (110,500).
			if ((pressUpX >= mPressDownX - 5 && pressUpX <= mPressDownX + 5) && (pressUpY >= mPressDownY - 5 && pressUpY <= mPressDownY + 5)) {
				return true;
			} else {
				Logs.i("info", "ACTION_MOVE:mPressDownX=" + mPressDownX + " pressUpX=" + pressUpX + " mPressDownY=" + mPressDownY + " pressUpY=" + pressUpY);
				updatePostion((int) event.getRawX(), (int) event.getRawY());
				// Called on every move, but it creates the window only when none exists.
				createLauncher();
				if(mLauncher != null){
					mLauncher.updateLauncherStatus(isReadyToLaunch(event.getRawX(),event.getRawY()));
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			Logs.i("info", "MotionEvent.ACTION_UP");
			int pressUpX = (int) event.getRawX();
			int pressUpY = (int) event.getRawY();
			Logs.i("info", "mPressDownX=" + mPressDownX + " pressUpX=" + pressUpX + " mPressDownY=" + mPressDownY + " pressUpY=" + pressUpY);
			// Every release restarts the 3-second timer chain.
			startCountDownTimer(); 
			// Releasing within the same 5-pixel box counts as a tap. Both press coordinates are
			// cleared so the next gesture records fresh ones.
			if ((pressUpX >= mPressDownX - 5 && pressUpX <= mPressDownX + 5) && (pressUpY >= mPressDownY - 5 && pressUpY <= mPressDownY + 5)) {
				mPressDownX = 0;
				mPressDownY = 0;
				Logs.i("info", "点击事件");
				if (mIsHide) {
					mIsHide = false;
					mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext, "brasaria_float_on", "drawable"));
					refresh();
				} else {
					Brasaria_Account.UserCenter_Menu(Brasaria_Entry_Model.mActivity);
				}
				mIsHide = false;
				return true;
			} else {
				Logs.i("info", "MotionEvent.ACTION_UP START MOVE");
				mPressDownX = 0;
				mPressDownY = 0;
				Logs.i("info", "mScreenHeight=" + mScreenHeight + " and mScreentWidth=" + mScreenWidth);
				// Raw x minus the in-view x gives the view's left edge on screen. Example: rawX
				// 900 and getX 40 give left 860 and right 220 on a 1080-wide screen, so the button
				// goes right.
				int left = (int) (event.getRawX() - event.getX());
				int right = mScreenWidth - left;
				Logs.i("info", "left=" + left + " and right=" + right);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// The saved x is always 0 or the screen width. The animation runs only while the
				// manager's mCloseShown is true, but the edge is saved either way.
				if (left < right) {
					if (BrasariaFloatManager.getInstance().mCloseShown) {
						new MagneticMoveTask(0, mParams.y)
								.execute();
					}
					editor.putInt("float_x", 0);
					editor.putInt("float_y", mParams.y);
					editor.apply();
				} else {
					editor.putInt("float_x", mScreenWidth);
					editor.putInt("float_y", mParams.y);
					editor.apply();
					if (BrasariaFloatManager.getInstance().mCloseShown) {
						new MagneticMoveTask(mScreenWidth, mParams.y)
								.execute();
					}
				}
				if(mLauncher != null){
					// Released over the target: a confirm tip is shown, and its callbacks remove
					// the launcher.
					if(isReadyToLaunch(event.getRawX(),event.getRawY())){
						mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, false, Brasaria_GetResId.GetString(mContext, "brasaria_float_la_confirm"), Brasaria_GetResId.GetString(mContext, "brasaria_float_la_cancel"), Brasaria_GetResId.GetString(mContext, "brasaria_float_la_tiptext"), new Brasaria_Tip.OnTipClickListener() {

							@SuppressLint("InlinedApi")
							@Override
							public void onClickConfirm() {
								// Confirming hides the button through the manager. It also
								// registers a sensor listener that re-inits and shows the button
								// once neither mCloseShown nor mIscolse is set, then unregisters
								// itself.
								BrasariaFloatManager.getInstance().gone(); 
								if(mLauncher != null){
									getWM().removeView(mLauncher);
									mLauncher = null;
									/**
									 * 增加传感器监听
									 */
									BrasariaFloatSensor.getInstance().registerListener(new BrasariaFloatSensor.BrasariaSensorListener() {
										@Override
										public void callback() {
											if(!BrasariaFloatManager.getInstance().mCloseShown&&!BrasariaFloatManager.getInstance().mIscolse){

												BrasariaFloatManager.getInstance().init();
												BrasariaFloatManager.getInstance().show();
												/**
												 * 取消传感器监听
												 */
												BrasariaFloatSensor.getInstance().unregisterListener();
											}
										}
									});
									BrasariaFloatManager.getInstance().reset();
									Logs.i("info","onClickConfirmm Launcher removeView!!");
								}else{
									Logs.i("info","onClickConfirm mLauncher is null!!");
								}
							}

							@Override
							public void onClickCancel() {
								if(mLauncher != null){
									getWM().removeView(mLauncher);
									mLauncher = null;
									Logs.i("info","onClickCancel mLauncher removeView!!");
								}else{
									Logs.i("info","onClickCancel mLauncher is null!!");
								}
								refresh();
							}
						});
						mBrasaria_Tip.steTitleText(Brasaria_GetResId.GetString(mContext, "brasaria_float_la_titile"));
						mBrasaria_Tip.show();
						// This runs right after show(), without waiting for the user's answer.
						refresh();
					}else{
						if(mLauncher != null){
							getWM().removeView(mLauncher);
							mLauncher = null;
							Logs.i("info","mLauncher removeView!!");
						}
						refresh();
					}
				}else{
					if(mLauncher != null){
						getWM().removeView(mLauncher);
						mLauncher = null;
						Logs.i("info","mLauncher removeView!!");
					}
				}

			}

			break;
		}

		}
		// Drags and drops fall through to the superclass result.
		return super.onTouchEvent(event);
	}

	/**
	 * Example: raw (500,800) with in-view offset (30,40) puts the window at (470,760).
	 */
	private void updatePostion(int x, final int y) {
		mParams.x = x - mXInView;
		mParams.y = y - mYInView;
		getWM().updateViewLayout(BrasariaFloatClose.this, mParams);
	}

	/**
	 * First stage: when the 3 s elapse, if mCloseShown is set, it shows the click image and starts
	 * the second stage. Ticks do nothing.
	 */
	@SuppressLint("NewApi")
	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			if (!mIsTransparent) {
				Logs.i("info", "MyCountDownTimer:onFinish:");
				if (BrasariaFloatManager.getInstance().mCloseShown) {
					mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_click", "drawable"));
					startCountDownTimer2();
				}
			}
		}

	}

	/**
	 * Second stage: after 2 s it marks the button hidden and shows the edge image for its side.
	 * FIT_START or FIT_END aligns the image toward that edge.
	 */
	private class MyCountDownTimer2 extends CountDownTimer {
		public MyCountDownTimer2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if (!mIsTransparent) {
				Logs.i("info","MyCountDownTimer:onFinish:" + BrasariaFloatManager.getInstance().mCloseShown);
				if (BrasariaFloatManager.getInstance().mCloseShown) {
					mIsHide = true;
					if (mIsRightBigger) {
						if (BrasariaFloatManager.getInstance().mFeedBack) {
							mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
							mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_left_new", "drawable"));
						} else {
							mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
							mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_left", "drawable"));
						}
					} else {
						if (BrasariaFloatManager.getInstance().mFeedBack) {
							mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
							mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_rigth_new", "drawable"));
						} else {
							mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
							mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_right", "drawable"));
						}
					}
				}
			}
		}
	}

	/**
	 * Cancelling first keeps only one first-stage timer pending.
	 */
	public void startCountDownTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new MyCountDownTimer(TIME_TRANSPARENT * 1000, 1000);
		mTimer.start();
	}

	/**
	 * Clears mIsHide and recomputes the side before the 2 s run out, so onFinish uses the current
	 * position.
	 */
	public void startCountDownTimer2() {
		if (mTimer2 != null) {
			mTimer2.cancel();
		}
		mIsHide = false;
		mTimer2 = new MyCountDownTimer2(2000, 1000);
		mTimer2.start();
		getIsRightBigger(); 
	}

	/**
	 * Picks the image from three flags: side, the manager's mFeedBack and mIsHide. Hidden states
	 * get an edge image and scale type; visible states get the normal image and a redraw.
	 */
	public synchronized void refresh() {
		Logs.i("info", "==refresh==");
		getIsRightBigger();
		if (mIsRightBigger) {
			if (BrasariaFloatManager.getInstance().mFeedBack) {
				if (mIsHide) {
					mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
					mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_left_new", "drawable"));
				} else {
					mIBtn.setImageDrawable(getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_float_left_new","drawable")));
					mIBtn.invalidate();
				}
			} else {
				if (mIsHide) {
					mIBtn.setScaleType(ImageView.ScaleType.FIT_START);
					mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_left", "drawable"));
				} else {
					mIBtn.setImageDrawable(getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_float_on","drawable")));
					mIBtn.invalidate();
				}
			}
		} else {
			if (BrasariaFloatManager.getInstance().mFeedBack) {
				if (mIsHide) {
					mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
					mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_rigth_new", "drawable"));
				} else {
					mIBtn.setImageDrawable(getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_float_rigth_new","drawable")));
					mIBtn.invalidate();
				}
			} else {
				if (mIsHide) {
					mIBtn.setScaleType(ImageView.ScaleType.FIT_END);
					mIBtn.setImageResource(Brasaria_GetResId.GetId(mContext,"brasaria_float_on_rigth", "drawable"));
				} else {
					mIBtn.setImageDrawable(getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_float_on","drawable")));
					mIBtn.invalidate();
				}
			}
		}
	}

}
