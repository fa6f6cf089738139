/*
 * Builds encrypted requests to a configured score server and hands each decoded reply to a
 * caller's callback. Both public methods read the "initGscUrl" setting and fill a JSON object from
 * the shared entry model and device info. They encrypt it with the native DES helper and start an
 * AsyncTask that posts "jsonStr=<ciphertext>" to that URL. Each task decrypts and parses the reply
 * on the main thread, then calls GetSuccess or GetFail on the callback it captured when created.
 * jifencaozuo also resets Brasaria_RankListCode.isScore on its failure paths and when the score
 * task finishes.
 */
package brasaria.android.ranklist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 排行榜积分上报与数据获取
 */
public class Brasaria_RankList_Util{
	private Context mContext;
	
	/**
	 * Latest callback passed to either public method; each task copies it when constructed, so a
	 * later call replacing it does not redirect a result already in flight.
	 */
	private Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack;//私有接口
	public Brasaria_RankList_Util(Context context){
		mContext = context;
	}
	
	/**
	 * 积分上報
	 */
	@SuppressWarnings("static-access")
	public void jifencaozuo(int score,String type,Brasaria_RankList_PrivateCallBack brasaria_privateCallBack) {
		if(brasaria_privateCallBack == null){
			Brasaria_RankListCode.isScore = false;
			return;
		}
		
		mBrasaria_PrivateCallBack = brasaria_privateCallBack;
		
		String gscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
		// Without a configured server URL nothing is sent, and GetFail(null) runs at once on the
		// caller's thread.
		if(TextUtils.isEmpty(gscUrl)){
			Logs.i("info", " initGscUrl is null !!!");
			Brasaria_RankListCode.isScore = false;
			brasaria_privateCallBack.GetFail(null);
			return;
		}
		Logs.i("info", " initGscUrl==" + gscUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "1003");
			jStr.put("tokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
			jStr.put("serviceId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			jStr.put("channelId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			jStr.put("localeId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			jStr.put("platformId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			jStr.put("deviceMac", Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			jStr.put("deviceUniqueId", "");
			jStr.put("type", type);
			jStr.put("score", String.valueOf(score));

			// 生成唯一标识
			UUID uuid = UUID.randomUUID();
			Logs.i("info", "uuid=" + uuid);
			// A fresh random UUID goes out as reqkey and is also the first input of reqsign, so
			// repeated submissions of the same score carry different keys and signatures.
			jStr.put("reqkey", uuid);
			//生成验证码  拼接请求验证加密
			String reqsign = brasaria_android_SdkJni.CreateToMD5ToScore(
					Brasaria_Statics.getNotNull(uuid.toString()),
					Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId),Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId),
					Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId),
					Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId),
					Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")),
					"",
					Brasaria_Statics.getNotNull(String.valueOf(score)),
					Brasaria_Statics.getNotNull(type),
					Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
			// reqsign is computed natively from the same values put in the JSON, in the order
			// uuid, serviceId, channelId, localeId, deviceGroupId, MAC, empty device id, score,
			// type, token. A value changed in the JSON must change there too.
			jStr.put("reqsign", reqsign);
			Logs.i("info", "reqsign" + reqsign);

			String data = brasaria_android_SdkJni.EncryptToDESFromKey(jStr.toString(),Brasaria_Statics.SecretKey);
			// execute returns immediately; the outcome reaches the callback later, in
			// ScoreTask.onPostExecute.
			new ScoreTask().execute(gscUrl,"jsonStr=" + data);
		} catch (JSONException e) {
			e.printStackTrace();
			Brasaria_RankListCode.isScore = false;
			mBrasaria_PrivateCallBack.GetFail(null);
		}
	}
	/**
	 * 获取数据
	 * @param brasaria_privateCallBack
	 */
	public void getData(Brasaria_RankList_PrivateCallBack brasaria_privateCallBack) {
		// Unlike jifencaozuo, a null callback here leaves isScore untouched.
		if(brasaria_privateCallBack == null){
			return;
		}
		
		mBrasaria_PrivateCallBack = brasaria_privateCallBack;
		
		String gscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
		if(TextUtils.isEmpty(gscUrl)){
			Logs.i("info", " initGscUrl is null !!!");
			brasaria_privateCallBack.GetFail(null);
			return;
		}
		
		Logs.i("info", " initGscUrl==" + gscUrl);
		try {
			JSONObject jStr = new JSONObject();
			// Same identity fields as the score request, with no reqkey or reqsign.
			jStr.put("interfaceId", "1000");
			jStr.put("tokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
			jStr.put("serviceId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			jStr.put("channelId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			jStr.put("localeId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			jStr.put("platformId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			jStr.put("deviceMac", Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			jStr.put("deviceUniqueId", "");
			String data = brasaria_android_SdkJni.EncryptToDESFromKey(jStr.toString(),Brasaria_Statics.SecretKey);
			
			new RankTask().execute(gscUrl,"jsonStr=" + data);
			
		} catch (JSONException e) {
			e.printStackTrace();
			brasaria_privateCallBack.GetFail(null);
		}
	}
	
	/**
	 * Sends the score request with the common headers from Brasaria_Statics.getHeader().
	 */
	private class ScoreTask extends AsyncTask<String, Void, String> {
		// 每个任务回给发起它时的回调
		private final Brasaria_RankList_PrivateCallBack mCallBack = mBrasaria_PrivateCallBack;
		@Override
		protected String doInBackground(String... param) {
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				return http.Get_HttpString(param[0], param[1], false,true, Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {

			}
			// A failed request yields "" rather than null, so onPostExecute still decrypts and
			// parses it; if that throws, the catch reports GetFail(null).
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset before any callback runs, whatever the outcome.
			Brasaria_RankListCode.isScore = false;
			try {
				Logs.i("info", "result=" + result);
				if(result != null){
					String res = brasaria_android_SdkJni.DecryptByDESFromKey(result);
					Logs.i("info", "res=" + res);
					JSONObject jStr = new JSONObject(res);
					
					// status must be the string "0". org.json get throws on a missing key, which
					// ends in GetFail(null) through the catch. A numeric 0 does not equal "0", so
					// the parsed reply goes to GetFail.
					if (jStr.get("status") != null&& jStr.get("status").equals("0")){
						mCallBack.GetSuccess(jStr);
					} else {
						Logs.i("info", "积分操作失败=" + jStr.toString());
						mCallBack.GetFail(jStr);
					}
				}else{
					mCallBack.GetFail(null);
				}
				
			} catch (Exception e) {
				mCallBack.GetFail(null);
			}
		}
	}
	
	/**
	 * Same flow as ScoreTask, but no extra headers are sent and success needs more from the reply.
	 */
	private class RankTask extends AsyncTask<String, Void, String> {
		// 每个任务回给发起它时的回调
		private final Brasaria_RankList_PrivateCallBack mCallBack = mBrasaria_PrivateCallBack;
		@Override
		protected String doInBackground(String... param) {
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				return http.Get_HttpString(param[0], param[1], false,true, null, 0);
			} catch (Exception e) {

			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Logs.i("info", "result=" + result);
				if(result != null){
					String res = brasaria_android_SdkJni.DecryptByDESFromKey(result);
					Logs.i("info", "res=" + res);
					JSONObject jStr = new JSONObject(res);
					
					// Success needs status "0" and actFlag "1". For example, status "0" with
					// actFlag "0" reaches the last branch, while status "0" without actFlag makes
					// get throw and ends in GetFail(null).
					if (jStr.get("status") != null&& jStr.get("status").equals("0")&&jStr.get("actFlag").equals("1")){
						mCallBack.GetSuccess(jStr);
					} else if (jStr.get("status") != null&& jStr.get("status").equals("1")){
						Logs.i("info", "RankTask  else =" + jStr.toString());
						mCallBack.GetFail(jStr);
					}else {
						Logs.i("info", "RankTask else =" + jStr.toString());
						mCallBack.GetFail(jStr);
					}
				}else{
					mCallBack.GetFail(null);		
				}
			} catch (Exception e) {
				e.printStackTrace();
				mCallBack.GetFail(null);
			}
		}
	}
}
