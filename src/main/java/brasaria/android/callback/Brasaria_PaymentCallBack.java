/*
 * Abstract payment listener whose three events each carry the price as an int, an order id and the
 * item name.
 */
package brasaria.android.callback;

public abstract class Brasaria_PaymentCallBack {
	public abstract void Brasaria_PaymentSuccess(int Price, String OrderId, String PropsName);
	public abstract void Brasaria_PaymentFail(int Price, String OrderId, String PropsName);
	public abstract void Brasaria_OrderSuccess(int Price, String OrderId, String PropsName);
}
