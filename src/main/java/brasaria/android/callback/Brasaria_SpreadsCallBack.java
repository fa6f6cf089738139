/*
 * Receives an extension action name with any number of string parameters.
 */
package brasaria.android.callback;

public interface Brasaria_SpreadsCallBack {
	public void Brasaria_Spreads(String Action, String... Param);
}
