package brasaria.android.c.anr;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

/**
 * ANR 监测线程（com.github.anrwatchdog）：主线程卡住超过 timeout 毫秒时，以 Brasaria_ANRError 通知监听者。
 */
public class Brasaria_ANRWatchDog extends ANRWatchDog {

	public interface ANRListener {
		void onAppNotResponding(Brasaria_ANRError error);
	}

	public Brasaria_ANRWatchDog(int timeout) {
		super(timeout);
	}

	public void setANRListener(final ANRListener listener) {
		setANRListener(new ANRWatchDog.ANRListener() {
			@Override
			public void onAppNotResponding(ANRError error) {
				listener.onAppNotResponding(new Brasaria_ANRError(error));
			}
		});
	}
}
