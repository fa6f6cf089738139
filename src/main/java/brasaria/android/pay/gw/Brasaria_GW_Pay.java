/*
 * Starts the gateway payment flow through one shared instance. An empty payment URL is shown as a
 * toast and reported as a parse-data failure through the static charging result. Otherwise a web
 * payment dialog opens and is kept, so later activity results can be passed on to it.
 */
package brasaria.android.pay.gw;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;

public class Brasaria_GW_Pay {
	
	public Brasaria_GW_ShowDialog dialog;
	
	public static Brasaria_GW_Pay mBrasaria_GW_Pay;
	
	/**
	 * Created on the first call and reused afterwards, so activity results reach the dialog this
	 * same instance opened.
	 */
	public static Brasaria_GW_Pay getInstance() {
		if (null == mBrasaria_GW_Pay) {
			mBrasaria_GW_Pay = new Brasaria_GW_Pay();
		}
		return mBrasaria_GW_Pay;
	}
	
	public void startPay(Context context, String url)
	{	
		if (Brasaria_Statics.IsNull(url)) {
			String str = context.getString(Brasaria_GetResId.GetId(context, "brasaria_tip_gw_payurlerror", "string"));
			Brasaria_Toast.makeText(context, str, Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
					Brasaria_ErrorCode.PraseData_Error, 
					Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
					Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId()); 
			return;
		}
		dialog = new Brasaria_GW_ShowDialog(context);
		// The url argument is only tested for emptiness; the page loaded is the payment-center
		// index URL from the entry model's init data.
		dialog.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getPcenter_IndexUrl());
	}
	
	
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data)
	{
		// Results that arrive before startPay has created a dialog are dropped.
		if (dialog != null) {
			dialog.onActivityResultBrasariaPay(requestCode,resultCode,data);
		}
	}

}
