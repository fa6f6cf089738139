/*
 * Turns an image-picker result into a reply for the page callback stored in
 * Brasaria_OpService_Update_Image_Model. Results that do not match are answered as a cancel, and
 * files over the limit are answered at once. Otherwise the file path goes to
 * Brasaria_OpService_Net, and that upload's success or failure produces the reply later. Every
 * reply is a JSON string with both status and data present.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.tools.android.logs.Logs;

/**
 * 处理选图结果并上传，结果回给页面：status "0" 成功(data 为服务器回复)、"1" 失败、"2" 取消、"3" 超过大小上限
 */
public class Brasaria_OpService_Update_Image {
	private static Brasaria_OpService_Update_Image mInstance;

	private Brasaria_OpService_Update_Image() {
	}

	public static synchronized Brasaria_OpService_Update_Image getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OpService_Update_Image();
		}
		return mInstance;
	}

	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
		Brasaria_OpService_Update_Image_Model model = Brasaria_OpService_Update_Image_Model.getInstance();
		final CallBackFunction callBack = model.getCallBack();
		// With no stored callback, no page is waiting, so the result is dropped without any reply.
		if (callBack == null) {
			return;
		}
		// A result with any other request code is also answered as a cancel.
		if (requestCode != Brasaria_OpService_Update_Image_Model.REQUEST_PICK_IMAGE
				|| resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			answer(callBack, "2", null);
			return;
		}
		try {
			String path = getImagePath(data.getData());
			File file = new File(path);
			// The limit is parsed from the model's string on every check; a null or non-numeric
			// limit throws and is answered "1". A null path also throws here and gives "1", while
			// a file that does not exist measures 0 and passes. Example: with limit "1048576", a
			// 2,000,000-byte file is answered "3".
			if (Brasaria_OpService_Update_Image_Model.getFileSize(file) > Long.parseLong(model.getFileSizeLimit())) {
				answer(callBack, "3", null);
				return;
			}
			// The upload runs through the activity held in
			// Brasaria_OpService_Activity.mOpService_Activity. Its reply arrives later through the
			// callback, not through this method's return.
			Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).toUpdateImage(
					model.getUploadUrl(), path, new Brasaria_OpServiceCallBack() {
				@Override
				public void Brasaria_Success(JSONObject res) {
					answer(callBack, "0", res);
				}

				@Override
				public void Brasaria_Fail(JSONObject err) {
					answer(callBack, "1", err);
				}
			});
		} catch (Exception e) {
			Logs.e("info", "serviceActivityResult e = " + e);
			answer(callBack, "1", null);
		}
	}

	private String getImagePath(Uri uri) {
		// A file: URI already carries the path. Other URIs are looked up in the content resolver's
		// DATA column, which gives null when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = Brasaria_OpService_Activity.mOpService_Activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	private void answer(CallBackFunction callBack, String status, JSONObject res) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", status);
			// When there is no object, data is "" rather than absent, so the page always finds
			// both keys.
			result.put("data", res != null ? res : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.onCallBack(result.toString());
	}
}
