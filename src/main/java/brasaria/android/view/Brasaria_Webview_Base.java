/*
 * Shows a dialog that hosts a BridgeWebView and lets its page call native features by registered
 * handler names: encryption, clipboard, keyboard, browser, account actions, image upload, cache
 * clearing and more. show_webview calls show(), which runs onCreate and init on first use, and
 * only then loads the URL with the SDK headers. init inflates the layout, and init_webview
 * configures the settings, cache paths and clients and registers every handler. On each page load
 * the client injects a script that reports a meta tag to MetaCallback, which decides whether the
 * back key goes to the page or closes the dialog. It also calls callJS_pageInit once, which sends
 * a pageInit payload and starts a 20-second blank-page timer that invokeSdkPageLoadNotify or
 * MetaCallback cancel. closeDialog destroys the web view, dismisses the dialog, notifies the close
 * callback and shows the float window again.
 */
package brasaria.android.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.opservice.Brasaria_OpService_Activity;
import brasaria.android.opservice.Brasaria_OpService_Permission;
import brasaria.android.opservice.Brasaria_OpService_Update_Image_Model;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Init_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.update.UpdateManager;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.android.utils.jsbridge.BridgeWebViewClient;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * Subclasses can replace any handler registration or closeBtnOnClick, because they are protected;
 * the private client and the JavaScript interface share this dialog's flags and web view.
 */
@SuppressLint("NewApi")
public class Brasaria_Webview_Base extends Dialog {
	/**
	 * Set by init and set to null by closeDialog and onStop; the timeout handler, the tip
	 * callbacks and the client test it for null before use, while the bridge handlers assume it is
	 * still set.
	 */
	protected BridgeWebView mWebView;
	protected ImageView mClosebtn;
	/**
	 * Used for resource lookups, the cache directory, the loading indicator and starting the
	 * browser; other native calls go through Brasaria_Entry_Model.mActivity instead.
	 */
	private Context mContext;
	/**
	 * Null when the two-argument constructor is used; closeDialog checks for that before
	 * notifying.
	 */
	protected Brasaria_Webview_Base_Close_callback mClose_callback;
	/**
	 * Hidden by init and shown only by MetaCallback when the loaded page does not carry the
	 * expected meta value, giving such pages a native close button.
	 */
	protected RelativeLayout mcloselayout;
	/**
	 * Chooses what the back key does: true sends pageBack to the page, and false closes the dialog
	 * directly. Only MetaCallback changes it.
	 */
	protected boolean isBrasaria_Web=true;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so it only blocks meta results that
	 * arrive between a load error and the start of the next page.
	 */
	protected boolean isError=false;

