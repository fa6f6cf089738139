/*
 * Extends the push service's device info with the screen size and with values read from text files
 * under /proc and /sys. Each file reader falls back to "0" when the file or the wanted line cannot
 * be read, so it returns a string rather than null. A lazily created static instance keeps the
 * Context of the first getInstance call.
 */
package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

import brasaria.android.PushServer.Brasaria_PushServer_DK_GetPhoneInfo;

/**
 * 设备信息：在推送服务的设备信息之上，加屏幕尺寸和内存、CPU 信息。
 */
public class DK_GetPhoneInfo extends Brasaria_PushServer_DK_GetPhoneInfo {

	private static DK_GetPhoneInfo mInstance;
	private Context mContext;

	public DK_GetPhoneInfo(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the instance built from the first one.
	 */
	public static DK_GetPhoneInfo getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DK_GetPhoneInfo(context);
		}
		return mInstance;
	}

	// 屏幕尺寸：宽*高（像素）
	public String getScreenSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Example: a display 1080 pixels wide and 1920 high gives "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	// 总内存（kB）
	public static String getTotalMemory() {
		String line = findLine("/proc/meminfo", "MemTotal");
		// Removes every non-digit, so "MemTotal:  3882648 kB" becomes "3882648".
		return line == null ? "0" : line.replaceAll("\\D+", "");
	}

	// CPU 核数
	public static String getNumCores() {
		int n = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Counts one per line starting with "processor"; if the file cannot be opened the
				// count stays 0.
				if (line.startsWith("processor")) {
					n++;
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(n);
	}

	// CPU 最高频率（kHz）
	public static String getMaxCpuFreq() {
		// An empty prefix matches the first line, which holds the frequency alone.
		String line = findLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
		return line == null ? "0" : line.trim();
	}

	// CPU 名称
	public static String getCpuName() {
		String line = findLine("/proc/cpuinfo", "Hardware");
		if (line == null) {
			line = findLine("/proc/cpuinfo", "model name");
		}
		// The Hardware line is tried first and model name second; the value is the text after the
		// first colon, trimmed.
		return line == null ? "0" : line.substring(line.indexOf(':') + 1).trim();
	}

	// 返回文件中第一个以 prefix 开头的行，读不到时返回 null
	private static String findLine(String path, String prefix) {
		try {
			// The inner finally closes the reader even when a match returns from inside the loop.
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith(prefix)) {
						return line;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
