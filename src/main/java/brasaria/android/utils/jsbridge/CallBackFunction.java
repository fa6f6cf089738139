/*
 * A single-method reply channel: the data string is sent back to whoever made the bridge call.
 */
package brasaria.android.utils.jsbridge;

/**
 * 桥消息的回复
 */
public interface CallBackFunction {
	public void onCallBack(String data);
}
