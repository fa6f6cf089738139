/*
 * Watches the system ANR trace file and, after its first close-after-write event, builds an ANR
 * report from it. The observer callback polls ActivityManager for a process in the not-responding
 * state and keeps the "Reason:" text of its long message in mAnrMessage. It then reads the trace
 * file and keeps the block under the first matching "pid ... at" header. When Brasaria_ANRError
 * reports a detail message, the trace is saved to external storage with a JSON sidecar and
 * Brasaria_CrashHandler is asked to check for ANRs. One shared instance holds the observer, its
 * armed flag and the last message.
 */
package brasaria.android.c.anr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_AnrHandler {

	/**
	 * Lazily created by the synchronized getInstance, so every caller shares one observer and one
	 * stored message.
	 */
	private static Brasaria_AnrHandler instance;
	/**
	 * Set only after startWatching succeeds and cleared after the first handled event, so at most
	 * one event per watch builds a report.
	 */
	private boolean mObserverFlag;
	/**
	 * Null until an event is handled; afterwards holds either the parsed reason or
	 * "ANR_EXCEPTION".
	 */
	private String mAnrMessage;
	FileObserver mObserver;

	private Brasaria_AnrHandler() {
	}

	public synchronized static Brasaria_AnrHandler getInstance() {
		if (null == instance) {
			instance = new Brasaria_AnrHandler();
		}
		return instance;
	}

	// 观测ANR文件
	public void doObFileServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// onEvent runs on the FileObserver's own thread, not on the thread started here,
				// so the polling and file work below happen there.
				mObserver = new FileObserver("/data/anr/traces.txt",
						FileObserver.CLOSE_WRITE) {
					@Override
					public void onEvent(int event, String path) {
						String str = "/data/anr/" + path;
						Log.i("CrashHandler", "NewMainOnly doObFileServer str=" + str);
						if (mObserverFlag) {
							getANRMessage();
							// The observer is stopped and dropped, so calling doObFileServer again
							// is needed to watch for a later ANR.
							mObserver.stopWatching();
							mObserver = null;
							mObserverFlag = false;
						}
					}
				};

				try {
					mObserver.startWatching(); // 开始监听文件的变化
					mObserverFlag = true;
				} catch (Exception e) {
					// If startWatching throws, the flag stays false and onEvent will do nothing.
					mObserver.stopWatching();
				}
			}
		}).start();

	}

	public String getAnrMessage() {
		return mAnrMessage;
	}

	private String getANRMessage() {
		String str = "";
		ActivityManager am = (ActivityManager) Brasaria_Entry_Model.mActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		int i = 0;
		// The do-while with i++ < 10 runs the body 11 times (i from 0 to 10), roughly 5.5 seconds
		// of 500 ms waits before giving up.
		do {
			List<ActivityManager.ProcessErrorStateInfo> errorStates = am
					.getProcessesInErrorState();
			if (errorStates != null) {
				Iterator<ActivityManager.ProcessErrorStateInfo> iterator = errorStates.iterator();
				while (iterator.hasNext()) {
					ActivityManager.ProcessErrorStateInfo errorState = iterator
							.next();
					// Crash entries are skipped and only an ANR ends the search.
					if (errorState.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
						mAnrMessage = getAnrTypeMessage(errorState.longMsg);
						str = mAnrMessage;
						getTracesBuffer();
						return str;
					}
				}
			}
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.i("CrashHandler", "NewMainOnly getANRMessage=" + i);
		} while (i++ < 10);
		// On timeout the returned string is still empty while mAnrMessage gets the fallback text,
		// and the trace is read anyway.
		mAnrMessage = "ANR_EXCEPTION";
		getTracesBuffer();
		return str;
	}

	// 分析原因,返回原因描述
	private String getAnrTypeMessage(String tracemsg) {
		String str = "";
		try {
			// A null tracemsg makes split throw, which the catch turns into an empty result.
			String[] lines = tracemsg.split("\n");
			String line = "";
			// The loop leaves line holding the first line with the keyword, or the last line if
			// none has it.
			for (int j = 0; j < lines.length; j++) {
				// 判断关键字Reason
				line = lines[j];
				if (line.contains("Reason:")) {
					break;
				}
			}
			int start = line.indexOf("Reason:");
			// The offset 7 is the length of "Reason:". If no line holds the keyword, line is the
			// last line, indexOf returns -1 and the substring starts at index 6 of that line, or
			// throws on a shorter one; the catch then leaves str empty.
			str = line.substring(start + 7).trim();

		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("CrashHandler", " getAnrTypeMessage error e = " + e);
		}
		Logs.i("CrashHandler", " getAnrTypeMessage str = " + str);
		return str;
	}

	// 返回堆栈信息
	private String getTracesBuffer() {
		String filename = "/data/anr/traces.txt";
		StringBuffer sb = new StringBuffer();
		try {
			File fileobj = new File(filename);
			Logs.i("CrashHandler",
					" getTracesBuffer filelen = " + fileobj.length());
			InputStream instream = new FileInputStream(fileobj);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader bufferedreader = new BufferedReader(inputreader);

			String line = bufferedreader.readLine();
			String strPid = "";
			boolean bSignal = false;
			String strGamePid = getGamePid();
			// bSignal never resets, so once a header matches, all later non-header lines are kept
			// until the stop line. Header lines themselves are never appended.
			while (line != null) {
				if (line.contains("pid") && line.contains("at")) {
					strPid = getAnrPid(line);
					Logs.i("CrashHandler", " getTracesBuffer strPid = "
							+ strPid);
					if (strPid.equals(strGamePid)
							|| Brasaria_Statics.IsNull(strGamePid)) {
						bSignal = true;
					}
					line = bufferedreader.readLine();
					continue;
				}
				// strPid starts empty and every string contains "", so before any header is seen,
				// the first line containing "end" stops the scan.
				if (line.contains("end") && line.contains(strPid)) {
					break;
				}
				if (bSignal) {
					sb.append(line + "\n");
				}
				line = bufferedreader.readLine();
			}
			bufferedreader.close();
			inputreader.close();
			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("CrashHandler", " getTracesBuffer error e = " + e);
		}

		String str = sb.toString();
		String errStr = Brasaria_ANRError.getAnrErrorMsg();
		Logs.i("CrashHandler", " getAnrErrorMsg str = " + errStr);
		// A file is saved and sent only when Brasaria_ANRError reports a detail message; otherwise
		// the trace text is only returned.
		if (!Brasaria_Statics.IsNull(errStr)) {
			String filepath = saveAnrFile(str);
			sendAnrLogs(filepath);
		}
		return str;
	}

	// 获取PID
	private String getAnrPid(String tracemsg) {
		// Takes the text between the first "pid" and the first "at". For "----- pid 1234 at X
		// -----", start is 9 and the trimmed result is "1234".
		int start = tracemsg.indexOf("pid") + 3;
		int end = tracemsg.indexOf("at");
		return tracemsg.substring(start, end).trim();
	}

	@SuppressLint("SimpleDateFormat")
	private String saveAnrFile(String tracefile) {
		String filepat = "";
		if (tracefile != null) {
			try {
				long timeStamp = System.currentTimeMillis(); // 获取当前时间戳
				String mFileName = "anr-" + timeStamp + ".log";

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String mDirPath = Brasaria_CrashHandler.getInstance()
							.getAnrPath();
					File dir = new File(mDirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File crashFile = new File(mDirPath + mFileName);
					if (!crashFile.exists()) {
						crashFile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(crashFile);
					fos.write(tracefile.getBytes());
					fos.close();
					mFileName = crashFile.getAbsolutePath();
					// Drops the 4-character ".log" suffix, so a path ending "anr-123.log" returns
					// "anr-123". saveLocalAnrfile adds ".txt" to that, placing its JSON beside the
					// log. If storage is not mounted or writing fails, the result is empty.
					filepat = mFileName.substring(0, mFileName.length() - 4);
					Log.i("CrashHandler", "ANRFilePath = " + filepat
							+ ", file len=" + crashFile.length());
				}
			} catch (Exception e) {
				Log.e("CrashHandler",
						"an error occured while writing file e=" + e);
			}
		}
		return filepat;
	}

	// 获取游戏PID
	public String getGamePid() {
		// Always returns an empty string, so whether any header matches in getTracesBuffer depends
		// on Brasaria_Statics.IsNull treating "" as null.
		String str = "";
		Log.i("CrashHandler", "getGamePid  str= " + str);
		return str;
	}

	private void sendAnrLogs(String filepath) {
		saveLocalAnrfile(filepath);
		// Runs on the thread that called getTracesBuffer, normally the observer thread, so the
		// 3-second sleep after this call also blocks that thread.
		Brasaria_CrashHandler.getInstance().CheackAnr(
				Brasaria_Entry_Model.mActivity);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void saveLocalAnrfile(String anrFilepath) {
		String strSave = "";
		try {
			JSONObject filedata = new JSONObject();
			// Four keys are written: the parsed reason, the detail text from Brasaria_ANRError,
			// the log path without its extension, and the current time from Brasaria_Statics.
			filedata.put("anrmessage",getAnrMessage());
			filedata.put("anrdetail", Brasaria_ANRError.getAnrErrorMsg());
			filedata.put("anrfile", anrFilepath);
			filedata.put("noResponseDateTime", Brasaria_Statics.getTimeDate());
			strSave = filedata.toString();

			String mFileName = anrFilepath + ".txt";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String mDirPath = Brasaria_CrashHandler.getInstance()
						.getAnrPath();
				File dir = new File(mDirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The directory created above comes from getAnrPath, but the file itself is
				// written at the path passed in plus ".txt".
				File crashFile = new File(mFileName);
				if (!crashFile.exists()) {
					crashFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(crashFile);
				fos.write(strSave.getBytes());
				fos.close();
				Log.i("CrashHandler", "ANR local FilePath = " + mFileName
						+ ", file len=" + crashFile.length());
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "saveLocalAnrfile e= " + e);
		}
	}
}
