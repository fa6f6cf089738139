package brasaria.android.callback;

/**
 * 礼包兑换回调
 */
public interface Brasaria_GiftExchangeCallBack {

	/**
	 * 礼包兑换成功回调
	 * 
	 * @param result,服务端返回的兑换码
	 * @param text,提示文案
	 */
	public void Brasaria_Success(String result, String text);

	/**
	 * 礼包兑换失败回调
	 * 
	 * @param value,返回码
	 */
	public void Brasaria_Fail(int value);
}
