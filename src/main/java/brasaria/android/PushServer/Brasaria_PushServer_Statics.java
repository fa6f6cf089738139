/*
 * Gives push-server code the shared helpers of Brasaria_Statics by inheritance, and adds a
 * parseLocalData that passes straight through to Brasaria_Push_Statics.
 */
package brasaria.android.PushServer;

import android.content.Context;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.push.Brasaria_Push_Statics;

/**
 * 推送服务用的公共方法：IsNull、isRoot、getAppName 继承自 Brasaria_Statics，parseLocalData 转给 Brasaria_Push_Statics。
 */
public class Brasaria_PushServer_Statics extends Brasaria_Statics {

	public static boolean Push_isShowLog = false;

	public static String parseLocalData(Context con, String key) {
		return Brasaria_Push_Statics.parseLocalData(con, key);
	}
}
