/*
 * checkPermission asks, in one request with code 1001, only for the permissions not yet granted.
 * It does nothing below API 23 or when every permission is already granted. The answer arrives in
 * the activity's onRequestPermissionsResult.
 */
package brasaria.android.uitls;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：申请尚未授予的权限（Android 6.0 及以上）。
 */
public class Brasaria_Permission {

	private static final int REQUEST_CODE = 1001;

	public static void checkPermission(Activity activity, String[] permissions) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		List<String> need = new ArrayList<String>();
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				need.add(p);
			}
		}
		if (!need.isEmpty()) {
			activity.requestPermissions(need.toArray(new String[0]), REQUEST_CODE);
		}
	}
}
