/*
 * Sends the friend and ranking requests in the background to the URL from getUser_url and reports
 * each answer through a Listener. Callers first call getInstance, which stores the context and
 * refreshes userUrl. Each request method then keeps the given listener in the shared mListener
 * field, builds a JSON body with an interfaceId code and its fields, and starts a FriendsTask. The
 * task captures mListener when it is created and encrypts the body before the HTTP exchange in
 * doInBackground. It then decrypts and parses the reply in onPostExecute, which AsyncTask runs on
 * the main thread, and calls ishave or isnothave.
 */
package brasaria.android.friends;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Friends_Util {

	/**
	 * One instance for the process; every caller gets this same object, so mListener is shared
	 * among them.
	 */
	private static final Brasaria_Friends_Util INSTANCE = new Brasaria_Friends_Util();
	/**
	 * Replaced on each getInstance call and read by FriendsTask when it builds the HTTP client, so
	 * the latest caller's context is the one used.
	 */
	private static Context mContext;
	/**
	 * Holds the last non-null listener. A FriendsTask copies it at construction, which the
	 * synchronized request methods do right after updating it.
	 */
	private Listener mListener;

	/**
	 * Read again from Brasaria_Entry_Model on every getInstance call, so a URL set after startup
	 * is picked up.
	 */
	private static String userUrl;

	private Brasaria_Friends_Util() {

	}

	/***
	 * 获得工具类实体对象
	 */
	public static Brasaria_Friends_Util getInstance(Context context) {
		mContext = context;
		userUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		return INSTANCE;
	}

	/**
	 * 好友榜列表 Listener String 返回信息 json
	 */
	public synchronized void getFriendsRankListData(Listener listener,
			String userId) {
		// A null listener leaves the previously stored one in place, so the new request reports to
		// that earlier listener.
		if (listener != null) {
			mListener = listener;
		}
		// With no URL, the method returns without starting a task and without calling any
		// listener.
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3007");
			jStr.put("palmId", userId);

			// params[0] is the URL and params[1] the plain JSON body; the task object created here
			// captures mListener.
			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			// Reached only if building the JSON fails; the failure is reported at once, before any
			// network work.
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 获取ALL榜列表 Listener String 返回信息 json
	 * */
	public synchronized void getALLRankListData(Listener listener,
			String userId, String rankListId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3008");
			jStr.put("palmId", userId);
			jStr.put("rankListId", rankListId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 查看好友信息 Listener String 返回信息 json
	 * */
	public synchronized void getFriendData(Listener listener, String palmId,
			String searchPalmId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3001");
			jStr.put("palmId", palmId);
			jStr.put("searchPalmId", searchPalmId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 添加好友 Listener String 返回信息 json
	 * */
	public synchronized void getaddFriend(Listener listener, String palmId,
			String friendPalmId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3003");
			jStr.put("palmId", palmId);
			jStr.put("friendPalmId", friendPalmId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 获取添加好友消息 Listener String 返回信息 json
	 * */
	public synchronized void getAddFriendinfo(Listener listener, String palmId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3004");
			jStr.put("palmId", palmId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 好友添加回复 Listener String 返回信息 json
	 * */
	public synchronized void getReplyAddFriend(Listener listener,
			String palmId, String messageId, boolean result) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3005");
			jStr.put("palmId", palmId);
			jStr.put("messageId", messageId);
			// The boolean becomes a string, e.g. flag true sends result "1" and flag false sends
			// result "0".
			if (result) {
				jStr.put("result", "1");
			} else {
				jStr.put("result", "0");
			}

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 获取好友添加结果 Listener String 返回信息 json
	 * */
	public synchronized void getReplyResult(Listener listener, String palmId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3006");
			jStr.put("palmId", palmId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 推荐好友 Listener String 返回信息 json
	 * */
	public synchronized void friendRecommended(Listener listener, String palmId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3009");
			jStr.put("palmId", palmId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 上传分数 Listener String 返回信息 json
	 * */
	public synchronized void uploadscore(Listener listener, String palmId,
			String score, String categoryId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			jStr.put("interfaceId", "3002");
			jStr.put("palmId", palmId);
			jStr.put("score", score);
			jStr.put("categoryId", categoryId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * 更新昵称 Listener String 返回信息 json
	 * */
	public synchronized void updateNickName(Listener listener, String tokenId,
			String nickName) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			// This request carries the token and the new nickname instead of a palmId.
			jStr.put("interfaceId", "0037");
			jStr.put("tokenId", tokenId);
			jStr.put("nickName", nickName);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	
	/**
	 * 您获得的奖项列表 Listener String 返回信息 json
	 * */
	public synchronized void gethuojiang(Listener listener, String rankListId) {
		if (listener != null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + userUrl);
		try {
			JSONObject jStr = new JSONObject();
			// Only rankListId is sent; no user id is included.
			jStr.put("interfaceId", "3010");
			jStr.put("rankListId", rankListId);

			new FriendsTask().execute(userUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * Each request gets its own task, so its listener field stays fixed even when later requests
	 * replace mListener.
	 */
	private class FriendsTask extends AsyncTask<String, Void, String> {
		// 每个请求回给发起它时的监听器
		private final Listener listener = mListener;

		@Override
		protected String doInBackground(String... params) {
			try {

				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				// params[1] is encrypted with Brasaria_Statics.SecretKey before sending; the same
				// key decrypts the reply in onPostExecute.
				String jsonStr = DK_CreateSecret.EncryptByDESFromStringKey(
						params[1], Brasaria_Statics.SecretKey);
				// The encrypted body and SecretDK travel as the query string jsonStr=...&dk=... to
				// the URL in params[0], with the shared header from Brasaria_Statics.
				return http.Get_HttpString(
						params[0],
						"jsonStr=" + jsonStr + "&dk="
								+ Brasaria_Statics.SecretDK, false, true,
						Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {
				// Any failure becomes an empty string, not null, so onPostExecute still tries to
				// decrypt and parse it; if that fails, its catch reports isnothave(null).
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// No listener was stored when the task was created, so the result is dropped.
			if (listener == null) {
				return;
			}
			try {
				Logs.i("info", "result=" + result);
				// Only a null result skips decryption; it is reported as isnothave(null).
				if (result != null) {
					String res = DK_CreateSecret.DecryptByDESFromStringKey(result,
							Brasaria_Statics.SecretKey);
					Logs.i("info", "res=" + res);
					// Parsing throws on text that is not a JSON object, and the catch below turns
					// that into isnothave(null).
					JSONObject jStr = new JSONObject(res);
					// success only when status is "0" and reset is "1000"
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")
							&& jStr.get("reset").equals("1000")) {
						// get throws when a key is missing, so a reply with status "0" but no
						// reset key ends in the catch with null. A numeric status 0 is parsed as
						// an Integer, fails equals("0"), and goes to isnothave with the parsed
						// object.
						listener.ishave(jStr);
					} else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {
						// Status "1" and every other parsed reply get the same isnothave call with
						// the parsed object.
						listener.isnothave(jStr);
					} else {
						listener.isnothave(jStr);
					}
				} else {
					listener.isnothave(null);
				}
			} catch (Exception e) {
				// Any exception here, including one thrown inside the listener's own ishave, ends
				// as isnothave(null).
				e.printStackTrace();
				listener.isnothave(null);
			}
		}
	}

	/**
	 * ishave is called only with the parsed reply that passed the status check; isnothave receives
	 * the parsed reply or null.
	 */
	public interface Listener {
		public void isnothave(JSONObject str);

		public void ishave(JSONObject str);
	}
}
