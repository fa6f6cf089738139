/*
 * A process-wide holder for one image upload at a time. A page request fills it with
 * setUpdateImageInfo, and then updateGameImage opens the picker. Brasaria_OpService_Update_Image
 * reads the stored values when the result arrives. cleanUpdateImageModel clears all three values
 * together.
 */
package brasaria.android.opservice;

import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

import brasaria.android.utils.jsbridge.CallBackFunction;

/**
 * 客服上传图片的信息：上传地址、大小上限（字节）、页面回调
 */
public class Brasaria_OpService_Update_Image_Model {
	/**
	 * The request code that serviceActivityResult matches; a result with any other code is
	 * answered as a cancel.
	 */
	public static final int REQUEST_PICK_IMAGE = 31001;
	private static Brasaria_OpService_Update_Image_Model mInstance;
	private String mUploadUrl;
	/**
	 * The byte limit is kept as the string the page sent and is parsed only when the size is
	 * checked.
	 */
	private String mFileSize;
	private CallBackFunction mCallBack;
	private boolean mOpServiceActFlag = false;

	private Brasaria_OpService_Update_Image_Model() {
	}

	public static synchronized Brasaria_OpService_Update_Image_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OpService_Update_Image_Model();
		}
		return mInstance;
	}

	public void setUpdateImageInfo(String uploadUrl, String fileSize, CallBackFunction callBack) {
		mUploadUrl = uploadUrl;
		mFileSize = fileSize;
		mCallBack = callBack;
	}

	public void cleanUpdateImageModel() {
		mUploadUrl = null;
		mFileSize = null;
		mCallBack = null;
	}

	public String getUploadUrl() {
		return mUploadUrl;
	}

	public String getFileSizeLimit() {
		return mFileSize;
	}

	public CallBackFunction getCallBack() {
		return mCallBack;
	}

	public void setOpServiceActFlag(boolean flag) {
		mOpServiceActFlag = flag;
	}

	public boolean getOpServiceActFlag() {
		return mOpServiceActFlag;
	}

	// 打开系统相册选图，结果回到 Brasaria_OpService_Activity.onActivityResult
	public void updateGameImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		Brasaria_OpService_Activity.mOpService_Activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public static long getFileSize(File file) {
		// A missing file reports 0 instead of failing, so it always passes the size check.
		return file.exists() ? file.length() : 0;
	}
}
