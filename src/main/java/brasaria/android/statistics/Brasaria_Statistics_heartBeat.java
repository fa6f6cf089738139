/*
 * Sends a heartbeat log at a fixed interval on one background thread until stopped.
 * CreateStatisticsHeartBeat starts the thread if none exists, and DestroyStatisticsHeartBeat
 * clears the flag and interrupts it.
 */
package brasaria.android.statistics;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_heartBeat implements Runnable {
	private Thread mThread = null;
	private volatile boolean run = false;

	@Override
	public void run() {
		while (run && !Thread.currentThread().isInterrupted()) {
			try {
				// Waits first, so the first heartbeat comes one full period after start. The
				// period is in seconds and is read again on each loop.
				Thread.sleep((1000 * Brasaria_Statistics_Data.getLogPeriod()));
				new Brasaria_Statistics_Mode().sendHeartBeatLog();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restoring the interrupt flag makes the loop condition false, which ends the
				// thread.
				Thread.currentThread().interrupt();
				Logs.i("info", "Brasaria_Statistics_heartBeat is Interrupte error, e = " + e);
			} catch (Exception e) {
				Logs.i("info", "Brasaria_Statistics_heartBeat is error, e = " + e);
			}
		}
	}

	/**
	 * 启动心跳线程
	 */
	public void CreateStatisticsHeartBeat() {
		run = true;
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
			Logs.i("info", "Brasaria_Statistics_heartBeat onCreate... ");
		}
	}

	/**
	 * 停止心跳线程
	 */
	public void DestroyStatisticsHeartBeat() {
		Logs.i("info", "Brasaria_Statistics_heartBeat onDestroy... ");
		run = false;
		if (mThread != null)
			mThread.interrupt();
		mThread = null;
	}
}
