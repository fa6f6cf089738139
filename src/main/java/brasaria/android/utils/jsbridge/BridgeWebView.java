/*
 * A two-way message bridge over a WebView. callHandler sends a named call to the page; if a
 * callback is given, it is kept under a new java_cb_ id until a message with that responseId comes
 * back. handleMessage either resolves such a pending callback, or dispatches an incoming call to
 * the registered handler, falling back to the default handler. In that case it wraps the page's
 * callbackId in the reply function. Every outgoing JSON message goes through send, which runs the
 * page's receive function via loadUrl on the main thread.
 */
package brasaria.android.utils.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * 带 JS 桥的 WebView：页面消息经 BridgeWebViewClient 送到这里，回复经 javascript:BrasariaBridge._receive 送回页面
 */
public class BridgeWebView extends WebView {
	private Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	/**
	 * Pending replies keyed by callback id. Each one is removed when its answer arrives, and one
	 * that is never answered stays in the map.
	 */
	private Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private BridgeHandler defaultHandler;
	/**
	 * Counter for callback ids; it is incremented before use, so the first id is java_cb_1.
	 */
	private long uniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		messageHandlers.put(handlerName, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		JSONObject msg = new JSONObject();
		try {
			msg.put("handlerName", handlerName);
			msg.put("data", data);
			if (callBack != null) {
				String callbackId = "java_cb_" + (++uniqueId);
				responseCallbacks.put(callbackId, callBack);
				msg.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(msg);
	}

	// 处理页面发来的一条消息
	void handleMessage(String json) {
		try {
			JSONObject msg = new JSONObject(json);
			if (msg.has("responseId")) {
				// remove ensures each callback fires at most once; an unknown or repeated
				// responseId is ignored.
				CallBackFunction callBack = responseCallbacks.remove(msg.getString("responseId"));
				if (callBack != null) {
					callBack.onCallBack(msg.optString("responseData"));
				}
				return;
			}
			final String callbackId = msg.optString("callbackId");
			BridgeHandler handler = messageHandlers.get(msg.optString("handlerName"));
			if (handler == null) {
				handler = defaultHandler;
			}
			if (handler == null) {
				return;
			}
			handler.handler(msg.optString("data"), new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					// optString returns "" when callbackId is missing, which means the page wanted
					// no reply, so the response is dropped.
					if (callbackId.length() == 0) {
						return;
					}
					JSONObject res = new JSONObject();
					try {
						res.put("responseId", callbackId);
						res.put("responseData", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					send(res);
				}
			});
		} catch (JSONException e) {
			Logs.e("info", "BridgeWebView handleMessage e = " + e);
		}
	}

	// javascript: 地址会被按 URL 解码，故 % 写成 \u0025；回复可能来自工作线程，统一在主线程发出
	private void send(JSONObject msg) {
		final String url = "javascript:BrasariaBridge._receive("
				+ msg.toString().replace("%", "\\u0025") + ")";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			loadUrl(url);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loadUrl(url);
				}
			});
		}
	}
}
