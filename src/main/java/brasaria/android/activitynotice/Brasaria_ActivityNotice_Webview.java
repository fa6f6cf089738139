/*
 * Shows the notice page in a full-screen dialog built around a WebView. show_webview sets the
 * window's keyboard mode, builds the view tree and starts loading, then shows the dialog. Page
 * events drive the shared loading indicator. A finished URL containing "event=close" closes the
 * dialog, and one containing "event_open_browser=" hands a decoded address to an external browser.
 * The Back key walks the page history before closing, and key events for Menu and Search are
 * consumed.
 */
package brasaria.android.activitynotice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

@SuppressLint("NewApi")
public class Brasaria_ActivityNotice_Webview extends Dialog{
	/**
	 * Used to build views and to look up the loading indicator's text.
	 */
	private Context mContext;
	/**
	 * Created in init and cleared in onStop.
	 */
	private WebView mWebView;
	
	/**
	 * The dialog always uses the platform's translucent, title-less, full-screen theme.
	 */
	public Brasaria_ActivityNotice_Webview(Context context, int theme){
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	// 初始化控件并加载url
	@SuppressLint("SetJavaScriptEnabled")
	public void init(String url){		
		
		// Runs from show_webview before show; each call builds a new layout and WebView and
		// replaces the dialog's content.
		LinearLayout layout = new LinearLayout(mContext);  
		layout.setLayoutParams(new ViewGroup.LayoutParams(  
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
		mWebView = new WebView(mContext);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(  
				ViewGroup.LayoutParams.FILL_PARENT,  
		                ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(mWebView, new ViewGroup.LayoutParams(  
				ViewGroup.LayoutParams.FILL_PARENT,  
		                ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(layout);  
		
		
		WebViewClient wvc = new WebViewClient(){
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// On any certificate error the load is cancelled, the indicator stopped and the
				// dialog closed, so the page is only shown over a valid connection.
				handler.cancel();
				Brasaria_Loading.stop_Loading();
				closeDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
				// Every link loads inside this WebView; returning true tells the WebView the app
				// handled it.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info", "onPageStarted, url == " + url);
				
				// Shown on every page start, including link navigation; onPageFinished stops it.
				Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Logs.i("info", "onPageFinished, url == " + url);
				
				// Matches anywhere in the URL, query or fragment included, and takes priority over
				// the browser marker.
				if (url.indexOf("event=close") != -1) {
					closeDialog();
				}else if(url.indexOf("event_open_browser=")!=-1){
					// The text after the first marker, up to any later marker, is URL-decoded; for
					// example "a%3Fb%3Dc" becomes "a?b=c".
					String[] parts = url.split("event_open_browser=");
					String open_url=null;
					try {
						open_url= URLDecoder.decode(parts[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Brasaria_Statics.Open_Brower(open_url);
				}
				// Runs for every finished page, whether or not a marker matched.
				Brasaria_Loading.stop_Loading();				
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i("info", "onLoadResource, url == " + url);
				super.onLoadResource(view, url);
			}
			
		};
		mWebView.setWebViewClient(wvc);
		
		// Every override defers to the default behaviour.
		WebChromeClient wvcc = new WebChromeClient() {
		      @Override
		      public void onProgressChanged(WebView view, int newProgress) {
		        super.onProgressChanged(view, newProgress);
		      }

		      @Override
		      public boolean onJsAlert(WebView view, String url, String message,
		          JsResult result) {
		        return super.onJsAlert(view, url, message, result);
		      }

		      @Override
		      public boolean onJsConfirm(WebView view, String url, String message,
		          JsResult result) {
		        return super.onJsConfirm(view, url, message, result);
		      }

		      @Override
		      public boolean onJsPrompt(WebView view, String url, String message,
		          String defaultValue, JsPromptResult result) {
		        return super.onJsPrompt(view, url, message, defaultValue, result);
		      }
		    };
		    mWebView.setWebChromeClient(wvcc);
		    
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// JavaScript is on and caching off, so each opening fetches the page fresh.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		Logs.i("info", "Brasaria_RankList_Webview url == " + url);
		// Loaded with the same headers the SDK sends on its HTTP requests.
		mWebView.loadUrl(url, Brasaria_Statics.getHeader());
	}

	public void show_webview(String url){
		// Set before the content exists: the keyboard starts hidden and the window resizes when it
		// appears.
		Brasaria_ActivityNotice_Webview.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// init must come before show so the dialog has content when it appears.
		init(url);
		show();
	}
	
	public void closeDialog() {
		Logs.i("info", "closeDialog()!!!");
		// Dismissing the dialog leads to onStop, which drops the WebView reference.
		Brasaria_ActivityNotice_Webview.this.dismiss();
	}
	
	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
		// A later show_webview builds a fresh WebView through init.
		mWebView = null;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back acts on key release: it goes back in the page history if possible, otherwise it
		// closes the dialog.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if (mWebView.canGoBack()) {
					mWebView.goBack();
		        }else{
		        	Logs.i("info","1234567890-0987654321");
					closeDialog();
		        }
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				
				return true;
			}
		}
		
		// Press and repeat events for Back, Menu and Search are consumed so only the release acts;
		// other keys go to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
