/*
 * Reports whether a runtime permission is granted, treating devices before Android 6.0 and any
 * lookup error as granted.
 */
package brasaria.android.opservice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import brasaria.android.pay.Brasaria_Entry_Model;

public class Brasaria_OpService_Permission {

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkPermission(Activity mActivity, String permission) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		try {
			// The package name comes from Brasaria_Entry_Model.mActivity, while the activity
			// passed in only supplies the PackageManager.
			String packageName = Brasaria_Entry_Model.mActivity.getPackageName();
			PackageManager pm = mActivity.getPackageManager();
			if (pm.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
		return true;

	}

}
