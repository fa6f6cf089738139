/*
 * The native side of a named bridge call: it receives the page's data string and replies through
 * the given function.
 */
package brasaria.android.utils.jsbridge;

/**
 * 页面调用的原生处理器
 */
public interface BridgeHandler {
	public void handler(String data, CallBackFunction function);
}
