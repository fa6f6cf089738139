/*
 * Downloads an APK from a URL and launches the package installer for it, or falls back to opening
 * the URL with an ACTION_VIEW intent. downloadAPK checks the platform range and the storage-write
 * grant, then enqueues a DownloadManager request into the public Downloads folder. It registers a
 * ContentObserver that forwards progress to the dialog's handler, and a receiver for
 * ACTION_DOWNLOAD_COMPLETE that checks the final status. These callbacks read shared singleton
 * fields (mContext, mTaskId, downloadManager, mFileName, mHandler), so each new downloadAPK call
 * overwrites what earlier callbacks will read.
 */
package brasaria.android.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class UpdateUtils {

	/**
	 * Eagerly created singleton; all download state lives in its instance fields.
	 */
	private static final UpdateUtils mUpdateUtils = new UpdateUtils();

	/**
	 * Observed with notifyForDescendants set to true, so a change to any download row fires
	 * onChange; updateView then narrows the query to mTaskId.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://downloads/");

	private Context mContext;
	private UpdateDialog mUpdateDialog;
	private DownloadChangeObserver downloadObserver;
	private Handler mHandler;
	/**
	 * Id returned by enqueue, used by both status queries and by remove on failure.
	 */
	private long mTaskId;
	private DownloadManager downloadManager;
	/**
	 * Written by checkPermission on every downloadAPK call.
	 */
	private boolean mPermission;
	/**
	 * The name the file is actually saved under, which differs from the caller's name after a
	 * timestamp rename; checkDownloadStatus rebuilds the install path from it.
	 */
	private String mFileName;

	/**
	 * Package whose enabled state resolveEnable reads to decide whether DownloadManager is usable.
	 */
	private static final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";

	private UpdateUtils() {
	}

	public static UpdateUtils getInstance() {

		return mUpdateUtils;
	}

	/**
	 * Opens the url with ACTION_VIEW instead of downloading when the write permission is missing,
	 * when resolveEnable is false, when no DownloadManager service exists, or when any step
	 * throws; an enqueue id of 0 also opens the url but still goes on to register the receiver and
	 * show the dialog.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	public void downloadAPK(Context context, String url, String fileName) {
		mContext = context;
		mFileName = fileName;
		boolean resolveEnable = resolveEnable(mContext);
		Logs.i("info", "resolveEnable=" + resolveEnable);

		// Must run after mContext is assigned, because checkPermission reads it.
		checkPermission();

		if (!mPermission) {
			Uri uri = Uri.parse(url);
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(downloadIntent);
			return;
		}
		if (resolveEnable) {
			try {
				// The dialog is created once and reused; its handler is the target for progress
				// messages.
				if (mUpdateDialog == null) {
					mUpdateDialog = new UpdateDialog(mContext,
							Brasaria_GetResId.GetId(mContext,
									"brasaria_LoginDialog", "style"));
					mUpdateDialog.setCancelable(false);
				}
				mHandler = mUpdateDialog.handler;

				// The handler passed here is where onChange callbacks are delivered.
				downloadObserver = new DownloadChangeObserver(mHandler);
				context.getContentResolver().registerContentObserver(
						CONTENT_URI, true, downloadObserver);

				Uri resource = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
						resource);
				request.setAllowedOverRoaming(true);

				// The MIME type is looked up from the URL's extension; with no recognisable
				// extension mimeString is null.
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				String mimeString = mimeTypeMap
						.getMimeTypeFromExtension(MimeTypeMap
								.getFileExtensionFromUrl(url));
				request.setMimeType(mimeString);

				request.setVisibleInDownloadsUi(true);

				// sdcard目录下的download文件夹，必须设置
				File filePath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

				File file = new File(filePath, mFileName);
				// A same-named file is deleted so the download keeps the exact name; if deletion
				// fails, a 17-digit yyyyMMddHHmmssSSS prefix is added, e.g. "app.apk" becomes "<17
				// digits>app.apk".
				if (file.exists()) {
					boolean flag = file.delete();
					Logs.i("info", "flag=" + flag);
					if (!flag) {
						Date date = new Date();
						SimpleDateFormat sf = new SimpleDateFormat(
								"yyyyMMddHHmmssSSS");
						String timeStamp = sf.format(date);
						file = new File(filePath, timeStamp + fileName);
						// Keeps the renamed name so the completion handler looks for the right
						// file.
						mFileName = file.getName();
					}
				}

				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, file.getName());

				downloadManager = (DownloadManager) mContext
						.getSystemService(Context.DOWNLOAD_SERVICE);
				if (downloadManager != null) {
					mTaskId = downloadManager.enqueue(request);
					if (mTaskId == 0) {
						Logs.i("info", "mTaskId is 0");
						Uri uri = Uri.parse(url);
						Intent downloadIntent = new Intent(Intent.ACTION_VIEW,
								uri);
						mContext.startActivity(downloadIntent);
					}
					// 注册广播接收者，监听下载状态
					mContext.registerReceiver(receiver, new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					// Shown only after the receiver is registered, so the completion broadcast is
					// caught.
					mUpdateDialog.show();
				} else {
					Logs.i("info", "downloadManager is null");
					Uri uri = Uri.parse(url);
					Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(downloadIntent);
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "DownloadManager err" + e.getMessage());
				Uri uri = Uri.parse(url);
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(downloadIntent);
				return;
			}
		} else {
			Uri uri = Uri.parse(url);
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(downloadIntent);
			return;
		}
	}

	/**
	 * Registered in downloadAPK and unregistered by checkDownloadStatus on success or failure.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkDownloadStatus();
		}
	};

	/**
	 * Reads the status of the mTaskId row. Paused, pending and running do nothing; success
	 * installs the file and removes both listeners; failure dismisses the dialog, removes the
	 * download, removes both listeners and clears mContext and mUpdateDialog.
	 */
	@SuppressLint("NewApi")
	private void checkDownloadStatus() {

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(mTaskId);
		Cursor c = downloadManager.query(query);
		// If no row matches the id, nothing is done apart from closing the cursor.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			Logs.i("info", "status=" + status);
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				try {
					String downloadPath = Environment
							.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DOWNLOADS)
							.getAbsolutePath()
							+ File.separator
							+ mFileName;
					File file = new File(downloadPath);
					installAPK(file);
					mContext.unregisterReceiver(receiver);
					mContext.getContentResolver().unregisterContentObserver(
							downloadObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DownloadManager.STATUS_FAILED:
				int errstatus = c
						.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
				Logs.i("info", "errstatus=" + errstatus);
				// Every failure reason takes the same path; insufficient space also shows a toast.
				switch (errstatus) {
				case DownloadManager.ERROR_INSUFFICIENT_SPACE:
				default:
					if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
						mUpdateDialog.dismiss();
					}
					if (errstatus == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
						Brasaria_Toast.makeText_ex("存储空间不足", Toast.LENGTH_LONG);
					}
					downloadManager.remove(mTaskId);
					mContext.unregisterReceiver(receiver);
					mContext.getContentResolver().unregisterContentObserver(
							downloadObserver);
					mContext = null;
					// Clearing the dialog makes the next downloadAPK call build a new one.
					mUpdateDialog = null;
					break;
				}
				break;
			}
		}
		c.close();
	}

	protected void installAPK(File file) {
		try {
			if (!file.exists())
				return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + file.toString());
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for API 19 (KITKAT) through 23 (M) when the downloads provider is not
	 * disabled. Inside that range SDK_INT is always above JELLY_BEAN_MR2, so the three-state check
	 * is the one used; e.g. SDK 24 gives false, and SDK 21 with DISABLED_USER gives false.
	 */
	@SuppressLint("InlinedApi")
	private boolean resolveEnable(Context con) {
		PackageManager packageManager = con.getPackageManager();
		int state = packageManager
				.getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE_NAME);
		Logs.i("info", "Build.version.SDK_INT is " + Build.VERSION.SDK_INT);
		Logs.i("info",
				"Build.VERSION_CODES.GINGERBREAD is "
						+ Build.VERSION_CODES.GINGERBREAD);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			return false;
		} else {
			// >= Build.VERSION_CODES.KITKAT
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
						&& (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
						&& (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
			} else {
				return (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
						&& (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
			}
		}
	}

	/**
	 * Asks PackageManager whether this package holds WRITE_EXTERNAL_STORAGE and stores the answer
	 * in mPermission.
	 */
	private void checkPermission() {
		PackageManager pm = mContext.getPackageManager();
		mPermission = PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
						mContext.getPackageName());
	}

	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateView();
		}

	}

	/**
	 * Sends message 291 with arg1 = bytes so far, arg2 = total bytes and obj = status, autoboxed
	 * to Integer; nothing is sent without a handler.
	 */
	private void updateView() {
		int[] bytesAndStatus = getBytesAndStatus(mTaskId);
		if (mHandler == null)
			return;
		if (bytesAndStatus == null)
			return;

		try {
			// 291: download progress message
			mHandler.sendMessage(mHandler.obtainMessage(
					291, bytesAndStatus[0],
					bytesAndStatus[1], bytesAndStatus[2]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {-1, -1, 0} when no row matches or the query throws; e.g. 1 MiB of 4 MiB while
	 * running gives {1048576, 4194304, STATUS_RUNNING}.
	 */
	@SuppressLint("NewApi")
	private int[] getBytesAndStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				int bytesDownloaded = c
						.getInt(c
								.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int bytesTotal = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				bytesAndStatus[0] = bytesDownloaded;
				bytesAndStatus[1] = bytesTotal;
				bytesAndStatus[2] = status;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

}
