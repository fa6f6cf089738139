/*
 * Reports an outcome: success with no data, or failure with an integer code.
 */
package brasaria.android.callback;

public interface Brasaria_AuthorityCallBack {
	void Brasaria_Success();
	void Brasaria_Fail(int code);
}
