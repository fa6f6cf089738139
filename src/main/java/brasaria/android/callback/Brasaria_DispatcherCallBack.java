/*
 * Receives a single string when a dispatched channel action finishes.
 */
package brasaria.android.callback;

public interface Brasaria_DispatcherCallBack {
	public void onFinished(String input);
}