	/**
	 * With this constructor mClose_callback stays null, so closing notifies no one.
	 */
	public Brasaria_Webview_Base(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public Brasaria_Webview_Base(Context context, int theme,
			Brasaria_Webview_Base_Close_callback callback) {
		super(context, theme);
		mContext = context;
		mClose_callback = callback;
	}

	/**
	 * Dialog.show() runs onCreate on the first show, so the web view and its handlers exist before
	 * show_webview calls loadUrl.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The order matters: the views must be found before init_webview, which dereferences mWebView
	 * on its first statement. The close layout starts hidden until a page reports its meta tag.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		// Hides the floating window while the web dialog is up; closeDialog shows it again.
		BrasariaFloatManager.getInstance().gone();
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_ui_baseview_webview", "layout"));
		mClosebtn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_ui_webview_closebtn", "id"));
		mcloselayout = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_ui_webview_closelayout", "id"));
		mcloselayout.setVisibility(View.GONE);
		mClosebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBtnOnClick();
			}
		});
		mWebView = (BridgeWebView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_ui_webview", "id"));
		init_webview();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init_webview() {

		// The transparent color resource, a zero background color and a zero alpha on the
		// background drawable together keep the web view see-through behind the page.
		mWebView.setBackgroundResource(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_transparent", "color"));
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(0);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);
		// WebView timers are process-wide, so this resumes them in case another web view paused
		// them.
		mWebView.resumeTimers();

		// A fixed 100 percent text zoom stops the system font-size setting from rescaling the page
		// layout.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mWebView.getSettings().setTextZoom(100);
		}

		// Each override returns the superclass result, so alerts, confirms and prompts behave as
		// with a plain WebChromeClient.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		};

		mWebView.setWebChromeClient(wvcc);
		mWebView.setWebViewClient(new Brasaria_BridgeWebViewClient(mWebView));
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 表示按钮（图片）是否支持缩放。
		mWebView.getSettings().setSupportZoom(false);
		// 表示按照内置的缩放控件
		mWebView.getSettings().setBuiltInZoomControls(false);
		// 自动加载图片
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// 设置是否可以使用js
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置是否可以使用垂直滚动
		mWebView.setVerticalScrollBarEnabled(false);
		// 设置是否可以使用水平滚动
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.getSettings().setAppCacheEnabled(true);
		// This same directory is removed by clearWebviewCacheFile; mkdirs recreates it whenever
		// init_webview runs again, for example from the timeout handler.
		String cacheDirPath = mContext.getCacheDir().getAbsolutePath()
				+ "/webviewCache";
		File file = new File(cacheDirPath);
		if (file.exists() != true) {
			file.mkdirs();
		}
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setDatabasePath(cacheDirPath);
		// 1024 * 1024 * 5 = 5,242,880 bytes, a 5 MB application cache limit.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21, an HTTPS page will not load any HTTP subresource.
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// 这里是可以调用原生方法
		mWebView.setDefaultHandler(new BridgeHandler() {
			// Bridge messages with no registered handler name reach this default handler, which
			// drops them without calling the callback.
			@Override
			public void handler(String data, CallBackFunction function) {

			}
		});
		// 禁止保存密码
		mWebView.getSettings().setSavePassword(false);

		// Exposed to page script as window.Brasaria_Meta; onPageFinished injects a script that
		// calls its MetaCallback method.
		Brasaria_Base_JavaScriptInterface javaInterface = new Brasaria_Base_JavaScriptInterface();

		mWebView.addJavascriptInterface(javaInterface, "Brasaria_Meta");

		// Each call binds one handler name that the page can invoke through the bridge.
		// callJS_pageInit tells the page these names in functionData, along with names that this
		// class does not register.
		invokeSdkGameUpdateInfo();

		invokeSdkSetUpdatePrompt();

		invokeSdkOpenBrowser();

		invokeSdkEncryptData();

		invokeSdkDecodeData();

		invokeSdkNativeToast();

		invokeSdkCloseWebiew();

		invokeSdkQuitApp();

		invokeSdkGetCurrentUser();

		invokeSdkGetActivateInfo();

		invokeSdkCloseKeyboard();

		invokeSdkClipboardCopy();

		invokeSdkOPenKeyboard();

		invokeSdkUploadImg();

		invokeSdkClearAppcache();

		invokeSdkIdentityAuthBindNotify();

		invokeSdkReloadSessionId();

		invokeSdkDelUserByUserName();

		invokeSdkPageLoadNotify();

		invokeSdkPrintConsole();

		invokeSdkLogOut();

		invokeSdkSwitchAccount();

	}

	/**
	 * Only the first show() runs onCreate and init, so repeated calls reuse the same web view and
	 * handlers. The URL is loaded with the header map from Brasaria_Statics.getHeader().
	 */
	public void show_webview(String url) {
		show();
		// 设置点击dialog窗口外面不能关闭dialog
		setCanceledOnTouchOutside(false);

		BrasariaFloatManager.getInstance().gone(true);

		mWebView.loadUrl(url, Brasaria_Statics.getHeader());
	}

	/**
	 * Clearing the reference after the stop makes the null-guarded code, such as the timeout
	 * handler and the client's URL override, do nothing afterwards.
	 */
	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
		mWebView = null;
	}

