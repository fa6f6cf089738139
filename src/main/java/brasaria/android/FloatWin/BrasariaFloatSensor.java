/*
 * Detects shakes from the accelerometer and reports each one to a single registered callback.
 * registerListener() looks up the sensor and subscribes at game rate. Each event is throttled to
 * one sample per 100 ms and compared with the previous sample; when the scaled change reaches the
 * threshold, the callback fires. unregisterListener() stops delivery.
 */
package brasaria.android.FloatWin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * 通过加速度感应器检测摇动
 */
public class BrasariaFloatSensor {
	private static BrasariaFloatSensor mBrasariaFloatSensor = new BrasariaFloatSensor();

	public static BrasariaFloatSensor getInstance() {
		return mBrasariaFloatSensor;
	}

	private BrasariaFloatSensor() {
	}

	private SensorManager mSensorManager = null; // 感应器管理器
	private Sensor mSensor = null; // 加速度感应器
	private float mLastX; // x轴方向的重力加速度，向右为正
	private float mLastY; // y轴方向的重力加速度，向前为正
	private float mLastZ; // z轴方向的重力加速度，向上为正

	/**
	 * Change in acceleration per elapsed millisecond, scaled by 10000, compared against
	 * SPEED_SHRESHOLD.
	 */
	private double mSpeed;
	private long mLastUpdateTime;
	private static final int SPEED_SHRESHOLD = 4000;
	private static final int UPTATE_INTERVAL_TIME = 100;

	private void init() {
		mSensorManager = (SensorManager) Brasaria_Entry_Model.mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	interface BrasariaSensorListener {
		public void callback();
	}

	private BrasariaSensorListener mBrasariaSensorListener;

	/**
	 * Replaces any earlier callback, which must be non-null before an event reaches the threshold.
	 */
	public void registerListener(BrasariaSensorListener mSensorListener) {
		init();
		mBrasariaSensorListener = mSensorListener;
		mSensorManager = (SensorManager) Brasaria_Entry_Model.mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		// 以游戏频率监听
		mSensorManager.registerListener(SensorListener, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	private SensorEventListener SensorListener = new SensorEventListener() {
		// 当传感器精度改变时
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		// 当传感器的值改变时
		public void onSensorChanged(SensorEvent mSensorEvent) {
			long mCurrentUpdateTime = System.currentTimeMillis();
			long mTimeInterval = mCurrentUpdateTime - mLastUpdateTime;
			// Events within 100 ms of the last accepted one are dropped without updating the
			// stored sample.
			if (mTimeInterval < UPTATE_INTERVAL_TIME) {
				return;
			}
			mLastUpdateTime = mCurrentUpdateTime;
			// 获得x,y,z坐标
			float x = mSensorEvent.values[0];
			float y = mSensorEvent.values[1];
			float z = mSensorEvent.values[2];
			float mDeltaX = x - mLastX;
			float mDeltaY = y - mLastY;
			float mDeltaZ = z - mLastZ;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			// For example, a combined change of 50 over 100 ms gives 50 / 100 * 10000 = 5000,
			// which is at least 4000, so it counts as a shake. A change of 30 gives 3000, which
			// does not. The first accepted event measures its interval from time zero, so its
			// result is near zero.
			mSpeed = Math.sqrt(mDeltaX * mDeltaX + mDeltaY * mDeltaY
					+ mDeltaZ * mDeltaZ)
					/ mTimeInterval * 10000;
			if (mSpeed >= SPEED_SHRESHOLD) {
				mBrasariaSensorListener.callback();
			}
		}
	};

	public void unregisterListener() {
		try {
			if (mSensorManager != null) {
				Logs.i("info", "BrasariaFloatSensor unregisterListener");
				mSensorManager.unregisterListener(SensorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
