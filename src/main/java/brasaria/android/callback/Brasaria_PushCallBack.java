/*
 * Delivers a push result as a custom JSON string, on success or on failure.
 */
package brasaria.android.callback;

public interface Brasaria_PushCallBack {
	void Success(String mCustomJson);
	void Fail(String mCustomJson);
}