	/**
	 * Back, menu and search are consumed for every action, so the dialog never cancels itself on
	 * back. On release, back either asks the page through pageBack (isBrasaria_Web true) or closes
	 * the dialog. Enter is consumed only on release: for example, an ENTER down event falls
	 * through to super, but the matching up event is swallowed here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info",
				" webviewbase dispatchKeyEvent  event.getKeyCode() = "
						+ event.getKeyCode());
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// 获取操作码
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 返回键操作
				if(isBrasaria_Web){
					pageBack();
				}else{
					closeBtnOnClick();
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				Logs.i("info", "dispatchKeyEvent  按下了");
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The page's data is ignored and the callback is never answered, because the dialog and web
	 * view are torn down.
	 */
	protected void invokeSdkCloseWebiew() {
		mWebView.registerHandler("invokeSdkCloseWebiew",
				new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {
						closeDialog();
					}
				});
	}

	/**
	 * The steps run in order: clear IsExecute, destroy the web view and drop the reference so
	 * guarded code skips it, dismiss, notify the owner, clear the upload-image model, then show
	 * the float window. This expects mWebView to still be set. It is reached from the close
	 * button, from back when the page replies "false", from URLs containing event=close, and from
	 * the bridge.
	 */
	protected void closeDialog() {
		Logs.i("info",
				" invokeSdkCloseWebiewinvokeSdkCloseWebiew ");

		Brasaria_Statics.IsExecute = false;
		mWebView.removeAllViews();
		mWebView.destroy();
		mWebView = null;
		dismiss();
		if (mClose_callback != null) {
			mClose_callback.Close_Webview();
		}
		Brasaria_OpService_Update_Image_Model.getInstance().cleanUpdateImageModel();
		BrasariaFloatManager.getInstance().show(false);
	}

	/**
	 * Null or empty input, as judged by Brasaria_Statics.IsNull, replies with an empty string; any
	 * other input is encrypted through the JNI DES call with Brasaria_Statics.SecretKey, and the
	 * result is returned to the page.
	 */
	protected void invokeSdkEncryptData() {
		mWebView.registerHandler("invokeSdkEncryptData",
				new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {
						if (Brasaria_Statics.IsNull(data)) {
							callback.onCallBack("");
						} else {
							String key = brasaria_android_SdkJni
									.EncryptToDESFromKey(data,
											Brasaria_Statics.SecretKey);
							callback.onCallBack(key);
						}

					}
				});
	}

	/**
	 * Mirrors the encrypt handler: empty input replies with an empty string, and otherwise the JNI
	 * decrypt runs without a key argument.
	 */
	protected void invokeSdkDecodeData() {
		mWebView.registerHandler("invokeSdkDecodeData",
				new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {
						String key = "";

						if (!Brasaria_Statics.IsNull(data)) {
							key = brasaria_android_SdkJni
									.DecryptByDESFromKey(data);
						}
						callback.onCallBack(key);
					}
				});
	}

	/**
	 * Shows the page's text as a short toast on the entry activity and sends no reply.
	 */
	protected void invokeSdkNativeToast() {
		mWebView.registerHandler("invokeSdkNativeToast",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, data,
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * The data is used as the URI of an ACTION_VIEW intent started from mContext. If no activity
	 * can handle it, startActivity throws ActivityNotFoundException before the "true" reply is
	 * sent.
	 */
	protected void invokeSdkOpenBrowser() {
		mWebView.registerHandler("invokeSdkOpenBrowser",
				new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Logs.i("info", "invokeSdkOpenBrowser url = "
								+ data);
						Uri uri = Uri.parse(data);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(intent);
						callback.onCallBack("true");
					}
				});
	}

	/**
	 * Calls Brasaria_Statics.exitGame and never replies.
	 */
	protected void invokeSdkQuitApp() {
		mWebView.registerHandler("invokeSdkQuitApp",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Brasaria_Statics.exitGame();
					}
				});
	}

	/**
	 * Non-empty text is placed on the clipboard as plain text with the label "text", and the reply
	 * is "true"; empty input replies "false" and leaves the clipboard as it is.
	 */
	protected void invokeSdkClipboardCopy() {
		mWebView.registerHandler("invokeSdkClipboardCopy",
				new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {
						if (!Brasaria_Statics.IsNull(data)) {
							ClipboardManager myClipboard;
							myClipboard = (ClipboardManager) Brasaria_Entry_Model.mActivity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData myClip;
							myClip = ClipData.newPlainText("text", data);
							myClipboard.setPrimaryClip(myClip);
							callback.onCallBack("true");
						} else {
							callback.onCallBack("false");
						}
					}
				});
	}

	/**
	 * Starts from the page's JSON when it parses, else from an empty object, then adds or
	 * overwrites the update fields and the app name. For example, input {"a":1} returns a plus
	 * updateType, version and the rest. A put failure still returns the partly filled object.
	 */
	@Deprecated
	protected void invokeSdkGameUpdateInfo() {
		mWebView.registerHandler("invokeSdkGameUpdateInfo",
				new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {

						JSONObject UpdateData = new JSONObject();
						try {
							try {
								UpdateData = new JSONObject(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							UpdateData.put("updateType",
									Brasaria_Entry_Model.getInstance().mUpdateInfo
											.getUpdateType());
							UpdateData
									.put("version",
											Brasaria_Entry_Model.getInstance().mUpdateInfo
													.getNewVersionName());
							UpdateData
									.put("description",
											Brasaria_Entry_Model.getInstance().mUpdateInfo
													.getHtmlData());
							UpdateData
									.put("fileSize",
											Brasaria_Entry_Model.getInstance().mUpdateInfo
													.getFileSize());
							UpdateData
									.put("updateUrl",
											Brasaria_Entry_Model.getInstance().mUpdateInfo
													.getUpdateUrl());
							UpdateData.put("name", Brasaria_Statics
									.getAppName(Brasaria_Entry_Model.mActivity));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callback.onCallBack(UpdateData.toString());
					}
				});
	}

	/**
	 * Expects {"version": string, "prompt": boolean}. When prompt is false, the version is
	 * committed synchronously under UpdateManager.PREF_NOT_TOAST_VERSION in the default
	 * preferences. A missing key throws before anything is stored, but the reply is still "true".
	 */
	protected void invokeSdkSetUpdatePrompt() {
		mWebView.registerHandler(
				"invokeSdkSetUpdatePrompt", new BridgeHandler() {

					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Logs.i("info",
								" Brasaria_Webview_Base invokeSdkSetUpdatePrompt arg0 = "
										+ data);
						String version = null;
						boolean prompt = true;
						JSONObject UpdateData = null;
						try {
							UpdateData = new JSONObject(data);
							version = UpdateData.getString("version");
							prompt = UpdateData.getBoolean("prompt");
							Logs.i("info",
									" Brasaria_Webview_Base invokeSdkSetUpdatePrompt prompt = "
											+ prompt);
							if (!prompt) {
								SharedPreferences mPreferences = PreferenceManager
										.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);

								mPreferences
										.edit()
										.putString(
												UpdateManager.PREF_NOT_TOAST_VERSION,
												version).commit();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						callback.onCallBack("true");
					}
				});
	}

	// 上传图片
	protected void invokeSdkUploadImg() {
		// Registration resets the shared flag, so the first upload request after init can open the
		// upload activity.
		Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(false);
		mWebView.registerHandler("invokeSdkUploadImg",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							final CallBackFunction callback) {
						try {
							// Expects the string keys uploadurl and filesize. The callback is kept
							// in the shared model with them, so this handler never replies itself.
							JSONObject jsData = new JSONObject(data);
							final String url = jsData.getString("uploadurl");
							final String fileSize = jsData.getString("filesize");
							Brasaria_OpService_Update_Image_Model.getInstance().setUpdateImageInfo(url, fileSize, callback);

							// The permission check and the activity start run on the UI thread.
							// The flag is set true before startActivity, so further requests while
							// it stays true do not open a second upload activity.
							Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									boolean checkFlag = Brasaria_OpService_Permission.checkPermission(Brasaria_Entry_Model.mActivity,Manifest.permission.READ_EXTERNAL_STORAGE);
									boolean opServiceFlag = Brasaria_OpService_Update_Image_Model.getInstance().getOpServiceActFlag();
									Logs.i("info","invokeSdkUploadImg checkFlag="+checkFlag+", opServiceFlag="+opServiceFlag);
									if(checkFlag) {
										if(!opServiceFlag) {
											Logs.i("info","invokeSdkUploadImg startActivity");
											Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(true);
											Intent intent = new Intent(Brasaria_Entry_Model.mActivity,Brasaria_OpService_Activity.class);
											Brasaria_Entry_Model.mActivity.startActivity(intent);
										}
									}else{
										// Without READ_EXTERNAL_STORAGE, no activity starts; the
										// user is offered the app settings page instead.
										openPermissionDialog();
									}
								}
							});
						} catch (Exception e) {
							// Bad JSON or a missing key lands here and is only logged, so the page
							// gets no reply.
							Logs.e("info", "opservice updateImage e =" + e);
						}
					}
				});
	}

	//清除web缓存
	protected void invokeSdkClearAppcache() {
		// Wipes the caches, cookies and databases through clearWebViewCache, then replies "true".
		mWebView.registerHandler("invokeSdkClearAppcache",new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				clearWebViewCache();
				callback.onCallBack("true");
			}
		});
	}

	//打开权限设置对话框
	private void openPermissionDialog(){
		// Confirming opens the system details page for this package, where the permission can be
		// granted; cancelling does nothing.
		String tiptext = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_service_permission_msg");
		Brasaria_Tip mPermission = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, false,null, null, tiptext, new Brasaria_Tip.OnTipClickListener() {
			@Override
			@SuppressLint("InlinedApi")
			public void onClickConfirm() {
				//打开手机系统权限设置页面
				String packageName = Brasaria_Entry_Model.mActivity.getPackageName();
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", packageName, null);
				intent.setData(uri);
				Brasaria_Entry_Model.mActivity.startActivity(intent);
			}
			@Override
			public void onClickCancel() {
			}
		});
		mPermission.show();
	}

	protected void invokeSdkGetActivateInfo() {
		// Replies with a JSON object holding activateCode and activateTokenId from the network
		// init data; if a put fails, the object is sent partly filled.
		mWebView.registerHandler("invokeSdkGetActivateInfo",new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {

				JSONObject activate = new JSONObject();
				try {
					activate.put("activateCode", Brasaria_Entry_Model.getInstance().netInitData.getActivateCode());
					activate.put("activateTokenId", Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack(activate.toString());
			}
		});
	}

	/**
	 * Handles only what == 1, the blank-page timeout. It logs event 11003 with waitTime "20", and
	 * then, if the web view still exists, wipes the caches and reruns init_webview, which
	 * reapplies settings and registers the handlers again. It then shows a tip whose confirm
	 * reloads the current URL with the SDK headers.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Logs.i("info", "pageInit mHandler mHandler 清楚缓存 " );
				HashMap<String, Object> logValue = new HashMap<String, Object>();
				logValue.put("pageUrl", mWebView != null ? mWebView.getUrl() : "");
				logValue.put("waitTime", "20");
				logValue.put("errorType", "0");
				logValue.put("errorInfo", "");
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("11003", "sdk-crash-page", logValue);
				if(mWebView != null){
					clearWebViewCache();
					init_webview();
					Brasaria_Tip mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true,
							Brasaria_GetResId.GetString("brasaria_dialog_confirm"), "", Brasaria_GetResId.GetString("brasaria_basewebview_loadurl_error_msg"), new Brasaria_Tip.OnTipClickListener() {
						@Override
						public void onClickConfirm() {
							if(mWebView != null){
								mWebView.loadUrl(mWebView.getUrl(), Brasaria_Statics.getHeader());
							}
						}
						@Override
						public void onClickCancel() {
						}
					});
					mBrasaria_Tip.show();
				}
			break;
			}
		}

	};
	/**
	 * Holds the most recently posted timeout task; removeCallbacks in invokeSdkPageLoadNotify and
	 * MetaCallback cancels this reference.
	 */
	private Runnable runnable;
	/**
	 * Builds one JSON payload with the sections sdkData, userData, gameData, deviceData, initData,
	 * cpuInfo and functionData from the header map and the shared models. It sends the payload to
	 * the page's pageInit handler and starts the 20-second blank-page timer.
	 */
	protected void callJS_pageInit() {
		Logs.i("info", "  Brasaria_Webview_Base  callJS_pageInit ");
		ConnectivityManager cm = (ConnectivityManager) Brasaria_Entry_Model.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		HashMap<String, String> map = Brasaria_Statics.getHeader();
		JSONObject PageInitData = new JSONObject();
		JSONObject sdkData = new JSONObject();
		int networkSubType = 0;
		try {
			// With no active network, getActiveNetworkInfo returns null; the exception is caught,
			// and networkSubType stays 0.
			networkSubType = info.getType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// If the package lookup throws, nothing has been added yet, so the page receives "{}".
			PackageInfo _pkgInfo = Brasaria_Entry_Model.mActivity.getPackageManager().getPackageInfo(
							Brasaria_Entry_Model.mActivity.getPackageName(), 0);
			String gameName = _pkgInfo.applicationInfo.loadLabel(Brasaria_Entry_Model.mActivity.getPackageManager()).toString();

			// Values taken from the header map are null when a key is absent, and org.json's put
			// removes the key in that case, so such fields are simply missing from the payload.
			sdkData.put("devicePlatformId","0");
			sdkData.put("opid", map.get("opid"));
			sdkData.put("advertising", map.get("advertising_id"));
			sdkData.put("oService", map.get("oService"));
			sdkData.put("deviceGroupId", map.get("deviceGroupId"));
			sdkData.put("localeId", map.get("localeId"));
			sdkData.put("oChannel", map.get("oChannel"));
			sdkData.put("version", map.get("version"));
			sdkData.put("gameType", map.get("gameType"));
			sdkData.put("ucenterEntryUrl",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
			sdkData.put("ucenterCoreUrl",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getUserCore_url()));
			sdkData.put("bcenterUrl",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url()));
			sdkData.put("statisUrl",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url()));
			sdkData.put("sdkLogSwitch",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getLogSwitch()));
			sdkData.put("protocolSwitch",Brasaria_Entry_Model.getInstance().netInitData.getProtocolSwitch());
			sdkData.put("gscFrontUrl",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getGscFrontUrl()));
			sdkData.put("actionId", "01");
			sdkData.put("nativeLanguage",Brasaria_Entry_Model.mActivity.getResources().getConfiguration().locale.toString());
			sdkData.put("screenOrientation",Brasaria_Statics.IsLANDSCAPE() ? "landscape" : "portrait");

			sdkData.put("pushServerUrl",Brasaria_Entry_Model.getInstance().netInitData.getPushServer_Url());
			sdkData.put("identityAuthUrl",Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
			sdkData.put("identityAuthUrl",Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
			sdkData.put("identityAuth",Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuth());
			sdkData.put("debug",Logs.isShowLog);
			sdkData.put("forceBindUIShowSwitch",
					Brasaria_Entry_Model.getInstance().netInitData.getPayUpgrade_switch());
			sdkData.put("sandBoxSwitch",Brasaria_Entry_Model.getInstance().netInitData.getSandBoxSwitch());
			sdkData.put("forceTouristBindSwitch",
					Brasaria_Entry_Model.getInstance().netInitData.getForceTouristBindSwitch());
			PageInitData.put("sdkData", sdkData);

			JSONObject userData = new JSONObject();
			userData.put("sessionId", map.get("sessionId"));
			userData.put("oUser", map.get("oUser"));
			userData.put("userName", map.get("userName"));
			userData.put("palmId", map.get("palmId"));
			userData.put("userPhone", map.get("userPhone"));
			userData.put("userEmail", map.get("userEmail"));
			PageInitData.put("userData", userData);

			JSONObject gameData = new JSONObject();
			gameData.put("gameName", gameName);
			gameData.put("oServer", map.get("oServer"));
			gameData.put("oRole", map.get("oRole"));
			gameData.put("oRoleName",Brasaria_Statics.getHeaderValue( Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			PageInitData.put("gameData", gameData);

			JSONObject deviceData = new JSONObject();
			deviceData.put("device", map.get("device"));
			deviceData.put("deviceIM", map.get("deviceIM"));
			deviceData.put("workNetType",Brasaria_Statics.getHeaderValue( DK_GetPhoneInfo.getInstance( Brasaria_Entry_Model.mActivity).getDeviceType()));
			deviceData.put("networkSubType", networkSubType);
			deviceData.put("oUa", map.get("oUa"));
			deviceData.put("mac", Brasaria_Statics.getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			deviceData.put("idfa", "0");
			deviceData.put("device_IDFV", "0");
			deviceData.put("deviceUniqueId", map.get("deviceUniqueID"));
			PageInitData.put("deviceData", deviceData);

			PageInitData.put("initData", Brasaria_Entry_Model.getInstance().netInitData.getInitNetRes());
			PageInitData.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());

			// Lists handler names the page may call. It includes login, pay and notification names
			// not registered in this class and leaves out invokeSdkPrintConsole.
			JSONArray functionData = new JSONArray();
			functionData.put("invokeSdkGameUpdateInfo");
			functionData.put("invokeSdkSetUpdatePrompt");
			functionData.put("invokeSdkOpenBrowser");
			functionData.put("invokeSdkEncryptData");
			functionData.put("invokeSdkDecodeData");
			functionData.put("invokeSdkNativeToast");
			functionData.put("invokeSdkCloseWebiew");
			functionData.put("invokeSdkQuitApp");
			functionData.put("invokeSdkGetCurrentUser");
			functionData.put("invokeSdkGetActivateInfo");
			functionData.put("invokeSdkCloseKeyboard");
			functionData.put("invokeSdkClipboardCopy");
			functionData.put("invokeSdkOPenKeyboard");
			functionData.put("invokeSdkUploadImg");
			functionData.put("invokeSdkClearAppcache");
			functionData.put("invokeSdkIdentityAuthBindNotify");
			functionData.put("invokeSdkReloadSessionId");
			functionData.put("invokeSdkDelUserByUserName");
			functionData.put("invokeSdkPageLoadNotify");
			functionData.put("invokeSdkLogOut");
			functionData.put("invokeSdkSwitchAccount");

			functionData.put("invokeSdkLoginFinished");
			functionData.put("invokeSdkLoginSuccess");
			functionData.put("invokeSdkGetFastLoginDeviceId");
			functionData.put("invokeSdkGetLoginedUsers");
			functionData.put("invokeSdkDelUser");
			functionData.put("invokeSdkUserModifyNickNameNotify");
			functionData.put("invokeSdkUserModifyPasswordNotify");
			functionData.put("invokeSdkUserBindNotify");
			functionData.put("invokeSdkUserUpgradeNotify");
			functionData.put("invokeSdkUserLogin");
			functionData.put("invokeSdkUserUnBindNotify");
			functionData.put("invokeSdkRegisterNotify");
			functionData.put("invokeSdkGetOrderInfo");
			functionData.put("invokeSdkOpenNativePay");
			functionData.put("invokeSdkPayResult");
			functionData.put("invokeSdkGetPromptInfo");
			functionData.put("invokeSdkActivateNotify");
			functionData.put("invokeSdkDownloadGame");
			functionData.put("invokeSdkUnreadMessageStatus");
			PageInitData.put("functionData", functionData);
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.i("info",
					"Brasaria_Authority_Webview callJS == " + e.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Logs.i("info",
					"Brasaria_Authority_Webview callJS == " + e.toString());
		}
		Logs.i("info", " Init = " + PageInitData.toString());
		// Without a web view, neither the payload nor the timer is sent.
		if(mWebView != null){
			mWebView.callHandler("pageInit", PageInitData.toString(),
					new CallBackFunction() {
						@Override
						public void onCallBack(String data) {
							// JS端的CallBackFunction回调
							Logs.i("info",
									"pageInit CallBackFunction  == " + data);
						}
					});
			//处理白屏时间
			runnable = new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what=1;
					mHandler.sendMessage(msg);
					Logs.i("info", "pageInit 清楚缓存 " );
				}
			};
			// 20000 ms is 20 seconds, matching the waitTime "20" that the handler logs.
			mHandler.postDelayed(runnable, 20000);
		}
	}

	/**
	 * Asks the page to go back. Only a reply of exactly "false" closes the dialog, and any other
	 * reply leaves it open. The return value is always true because the answer arrives later.
	 */
	protected boolean pageBack() {
		mWebView.callHandler("pageBack", "", new CallBackFunction() {
					@Override
					public void onCallBack(String data) {
						// JS端的CallBackFunction回调
						Logs.i("info",
								"pageInit CallBackFunction  == " + data);
						if (data.equals("false")) {
							closeDialog();
						}
					}
				});
		return true;
	}

	protected void invokeSdkGetCurrentUser() {
		// Replies with the current user info converted by
		// Brasaria_Account_Webview.JSpraseToBaseInfo.
		mWebView.registerHandler("invokeSdkGetCurrentUser",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {
						String userinfo = Brasaria_Account_Webview
								.JSpraseToBaseInfo(
										Brasaria_Entry_Model.getInstance().userInfo)
								.toString();

						Logs.i("info",
								"invokeSdkGetCurrentUser  userinfo = "
										+ userinfo);

						callback.onCallBack(userinfo);
					}
				});
	}

	protected void invokeSdkCloseKeyboard() {
		// Hides the soft keyboard from the application window only when the input method manager
		// reports itself active; the reply is "true" either way.
		mWebView.registerHandler("invokeSdkCloseKeyboard",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {
						InputMethodManager imm = (InputMethodManager) mWebView.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									mWebView.getApplicationWindowToken(), 0);
						}
						callback.onCallBack("true");
					}
				});
	}

	protected void invokeSdkOPenKeyboard() {
		// Forces the soft keyboard only when the input method manager reports itself inactive; the
		// reply is always "true".
		mWebView.registerHandler("invokeSdkOPenKeyboard",new BridgeHandler() {
			@Override
			public void handler(String data,
					CallBackFunction callback) {
				InputMethodManager imm = (InputMethodManager) mWebView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (!imm.isActive()) {
					imm.showSoftInput(mWebView, InputMethodManager.SHOW_FORCED);
				}
				callback.onCallBack("true");
			}
		});
	}

	/**
	 * isPageStart makes callJS_pageInit run once per load: onPageStarted clears it, and the first
	 * onPageFinished after that sets it.
	 */
	private class Brasaria_BridgeWebViewClient extends BridgeWebViewClient {
		private boolean isPageStart = false;
		public Brasaria_BridgeWebViewClient(BridgeWebView webView) {
			super(webView);
		}

		/**
		 * 证书校验失败时取消加载
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(mWebView != null && view != null){
				if (url.startsWith("intent://")) {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						Brasaria_Entry_Model.mActivity.startActivityIfNeeded(intent,-1);
					} catch (URISyntaxException | ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}else{
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A new load clears any earlier error mark, so this page's meta result is accepted
			// again.
			isError=false;
			super.onPageStarted(view, url, favicon);
			// 页面开始加载
			Logs.i("info",
					"BridgeWebViewClient onPageStarted, url == " + url);
			// Reset so the onPageFinished that ends this load sends pageInit again.
			isPageStart = false;
			Brasaria_Loading.show_Loading(
					mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_tip_loading", "string")), false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(mWebView != null) {
				// The injected script reads the content of the oppage-usetype meta tag, or an
				// empty string if it is absent or unreadable, and passes it to
				// Brasaria_Meta.MetaCallback.
				mWebView.loadUrl("javascript:( function () { var resultSrc = ''; try {resultSrc = document.querySelector('meta[name=\"oppage-usetype\"]').getAttribute('content');}catch(e){ resultSrc = ''; } window.Brasaria_Meta.MetaCallback(resultSrc); })()");
			}
			super.onPageFinished(view, url);
			// 页面加载完毕
			if (!isPageStart) {
				callJS_pageInit();
				isPageStart = true;
			}
			Logs.i("info",
					"BridgeWebViewClient onPageFinished, url == " + url);
			// Any finished URL containing event=close shuts the dialog; for example, a query
			// ending in "?event=close" closes it right after loading.
			if (url.indexOf("event=close") != -1) {
				closeDialog();
			}
			// The loading indicator stays up for 1000 ms after the page finishes before it is
			// stopped.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Brasaria_Loading.stop_Loading();
				}
			}, 1000);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logs.i("info", "BridgeWebViewClient onReceivedError, errorCode =  " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
			// All errors except unsupported schemes mark the error and replace the page with the
			// bundled error HTML from the app assets.
			if(errorCode != ERROR_UNSUPPORTED_SCHEME){
				isError=true;
				view.loadUrl("file:///android_asset/ourpalmbase_html/brasaria_error.html");
			}
		}

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only delegates, so HTTP status errors keep the server's response and do not load the
            // error page.
            super.onReceivedHttpError(view, request, errorResponse);
        }
	}

	/**
	 * Called by closeDialog after dismiss, so an implementation can react to the dialog closing.
	 */
	public interface Brasaria_Webview_Base_Close_callback {
		public abstract void Close_Webview();
	}

	/**
	 * Used by the close button and by back on pages that are not SDK pages; subclasses can
	 * override it to change both.
	 */
	protected void closeBtnOnClick() {
		closeDialog();
	}

	/**
	 * Expects string keys status, errorType and errorInfo. They are read before the timeout is
	 * cancelled, so a missing key leaves the 20-second timer running. Status "false" logs event
	 * 11003 with an empty waitTime. The reply is always "true".
	 */
	protected void invokeSdkPageLoadNotify() {
		mWebView.registerHandler("invokeSdkPageLoadNotify",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Logs.i("info", "pageInit invokeSdkPageLoadNotify " );
						try {
							JSONObject callbackDic = new JSONObject(data);
							String status = callbackDic.getString("status");
							String errorType = callbackDic.getString("errorType");
							String errorInfo = callbackDic.getString("errorInfo");
							if(mHandler != null){
								mHandler.removeCallbacks(runnable);
							}
							if(status.equals("false")){
								HashMap<String, Object> logValue = new HashMap<String, Object>();
								logValue.put("pageUrl", mWebView != null ? mWebView.getUrl() : "");
								logValue.put("waitTime", "");
								logValue.put("errorType", errorType);
								logValue.put("errorInfo", errorInfo);
								Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("11003", "sdk-crash-page", logValue);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callback.onCallBack("true");
					}
				});
	}

	/**
	 * The web view calls MetaCallback on a background thread, so the view and flag changes are
	 * posted to the UI thread.
	 */
	class Brasaria_Base_JavaScriptInterface{
		@JavascriptInterface
		public void MetaCallback(final String jsResult){
			Logs.i("info","BridgeWebViewClient Brasaria_Base_JavaScriptInterface, MetaCallback == " + jsResult);
			if(isError){
				return;
			}
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// "sdk2.0" keeps the close button hidden and lets the page handle back. Any
					// other value, including the empty string the script sends when the meta tag
					// is missing, cancels the blank-page timer, shows the close button and makes
					// back close the dialog.
					if("sdk2.0".equals(jsResult)){
						mcloselayout.setVisibility(View.GONE);
						isBrasaria_Web=true;
					}else{
						if(mHandler != null){
							mHandler.removeCallbacks(runnable);
						}
						mcloselayout.setVisibility(View.VISIBLE);
						isBrasaria_Web=false;
					}
				}
			});
		}
	}
	protected void invokeSdkLogOut() {
		// Runs Brasaria_Entry_Account.Brasaria_Logout and replies "true" without reading the data.
		mWebView.registerHandler("invokeSdkLogOut",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Brasaria_Entry_Account.Brasaria_Logout();
						callback.onCallBack("true");
					}
				});
	}

	protected void invokeSdkSwitchAccount() {
		// Runs Brasaria_Entry_Account.Brasaria_SwitchAccount and replies "true" without reading
		// the data.
		mWebView.registerHandler("invokeSdkSwitchAccount",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {
						Brasaria_Entry_Account.Brasaria_SwitchAccount();
						callback.onCallBack("true");
					}
				});
	}


	protected void invokeSdkIdentityAuthBindNotify() {
		// Applies only when userId matches the current user's ID. The status, ID number and real
		// name are set one by one, so a missing later key leaves the earlier fields updated. The
		// reply is always "true".
		mWebView.registerHandler("invokeSdkIdentityAuthBindNotify",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							CallBackFunction callback) {

						try {
							JSONObject userinfo = new JSONObject(data);

							if (userinfo
									.getString("userId")
									.equals(Brasaria_Entry_Model.getInstance().userInfo
											.getUserID())) {
								Brasaria_Entry_Model.getInstance().userInfo
										.setUserIdentity(userinfo
												.getString("identityAuthStatus"));

								Brasaria_Entry_Model.getInstance().userInfo
										.setUserIdentity_IdNum(userinfo
												.getString("identityAuthIdNum"));

								Brasaria_Entry_Model.getInstance().userInfo
										.setUserIdentity_RealName(userinfo
												.getString("identityAuthRealName"));

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						callback.onCallBack("true");
					}
				});
	}

	protected void invokeSdkReloadSessionId() {
		// This log runs once at registration, not on each call.
		Logs.i("info", " Brasaria_Webview_Base  >>  invokeSdkReloadSessionId  ");
		mWebView.registerHandler("invokeSdkReloadSessionId",
				new BridgeHandler() {
					@Override
					public void handler(String data,
							final CallBackFunction callback) {
						// Each request starts a new init run with INIT_NET_INIT. On success, the
						// reply is {"sessionId": ...} from the refreshed init data; on failure, no
						// reply is sent.
						Brasaria_Init_Net mBrasaria_Init_Net=new Brasaria_Init_Net(new Brasaria_Init_Net.Init_Net_callback(){
							@Override
							public void InitSuccess(int action) {
								Logs.i("info", " Brasaria_Webview_Base  >>  mBrasaria_Init_NetmBrasaria_Init_Net  ");
								try {
									JSONObject datainfo = new JSONObject();
									datainfo.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
									callback.onCallBack(datainfo.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void InitFail(int action) {
							}
						});
						mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);
					}
				});
	}

	protected void invokeSdkDelUserByUserName() {
		// Logs the call and replies "true" without reading the data.
		mWebView.registerHandler("invokeSdkDelUserByUserName",
				new BridgeHandler() {
					@Override
					public void handler(String data,
										CallBackFunction callback) {
						Logs.i("info",
								"invokeSdkDelUserByUserName ");

						callback.onCallBack("true");
					}
				});
	}


	/**
	 * 把网页传来的内容输出到系统日志
	 */
	protected void invokeSdkPrintConsole() {
		mWebView.registerHandler("invokeSdkPrintConsole",
				new BridgeHandler() {
					@Override
					public void handler(String data,
										CallBackFunction callback) {
						// The log tag is fixed, and the reply is "true".
						Log.i("OurWebview", data);
						callback.onCallBack("true");
					}
				});
	}

	/**
	 * 清除webview缓存
	 */
	private void clearWebViewCache(){

		// Clears the in-memory state first (cache including disk files, history, form data, focus,
		// find matches, SSL choices), then the files, cookies and databases. Callers must make
		// sure mWebView is still set.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearDisappearingChildren();
		mWebView.clearFocus();
		mWebView.clearMatches();
		mWebView.clearSslPreferences();

		clearWebviewCacheFile();
	}

	/**
	 * 删除webview缓存数据库
	 */
	private void clearWebviewCacheFile() {
		// /data/data/com.package.name/cache
		File cacheDirFile = mContext.getCacheDir();
		// Removes the app's entire cache directory tree, which also holds the webviewCache folder
		// created by init_webview.
		deleteFile(cacheDirFile);

		// On API 21 and later, the cookie removals run asynchronously with no callback. Older
		// versions use the synchronous removeAllCookie inside a CookieSyncManager start/stop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().removeSessionCookies(null);
		} else {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
			cookieSyncManager.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieSyncManager.stopSync();
		}

		try {
			// deleteDatabase returns false when the named database is missing; other failures are
			// caught and printed.
			mContext.deleteDatabase("webview.db");
			mContext.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String webviewCacheChromiumDataDir = mContext.getCacheDir().getAbsolutePath() + "/webviewCache";
		File webviewCacheDir = new File(webviewCacheChromiumDataDir);
		deleteFile(webviewCacheDir);

		// /data/data/com.package.name/app_webview
		File App_WebviewCacheDir = mContext.getApplicationContext().getDir("webview", Context.MODE_PRIVATE);
		deleteFile(App_WebviewCacheDir);

	}

	//删除文件
	private void deleteFile(File file) {
		// Deletes depth-first, so a directory is emptied before its own delete, because
		// File.delete fails on a non-empty directory. A path that does not exist is only logged.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					Logs.i("info",
							"BridgeWebViewClient webviewCacheDir deleteFiledeleteFile i  == "
								+ i + " path = " + files[i].getAbsolutePath()
								+ "");
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Logs.i("info",
					"BridgeWebViewClient webviewCacheDir deleteFile exists ");
		}
	}
}
