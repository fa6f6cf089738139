/*
 * The customer-service page dialog: a Brasaria_Webview_Base shown with the platform's translucent
 * full-screen theme without a title bar.
 */
package brasaria.android.opservice;

import android.content.Context;

import brasaria.android.view.Brasaria_Webview_Base;

/**
 * 描述：客服问题页面
 */
public class Brasaria_OpService_WebviewNew extends Brasaria_Webview_Base {
	public Brasaria_OpService_WebviewNew(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
}
