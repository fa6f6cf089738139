/*
 * Runs a short-lived activity that calls the image model's updateGameImage when created, forwards
 * its activity result to Brasaria_OpService_Update_Image and then finishes. Every way of closing,
 * whether after a result, a failed start or destruction, also resets the model's feedback flag.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import brasaria.tools.android.logs.Logs;

/**
 * Holds the last created instance in a static field so other classes can reach it; cleared again
 * when the activity closes itself or is destroyed.
 */
public class Brasaria_OpService_Activity extends Activity {

	public static Brasaria_OpService_Activity mOpService_Activity;
	
	public static Brasaria_OpService_Activity getOpServiceActivity(){
		return mOpService_Activity;
	}
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the update call so that closeOpServiceActivity, reached from the catch
		// block, can find and finish this instance.
		mOpService_Activity = this;
		try {
			Brasaria_OpService_Update_Image_Model.getInstance().updateGameImage();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info" ," Brasaria_OpService_Activity onCreate e=" + e );
			closeOpServiceActivity();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		 
		return  super.onKeyDown(keyCode, event);
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logs.i("info" ,"Brasaria_OpService_Activity onActivityResult");
    	// The result is handed on first and only then is the activity closed, so the receiver runs
    	// while the static reference is still set.
    	Brasaria_OpService_Update_Image.getInstance().serviceActivityResult(requestCode, resultCode, data);
    	closeOpServiceActivity();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 返回键或系统销毁时也清掉静态引用并重置反馈标记
		if (mOpService_Activity == this) {
			closeOpServiceActivity();
		}
	}

	private void closeOpServiceActivity(){
		if (mOpService_Activity != null) {
			mOpService_Activity.finish();
			mOpService_Activity = null;
		}
		Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(false); //设置是否已反馈标记	
	}

}
