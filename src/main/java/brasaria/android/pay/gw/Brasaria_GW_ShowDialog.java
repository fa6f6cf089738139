/*
 * Full-screen translucent web dialog that hosts the payment page and connects it to native payment
 * code. After the page loads, three JavaScript bridge handlers are registered. One returns the
 * current order from the entry model, one decrypts a payment request and dispatches it by driver
 * id to a payment class, and one maps the page's reported result onto the static charging-result
 * callbacks. The driver id and any H5 payer created in Pay are kept in fields, so
 * onActivityResultBrasariaPay can later forward results to that payer.
 */
package brasaria.android.pay.gw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpayH5;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GW_ShowDialog extends Brasaria_Webview_Base{
	
	private boolean IsThirdPay ;
	/**
	 * Guards Pay against re-entry: once it is true, later Pay calls from the page return without
	 * dispatching anything.
	 */
	private boolean IsCharging;
	/**
	 * Driver id from the last decrypted payment request; onActivityResultBrasariaPay checks it to
	 * decide whether to forward results.
	 */
	private String did;
	private Context mContext;
	private static final String Tag = "gw_dialog";
	
	/**
	 * Pay matches these ids with contains against the request's driverid, in the order it tests
	 * them, so the first id that matches picks the payment class.
	 */
	public static final String DRIVERID_ALIPAY_SDK = "2103910000140134";
	public static final String DRIVERID_SMS	 = "2104310001110000";
 	public static final String DRIVERID_WXPAY	 = "2105440000140000";
 	public static final String DRIVERID_TWDGD = "2108680000140000";
 	public static final String DRIVERID_UPAY = "2108820000140000";
	public static final String DRIVERID_Google	 = "2103390000140123";
	//微信H5
	public static final String DRIVERID_WXPAY_H5	 = "2105440001120000";
	/**
	 * Created only for the H5 driver and kept, so activity results reach the same instance that
	 * started the payment.
	 */
	private Brasaria_GW_Pay_WXpayH5 mBrasaria_GW_Pay_WXpayH5;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 Logs.i(Tag, "Brasaria_GW_ShowDialog is oncreate!!!");
	 }
	
	protected Brasaria_GW_ShowDialog(Context context) {
		// Both flags start false, so the first Pay call goes ahead.
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mContext = context;
		IsCharging = false;
		IsThirdPay = false;
	}
	
	@Override
	public void show_webview(String url)
	{
		super.show_webview(url);

		// The handlers are registered after the base class loads the page, and the page calls them
		// by these names.
		invokeSdkGetOrderInfo();
		invokeSdkOpenNativePay();
		invokeSdkPayResult();
	}

	/**
	 * 支付 唤起第三方支付接口
	 * @param dataNativePay
	 */
	private void Pay(String dataNativePay) {
		
		if (IsCharging) {
			Logs.i(Tag, "Charging.......return.......");
			return;
		}
		
		Logs.i(Tag, "Charging.......");
		IsCharging = true;
		
		// The default message is the generic charge failure, and reflection errors other than a
		// missing class or method keep it; for example, an InvocationTargetException yields
		// Charging_Error with this text.
		boolean iserror = false;
		int errorcode = 0;
		String errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_gw_chargfail");

		String payJson = "";
		// A null payload leaves payJson empty, so the JSONObject parse below throws and its catch
		// sets the same parse-error code again.
		if (dataNativePay != null) {
			// The request is decrypted through the native SDK call before it is parsed as JSON
			// with a data object and a driverid string.
			payJson = brasaria_android_SdkJni.DecryptByDESFromKey(dataNativePay);
		} else {
			iserror = true;
			errorcode  = Brasaria_ErrorCode.PraseData_Error;
			errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_prasecharginfoerror");
		}
		
		try {
			JSONObject jsondata = new JSONObject(payJson);
			
			// getJSONObject and getString throw JSONException when their key is missing, which
			// leads to the parse-error catch.
			JSONObject payData = jsondata.getJSONObject("data");
			did = jsondata.getString("driverid");
			
			Logs.i(Tag, "Charging.......did  === "+did);
			
			if (payData != null && did != null) {
				
				String c_name = "";
				if (did.contains(DRIVERID_ALIPAY_SDK)){
					c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_AlipaySDK";
				}
				else if (did.contains(DRIVERID_SMS)){
					c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_Sms";
				}
				else if (did.contains(DRIVERID_WXPAY)){
					c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay";
				}
				else if (did.contains(DRIVERID_TWDGD)){
					c_name = "brasaria.android.channels.dgd.Brasaria_DGD_Charging";
				}
				else if (did.contains(DRIVERID_UPAY)){
					c_name = "brasaria.android.channels.ThPay.Brasaria_ThPay_Charging";
				}
				else if (did.contains(DRIVERID_Google)){
					c_name = "brasaria.android.channels.GooglePlay.Brasaria_GooglePlay_Charging";
				}
				else if (did.contains(DRIVERID_WXPAY_H5)){
					// The H5 driver is called directly rather than by reflection, and c_name stays
					// empty, so the reflective block below is skipped.
					mBrasaria_GW_Pay_WXpayH5 = new Brasaria_GW_Pay_WXpayH5();
					mBrasaria_GW_Pay_WXpayH5.Pay(payData, this);
				}
				
				if (!Brasaria_Statics.IsNull(c_name)) {
					// The named class needs an accessible no-argument constructor and must declare
					// Pay(JSONObject, Brasaria_GW_ShowDialog). A class that can't be found, or one
					// without that method, is reported as ChargType_Disable.
					Class<?> pay_c = Class.forName(c_name);
					Method pay_m = pay_c.getDeclaredMethod("Pay", new Class[]{JSONObject.class,Brasaria_GW_ShowDialog.class});
					pay_m.invoke(pay_c.newInstance(), new Object[]{payData,Brasaria_GW_ShowDialog.this});
				}

				// This line is also reached when no driver id matched; in that case nothing is
				// dispatched and no error is reported.
				IsThirdPay = true;
			}
			else {
				iserror = true;
				errorcode  = Brasaria_ErrorCode.PraseData_Error;
				errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_prasecharginfoerror");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e(Tag,"Brasaria_GW_ShowDialog, Pay :: e == " + e);

			iserror = true;
			errorcode  = Brasaria_ErrorCode.PraseData_Error;
			errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_prasecharginfoerror");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logs.e(Tag,"Brasaria_GW_ShowDialog, Pay :: e == " + e);

			iserror = true;
			errorcode  = Brasaria_ErrorCode.ChargType_Disable;
			errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_gw_chargtype_disable");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logs.e(Tag,"Brasaria_GW_ShowDialog, Pay :: e == " + e);

			iserror = true;
			errorcode  = Brasaria_ErrorCode.ChargType_Disable;
			errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_gw_chargtype_disable");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logs.e(Tag,"Brasaria_GW_ShowDialog, Pay :: e == " + e);

			iserror = true;
			errorcode  = Brasaria_ErrorCode.Charging_Error;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.e(Tag,"Brasaria_GW_ShowDialog, Pay :: e == " + e);

			iserror = true;
			errorcode  = Brasaria_ErrorCode.Charging_Error;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logs.e(Tag,"Brasaria_GW_ShowDialog, Pay :: e == " + e);

			iserror = true;
			errorcode  = Brasaria_ErrorCode.Charging_Error;
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.e(Tag,"Brasaria_GW_ShowDialog, Pay :: e == " + e);

			iserror = true;
			errorcode  = Brasaria_ErrorCode.Charging_Error;
		}
		
		// On any error the dialog closes, a toast shows the chosen message and the failure code
		// goes to the static failure handler.
		if (iserror) {
			closeDialog();
			Brasaria_Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT);
			Brasaria_Statics.PaymentFail(errorcode);
		}
	}

	 private void SendResult(String data)
	 {
		Logs.i("info","SendResult == " + data);

		 // payResult stays null if data is not JSON or lacks the key, and a null value falls
		 // through to the final branch.
		 String payResult = null;
		try {
			JSONObject ChargingResult = new JSONObject(data);
			payResult = ChargingResult.getString("payResult");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 // "1" reports a cancel and "0" a success. Anything else, for example "2" or a parse
		 // failure, reports only that the order was placed.
		 if (payResult != null && payResult.equals("1")) {
			 Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(
				 Brasaria_ErrorCode.Charging_Cancel, 
				 Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
				 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}
		else 
		if (payResult != null && payResult.equals("0")) {
			
			Brasaria_Statics.mChargingResult.Brasaria_PaymentSuccess(
					Brasaria_ErrorCode.Charging_Success,
					 Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
					 Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}
		else {
			Brasaria_Statics.mChargingResult.Brasaria_OrderSuccess(
					Brasaria_ErrorCode.Order_Success, 
					Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), 
					Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}
	}
	 
	 //唤起充值界面
	public void invokeSdkOpenNativePay()
	{
		mWebView.registerHandler("invokeSdkOpenNativePay", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction callBack) {
				
				Logs.i(Tag, "invokeSdkOpenNativePayinvokeSdkOpenNativePay");
				
				// Pay runs synchronously inside the bridge callback, and the page is told "true"
				// whatever the outcome; errors go through the static failure path instead.
				Pay(data);
				callBack.onCallBack("true");
			}
		});
	}
	
	/**
	 * 获取订单信息
	 */
	public void invokeSdkGetOrderInfo()
	{
		mWebView.registerHandler("invokeSdkGetOrderInfo", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction callBack) {

				// If a put fails, the fields added before it are still sent; the combined price is
				// only logged, never sent.
				JSONObject PayOrder = new JSONObject();
				try {
					PayOrder.put("orderId",Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
					PayOrder.put("goodsName", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName());
					PayOrder.put("cost", Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
					PayOrder.put("currency",Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType());

					Logs.i(Tag, "Brasaria_GW_ShowDialog, invokeSdkGetOrderInfo getCombinePrice == " + 
							Brasaria_Entry_Model.getInstance().mChargeInfo.getCombinePrice());
					Logs.i(Tag, "Brasaria_GW_ShowDialog, invokeSdkGetOrderInfo PayOrder == " + 
							PayOrder.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i(Tag, "Brasaria_GW_ShowDialog, invokeSdkGetOrderInfo  :: e == " + e); 
				}
				callBack.onCallBack(PayOrder.toString());
			}

		});
	}
	
	public void invokeSdkPayResult()
	{
		mWebView.registerHandler("invokeSdkPayResult", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction callBack) {
				Logs.i("info","  invokeSdkPayResult  = "+data);
				// The page always gets "true" back; the outcome itself is delivered only through
				// the static charging-result callbacks.
				SendResult(data);
				callBack.onCallBack("true");
			}
		});
	}
	

	@Override
	public void closeDialog() 
	{
		super.closeDialog();
	}
	
	@Override
	protected void closeBtnOnClick() {
		super.closeBtnOnClick();
		
		// Closing with the button reports the order as placed, not as paid or failed.
		Brasaria_Statics.PaymentOrderSuccess();
	}
	
	
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data)
	{
		//微信H5处理
		if (did != null && did.contains(DRIVERID_WXPAY_H5) && mBrasaria_GW_Pay_WXpayH5 != null) {
			mBrasaria_GW_Pay_WXpayH5.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}

}
