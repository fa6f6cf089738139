/*
 * Integer result codes passed to failure and result callbacks, grouped by area: negative values
 * for internal SDK errors, 0 for initialization, 10–18 login, 20s registration, 30s passwords, 40s
 * account binding, 100–107 payment, 111–113 gift codes, 200 gift list, 300 web charging and
 * 401–402 phone binding and activation. The charge-info handler also passes raw server codes
 * through the same parameter.
 */
package brasaria.android.pay;

public class  Brasaria_ErrorCode { 
	//sdk内部错误码
	public final static int SDK_Error=-1;
	public final static int SDK_Error_Url=-2;
	public final static int ACCOUNT_Error=-3;
	public final static int Charging_Error=-4;
	/**
	 * Reported by both buttons of the network dialog in Brasaria_Entry_Pay.
	 */
	public final static int NetWorkError=-5;
	public final static int ACCOUNT_DataError=-6;

	//0 sdk 初始化
	public final static int Init_Fail=0;
	
	//1.登陆
	//登陆
	public final static int Login_Error=10;
	public final static int Login_Cancel=11;
	public final static int Login_ErrorData=12;
	
	//验证
	public final static int Login_Verify=13;
	public final static int Login_Verify_Params_Error=14;
	public final static int Login_GetSystemUserNameError=15;
	//隐式
	public final static int Login_ImplicitLogonError=16;
	//登陆成功，但游客账号存在
	public final static int Login_Error_Other_account=17;
	//登录状态失效
	public static final int Login_Error_StateFailure = 18;  
	
	//2.注册
	public final static int Regist_Error=20;
	public final static int Regist_Verify=21;
	public final static int Regist_ErrorData=22;

	//3.修改密码
	public final static int ChangePwd_Error=30;
	public final static int ChangePwd_ErrorData=31;
	public final static int ChangePwd_Verify=32;
	public final static int FindPwd_Verify=33;
	
	//4.绑定用户
	public final static int BingUser_Error=40;
	public final static int BingUser_Verify=41;
	public final static int BingUser_ErrorData=42;
	public final static int User_ErrorData=43;
	
	//5.支付
	//限制参数
	public final static int Charging_Params_Error=100;
	public final static int Charging_Success=101;
	public final static int Charging_Fail=102;
	public final static int Charging_Cancel=103;
	public final static int Order_Success=104;
	public final static int Order_Fail=105;
	/**
	 * Reported when charge info cannot be parsed, channel data is rejected or driver_url is
	 * missing.
	 */
	public final static int PraseData_Error=106;
	public final static int ChargType_Disable=107;
	
	//6.激活码
	public final static int GiftExchange_GiftCode=111;
	public final static int GiftExchange_URL=112;
	public final static int GiftExchange_Data=113;
	
	//7.载入平台礼包列表参数问题
	public final static int PbList_Params_Error=200;
	//8.web 计费
	public final static int Gw_Webview_Error = 300;	
	
	//9.绑定手机和激活
	public static final int Account_Error_bindphone = 401;
	public static final int Acount_Error_CancelActivtion = 402;
	
}
