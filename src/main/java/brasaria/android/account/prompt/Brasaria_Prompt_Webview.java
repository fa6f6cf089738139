/*
 * Shows a prompt page in a web-view dialog and, each time a URL is shown, registers three
 * JavaScript bridge handlers. One handler returns the notice, update, exit-prompt and
 * activation-code settings as JSON. One stores an activation code and token id sent back by the
 * page, and one starts an APK download. All data is read from or written to the shared
 * Brasaria_Entry_Model singleton, so its netInitData must be filled before the page calls in.
 * CheckOpenPrompt decides whether the prompt is worth opening, and on close the static flags
 * choose whether to continue to login or to account switching.
 */
package brasaria.android.account.prompt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.update.UpdateUtils;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Prompt_Webview extends Brasaria_Webview_Base
{
	/**
	 * Values for ISPromptPostFlow, read in closeDialog; any other value, including the default 0,
	 * continues to neither flow.
	 */
	public static final int PromptPostFlow_Login = 1;
	public static final int PromptPostFlow_SwitchLogin = 2;
	/**
	 * Set to true by closeDialog and never reset in this class, so it stays true after the first
	 * prompt closes.
	 */
	public static boolean ISPromptOver = false;

	/**
	 * Must be set by the caller before the dialog closes; closeDialog does not reset it, so later
	 * closes repeat the same flow.
	 */
	public static int ISPromptPostFlow = 0;
    
	private Context mContext;

	public Brasaria_Prompt_Webview(Context context)
	{
		super(context,
				// Theme
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
	}

	public Brasaria_Prompt_Webview(Context context,int theme)
	{
		super(context,theme);
		this.mContext = context;
	}

	@Override
	public void show_webview(String url)
	{
		// The page is loaded first, then the handlers are registered by name so the page's
		// JavaScript can call them.
		super.show_webview(url);
		Logs.i("info", "show_webview url = " + url);

		// 与客户端交互 定义方法名
		invokeSdkGetPromptInfo();
		invokeSdkActivateNotify();
		invokeSdkDownloadGame();
	}
	
	/*
	 * 定义js需要调用的方法 被js调用的方法
	 */
	public void invokeSdkGetPromptInfo()
	{
		// Ignores its data argument and replies with one JSON string holding four objects:
		// noticeInfo, gameUpdateInfo, promptInfo and activateCode. When mUpdateInfo is null,
		// gameUpdateInfo is sent as an empty object. Any exception, such as netInitData being
		// null, makes it reply with an empty string instead.
		mWebView.registerHandler("invokeSdkGetPromptInfo",
				new BridgeHandler()
				{
					@Override
					public void handler(String data,
							CallBackFunction callBackFunction)
					{
						Logs.i("info", " invokeSdkGetPromptInfo  start ");
						try
						{
							JSONObject promptInfo = new JSONObject();
							
							JSONObject noticeInfo = new JSONObject();
							// The notice switch is turned into a string by concatenation, so 1
							// becomes "1". The activateCode switch below is passed as whatever
							// type its getter returns.
							noticeInfo.putOpt("switch", ""
									+ Brasaria_Entry_Model.getInstance().netInitData
											.getNoticeSwitch());
							noticeInfo.putOpt("content",
									Brasaria_Entry_Model.getInstance().netInitData
											.getNoticeContent());
							
							JSONObject gameUpdateInfo = new JSONObject();
							if (Brasaria_Entry_Model.getInstance().mUpdateInfo != null) {
								gameUpdateInfo.putOpt("updateType",
										Brasaria_Entry_Model.getInstance().mUpdateInfo
												.getUpdateType());
								gameUpdateInfo
										.putOpt("version",
												Brasaria_Entry_Model.getInstance().mUpdateInfo
														.getNewVersionName());
								gameUpdateInfo
										.putOpt("description",
												Brasaria_Entry_Model.getInstance().mUpdateInfo
														.getHtmlData());
								gameUpdateInfo
										.putOpt("fileSize",
												Brasaria_Entry_Model.getInstance().mUpdateInfo
														.getFileSize());
								gameUpdateInfo
										.putOpt("updateUrl",
												Brasaria_Entry_Model.getInstance().mUpdateInfo
														.getUpdateUrl());
							}

							JSONObject prompt = new JSONObject();
							prompt.putOpt(
									"message",
									Brasaria_Entry_Model.getInstance().netInitData
											.getTipExitGameText()); // 提示游戏退出文字数据
							prompt.putOpt("type", "0"); // 提示游戏退出文字类型
							// The boolean exit-tip setting is sent as "1" or "0", while type is
							// always "0".
							prompt.putOpt(
									"hasPromp",
									Brasaria_Entry_Model.getInstance().netInitData
											.getTipExitGame() ? "1" : "0"); // 是否提示
							
							JSONObject activateCode = new JSONObject();
							activateCode
									.putOpt("switch",
											Brasaria_Entry_Model.getInstance().netInitData
													.getActivateCode_switch());
							activateCode
									.putOpt("openActivateWin",
											Brasaria_Entry_Model.getInstance().netInitData
													.getOpenActivateWin());
							
							
							promptInfo.put("noticeInfo", noticeInfo);
							promptInfo.put("gameUpdateInfo", gameUpdateInfo);
							promptInfo.put("promptInfo", prompt);
							promptInfo.put("activateCode", activateCode);
							Logs.i("info", "  promptInfo.toString()  = "
									+ promptInfo.toString());
							callBackFunction.onCallBack(promptInfo.toString());
						}
						catch (Exception e)
						{
							e.printStackTrace();
							callBackFunction.onCallBack("");
						}
					}
				});
	}
	
	public void invokeSdkActivateNotify()
	{
		// Expects JSON with both activateCode and activateTokenId. The code is stored before the
		// token id is read, so a missing token id leaves the new code stored beside the old token
		// id. It replies "true" even when parsing fails.
		mWebView.registerHandler("invokeSdkActivateNotify",
				new BridgeHandler()
				{
					@Override
					public void handler(String data,
							CallBackFunction callBackFunction)
					{
						try
						{
							JSONObject ActivateNotify = new JSONObject(data);
							Brasaria_Entry_Model.getInstance().netInitData
									.setActivateCode(ActivateNotify	.getString("activateCode"));
							Brasaria_Entry_Model.getInstance().netInitData
									.setActivateTokenId(ActivateNotify	.getString("activateTokenId"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						callBackFunction.onCallBack("true");
					}
				});
	}
	
	public void invokeSdkDownloadGame()
	{
		// Expects both url and fileSize. fileSize is read only so that a missing key throws, which
		// makes the handler reply "false" and skip the download. On success the file name comes
		// from getApplicationName.
		mWebView.registerHandler("invokeSdkDownloadGame",
				new BridgeHandler()
				{
					@Override
					public void handler(String data,
							CallBackFunction callBackFunction)
					{

						try
						{
							JSONObject downjson = new JSONObject(data);
							String url = downjson.getString("url");
							downjson.getString("fileSize");

							Logs.i("info", "downjson=" + downjson.toString());
							
							UpdateUtils.getInstance()
									.downloadAPK(mContext, url,
											getApplicationName());
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							callBackFunction.onCallBack("false");
							return;
						}
						callBackFunction.onCallBack("true");
					}
				});
	}

	/**
	 * Returns false only when all four features are off: activation switch not 1, notice switch
	 * not 1, exit tip false, and either no update info or an update type of
	 * Brasaria_UpdateInfo_TYPE_Not. For example, a notice switch of 1 alone makes it return true.
	 */
	public static boolean CheckOpenPrompt(){
		boolean IsOpen = true;
		if ((Brasaria_Entry_Model.getInstance().netInitData.getActivateCode_switch() != 1)
				&& (Brasaria_Entry_Model.getInstance().netInitData
						.getNoticeSwitch() != 1)
				&& (!Brasaria_Entry_Model.getInstance().netInitData
						.getTipExitGame())
				&& (Brasaria_Entry_Model.getInstance().mUpdateInfo == null ||
						Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType() == Brasaria_UpdateInfo.Brasaria_UpdateInfo_TYPE_Not))
		{
			IsOpen = false;
		}
		return IsOpen;
	}

	@Override
	protected void closeDialog()
	{
		super.closeDialog();
		// The flag is set after the base close and before the follow-up flow starts, so code run
		// by login or switch-account already sees the prompt as over.
		Brasaria_Prompt_Webview.ISPromptOver = true;

		switch (ISPromptPostFlow)
		{
			case PromptPostFlow_Login:
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
						.Brasaria_Login();
				break;
			case PromptPostFlow_SwitchLogin:
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
						.Brasaria_SwitchAccount();
				break;
		}
	}

	/**
	 * Builds the download file name from the app's label, so a label of "Game" gives "Game.apk".
	 * If the package is not found, it keeps "brasaria.apk", and if IsNull reports the label as
	 * null, no suffix is added.
	 */
	public String getApplicationName()
	{
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		String applicationName = "brasaria.apk";
		try
		{
			packageManager = Brasaria_Entry_Model.mActivity
					.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					Brasaria_Entry_Model.mActivity.getPackageName(), 0);
			applicationName = (String) packageManager
					.getApplicationLabel(applicationInfo);

			if (!Brasaria_Statics.IsNull(applicationName))
				applicationName = applicationName + ".apk";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			applicationInfo = null;
		}
		return applicationName;
	}
}
