/*
 * Receives the SDK's events for init, login, account switch, logout, exit and inventory payment;
 * the login, switch and payment events carry session, user id or item strings, and failures carry
 * an integer error code.
 */
package brasaria.android.callback;

/**
 * Global SDK listener; Brasaria_Channels_Manage.init reports InitSuccess or InitFail(-1) through
 * it.
 */
public interface Brasaria_CallBackListener {
	public void Brasaria_InitSuccess();

	public void Brasaria_InitFail(int errCode);

	public void Brasaria_LoginSuccess(String Session, String UserId);
	
	public void Brasaria_SwitchingAccount(boolean Check, String Session, String UserId);

	public void Brasaria_LoginFail(int errCode);

	public void Brasaria_LogoutSuccess();

	public void Brasaria_LogoutFail(int errCode);

	public void Brasaria_ExitGame();

	public void Brasaria_PayInventorySuccess(String propsName, String propsId);
}
