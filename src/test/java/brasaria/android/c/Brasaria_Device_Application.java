/*
 * Test application that mounts external storage and makes sure a default uncaught-exception
 * handler exists before the SDK application's own attachBaseContext runs.
 */
package brasaria.android.c;

import android.content.Context;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import brasaria.android.application.Brasaria_Application;

/**
 * 设备事实（非代码改动）：应用启动前外存已挂载，平台已装好默认的未捕获异常处理器（设备上它结束进程，这里什么也不做）。
 */
public class Brasaria_Device_Application extends Brasaria_Application {

	@Override
	public void attachBaseContext(Context base) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only fills an empty slot, so a handler that is already installed is kept.
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		}
		super.attachBaseContext(base);
	}
}
