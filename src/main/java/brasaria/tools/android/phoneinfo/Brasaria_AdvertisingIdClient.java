/*
 * Binds to the advertising ID service, waits for its binder on a one-slot queue, and makes one raw
 * Binder transaction that returns the ID string. The wait blocks, which is why the main thread is
 * refused; the connection callback only hands the binder to the queue. The outer finally unbinds
 * whether the read succeeds, times out or throws.
 */
package brasaria.tools.android.phoneinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 读取 Google Play 服务的广告 ID。须在后台线程调用；没有该服务时抛异常。
 */
public class Brasaria_AdvertisingIdClient {

	public static final class AdInfo {
		private final String mId;

		AdInfo(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("不能在主线程获取广告ID");
		}
		// Throws NameNotFoundException when the store package is not installed, so the call ends
		// before any binding.
		context.getPackageManager().getPackageInfo("com.android.vending", 0);

		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("无法连接广告ID服务");
		}
		try {
			// Waits at most 10 seconds for onServiceConnected to put the binder in the queue; null
			// means it never arrived.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("广告ID服务无响应");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder.transact(1, data, reply, 0);
				// Rethrows any exception the service wrote into the reply before the ID string is
				// read.
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
