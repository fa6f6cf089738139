/*
 * Reports an operation's result as a JSON object, for success or for failure.
 */
package brasaria.android.callback;

import org.json.JSONObject;

public interface Brasaria_OpServiceCallBack {
	public void Brasaria_Success(JSONObject data);
	public void Brasaria_Fail(JSONObject err);
}
