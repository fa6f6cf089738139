/*
 * A WebViewClient tied to one BridgeWebView. Navigations to the message scheme are URL-decoded and
 * passed to handleMessage instead of being loaded. Each finished page gets the brasaria_bridge.js
 * asset run as a javascript: URL, and all other URLs get the default handling.
 */
package brasaria.android.utils.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import brasaria.tools.android.logs.Logs;

/**
 * 接收 brasaria-bridge://message/<URL 编码的 JSON>，页面加载完后注入 brasaria_bridge.js
 */
public class BridgeWebViewClient extends WebViewClient {
	private static final String MESSAGE_URL = "brasaria-bridge://message/";
	private BridgeWebView mWebView;

	public BridgeWebViewClient(BridgeWebView webView) {
		mWebView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith(MESSAGE_URL)) {
			try {
				mWebView.handleMessage(URLDecoder.decode(url.substring(MESSAGE_URL.length()), "UTF-8"));
			} catch (Exception e) {
				Logs.e("info", "BridgeWebViewClient message e = " + e);
			}
			// Returning true cancels the navigation even when decoding or handling failed, so the
			// page never tries to load the message URL.
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			InputStream in = view.getContext().getAssets().open("brasaria_bridge.js");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// This runs on every onPageFinished, so a page that finishes more than once gets the
			// script injected again.
			view.loadUrl("javascript:" + out.toString("UTF-8"));
		} catch (Exception e) {
			Logs.e("info", "BridgeWebViewClient inject e = " + e);
		}
	}
}
