/*
 * Full-screen dialog that loads a given URL in a WebView and reports back through a
 * Brasaria_RankList_PrivateCallBack. The constructor stores the URL and the callback. onCreate
 * inflates the layout by resource name, sets up the WebView, loads the URL with extra headers from
 * Brasaria_Statics.getHeader and hooks up the close button. Pressing that button dismisses the
 * dialog and calls GetSuccess with null, while the Back key dismisses it without calling back.
 */
package brasaria.android.ranklist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * 刷榜活动页面
 * */
public class Brasaria_RankList_Activity extends Dialog {
	
	private Context mContext;
	private String mUrl;
	private Brasaria_RankList_PrivateCallBack mCallBack;

	/**
	 * Leaves mUrl and mCallBack unset; Brasaria_RankList uses the four-argument constructor.
	 */
	private Brasaria_RankList_Activity(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	/**
	 * 刷榜活动页面页面构造函数
	 * @param context 上下文
	 * @param theme　主题
	 * @param url　构建webvie所需要的url
	 * @param rnkList_CallBack　构建webvie以后的 回调
	 */
	public Brasaria_RankList_Activity(Context context, int theme ,String url,final Brasaria_RankList_PrivateCallBack rnkList_CallBack) {
		super(context, theme);
		mContext = context;	
		mUrl = url;
		mCallBack = rnkList_CallBack;	
		// Touches outside the dialog do not cancel it, so it closes only through the button or the
		// key handling below.
		setCanceledOnTouchOutside(false);
		
	}
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_ranklist", "layout"));
		
		
        WebView mWebView = (WebView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ranklist_webview", "id"));
        mWebView.setVisibility(View.VISIBLE);
        mWebView.requestFocus(View.FOCUS_DOWN);   
        WebViewClient wvc = new WebViewClient(){
                
    		@Override
        	public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
        		// On any certificate error the page load is stopped rather than continued.
        		handler.cancel();//证书无效时停止加载
            }   
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            	Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
                // Every navigation stays inside this WebView instead of being handed to another
                // app.
                view.loadUrl(url);
                return true;  
            }  
            
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//网页打开的时候屏幕上显示加载中图标
            	Logs.i("info", "onPageStarted, url == " + url);
            	// Each page start shows the shared loading indicator and each page finish stops
            	// it, so the indicator also follows navigations inside the page.
            	Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")),false);
            	super.onPageStarted(view, url, favicon);
            }
            public void onPageFinished(WebView view, String url) {
            	Logs.i("info", "onPageFinished, url == " + url);
            	Brasaria_Loading.stop_Loading();
            	super.onPageFinished(view, url);
            }
            public void onLoadResource(WebView view, String url) {
            	Logs.i("info", "onLoadResource, url == " + url);
            	super.onLoadResource(view, url);
            }
        }; 
        mWebView.setWebViewClient(wvc);
        
        // setWebViewClient replaces the previous client, so after the next call wvc is the client
        // in effect.
        mWebView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);
            return true;  
        }});  
        mWebView.setWebViewClient(wvc);    	
		mWebView.loadUrl(mUrl, Brasaria_Statics.getHeader());

		Button mbutton = (Button)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ranklist_btn", "id"));
		mbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Callers must accept a null argument here; Brasaria_RankList ignores it.
				mCallBack.GetSuccess(null);
			}
		});
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back acts when the key is released and dismisses the dialog without calling mCallBack,
		// while Menu and Search are swallowed.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Logs.i("info", "evnet");
				dismiss();
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
		}
	
		// Down and repeat events for the same three keys are also consumed, so only the release is
		// handled above and none of them reaches the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		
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
