/*
 * Exposes the friend, ranking, score and nickname operations through one shared instance, turning
 * each call into a request on Brasaria_Friends_Util and relaying the answer as a string to a
 * BrasariaFriendsListener. getInstance must run before the operations, because it refreshes the
 * static palmId from the current user's JSON, and most requests send that palmId. Each operation
 * checks its arguments and builds a Brasaria_Friends_Util.Listener adapter that it passes along
 * with the request data. The adapter maps ishave to Brasaria_FriendsSuc, usually with one field
 * pulled out of the response, and maps isnothave to Brasaria_FriendsFal with the response text or
 * null.
 */
package brasaria.android.friends;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Friends {

	/**
	 * Created eagerly once; the private constructor leaves getInstance as the only way to reach
	 * it.
	 */
	private static Brasaria_Friends mBrasaria_Friends = new Brasaria_Friends();

	/**
	 * Static, so every caller shares one value. It keeps its last value until getInstance
	 * overwrites it, and it is passed as the user id to nine of the requests below.
	 */
	private static String palmId;

	private Brasaria_Friends() {
	}

	public static Brasaria_Friends getInstance() {
		try {
			// When the user JSON is absent, palmId is left untouched rather than cleared, so an
			// earlier value stays in use.
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson() != null) {
				palmId = Brasaria_Entry_Model.getInstance().userInfo
						.getUserReturnJson().getString("palmId");
			}
			Logs.i("info", "palmId=" + palmId);
		} catch (JSONException e) {
			// getString throws when the JSON has no palmId key. The exception is only printed,
			// palmId keeps its previous value, and the instance is still returned.
			e.printStackTrace();
		}
		
		return mBrasaria_Friends;
	}

	/**
	 * 查看好友信息 Listener String 返回信息 json
	 * */
	public void Brasaria_FriendLookUp(Context mContext,
			final BrasariaFriendsListener friendsListener, String searchPalmId) {
		// Each operation begins with these guards: a null context or listener makes it return
		// after a log line, so the caller receives no callback at all.
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		// TextUtils.isEmpty rejects both null and "" here, again without any callback.
		if (TextUtils.isEmpty(searchPalmId)) {
			Logs.i("info", "friendsListener is searchPalmId!");
			return;
		}

		// getInstance(mContext) refreshes the Util's context and URL before the request is built;
		// the current palmId and the searched id become the request fields.
		Brasaria_Friends_Util.getInstance(mContext).getFriendData(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						// Failure is reported with the server's whole JSON text when there is one,
						// and with null when the Util had nothing to parse.
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {
						try {
							// Only the users value is handed on, so a response that also carries
							// status and reset fields yields just the users value as text.
							if (str != null) {
								friendsListener.Brasaria_FriendsSuc(str
										.getString("users"));
							} else {
								friendsListener.Brasaria_FriendsSuc(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId, searchPalmId);
	}

	/**
	 * 添加好友 Listener String 登录后成功返回信息 json
	 */
	public void Brasaria_FriendsAdd(Context mContext,
			final BrasariaFriendsListener friendsListener, String friendPalmId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		// The target id must be non-empty, unlike the ids of the reply, score and rank calls,
		// which are passed on unchecked.
		if (TextUtils.isEmpty(friendPalmId)) {
			Logs.i("info", "friendsListener is friendPalmId!");
			return;
		}

		Brasaria_Friends_Util.getInstance(mContext).getaddFriend(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {
						try {
							// Success carries the entire response JSON as text, status fields
							// included, since no single field is extracted.
							friendsListener.Brasaria_FriendsSuc(str.toString());
						} catch (Exception e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}

					}
				}, palmId, friendPalmId);

	}

	/**
	 * 获取添加好友消息信息 Listener String 返回信息 json
	 * */
	public void Brasaria_FriendsAddInfo(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		// Only palmId is sent, and it is whatever getInstance last stored, so calling this without
		// getInstance first sends the older value.
		Brasaria_Friends_Util.getInstance(mContext).getAddFriendinfo(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {
						try {
							// The messages value is passed on; if it is missing, the catch turns
							// the success into a failure with null.
							friendsListener.Brasaria_FriendsSuc(str
									.getString("messages"));
						} catch (JSONException e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId);

	}

	/**
	 * 好友添加回复 Listener String 返回信息 json
	 * */
	public void Brasaria_ReplyAddFriends(Context mContext,
			final BrasariaFriendsListener friendsListener, String messageId,
			boolean flag) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		// flag is forwarded as a boolean; the Util encodes true as "1" and false as "0" in the
		// request.
		Brasaria_Friends_Util.getInstance(mContext).getReplyAddFriend(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {
						try {
							friendsListener.Brasaria_FriendsSuc(str.toString());
						} catch (Exception e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId, messageId, flag);

	}

	/**
	 * 获取好友添加结果 Listener String 返回信息 json
	 * */
	public void Brasaria_FriendsAddResult(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		Brasaria_Friends_Util.getInstance(mContext).getReplyResult(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {
						try {
							// Only callResults reaches the caller; this catch takes any Exception,
							// not just JSONException.
							friendsListener.Brasaria_FriendsSuc(str
									.getString("callResults"));
						} catch (Exception e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId);

	}

	/**
	 * 推荐好友 Listener String 返回推荐好友信息 json
	 * */
	public void Brasaria_FriendsRecommended(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		Brasaria_Friends_Util.getInstance(mContext).friendRecommended(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {
						try {
							// Recommendations are read from the users key, the same key that
							// lookup and the all-ranking read.
							friendsListener.Brasaria_FriendsSuc(str
									.getString("users"));
						} catch (Exception e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId);

	}

	/**
	 * 上传分数 Listener String 返回信息 json
	 * */
	public void Brasaria_FriendsUploadScore(Context mContext,
			final BrasariaFriendsListener friendsListener, String score,
			String categoryId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		// score and categoryId go out exactly as given, with no emptiness check, and the success
		// text is the full response.
		Brasaria_Friends_Util.getInstance(mContext).uploadscore(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {
						try {
							friendsListener.Brasaria_FriendsSuc(str.toString());
						} catch (Exception e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId, score, categoryId);

	}

	/**
	 * ALL榜列表 Listener String 返回 好友榜信息 json
	 */
	public void Brasaria_FriendsALLRankList(Context mContext,
			final BrasariaFriendsListener friendsListener, String rankListId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		Brasaria_Friends_Util.getInstance(mContext).getALLRankListData(
				new Brasaria_Friends_Util.Listener() {

					@Override
					public void ishave(JSONObject str) {
						try {
							// The all-ranking result is the users field; a missing key ends in the
							// catch as failure with null.
							String rankList = str.getString("users");
							friendsListener.Brasaria_FriendsSuc(rankList);
						} catch (JSONException e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}

					}

					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId, rankListId);

	}

	/**
	 * 好友榜列表 Listener String 返回 好友榜信息 json
	 */
	public void Brasaria_FriendsRankList(Context mContext,
			final BrasariaFriendsListener friendsListener) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		Brasaria_Friends_Util.getInstance(mContext).getFriendsRankListData(
				new Brasaria_Friends_Util.Listener() {

					@Override
					public void ishave(JSONObject str) {
						try {
							// The friend ranking reads the friends key instead of users; a missing
							// key makes the caller see failure with null.
							String rankList = str.getString("friends");
							friendsListener.Brasaria_FriendsSuc(rankList);
						} catch (JSONException e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}

					}

					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, palmId);

	}

	/**
	 * 更新昵称 Listener String 返回信息 json
	 * */
	public void Brasaria_FriendsUpdateNickName(Context mContext,
			final BrasariaFriendsListener friendsListener, String nickName) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		// Unlike the other calls, this one identifies the user by the token from
		// Brasaria_Entry_Model rather than by palmId, so it does not depend on getInstance's
		// refresh.
		Brasaria_Friends_Util.getInstance(mContext).updateNickName(
				new Brasaria_Friends_Util.Listener() {
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}

					@Override
					public void ishave(JSONObject str) {

						// No field is extracted and nothing here can throw, so there is no try
						// block; a null response is relayed as success with null.
						if (str != null) {
							friendsListener.Brasaria_FriendsSuc(str.toString());
						} else {
							friendsListener.Brasaria_FriendsSuc(null);
						}
					}
				},
				Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),
				nickName);
	}

	/**
	 * 您获得的奖项列表 Listener String 返回 好友榜信息 json
	 */
	public void Brasaria_FriendsWinningList(Context mContext,
			final BrasariaFriendsListener friendsListener, String rankListId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}

		// Only rankListId is sent, so this call does not use palmId at all.
		Brasaria_Friends_Util.getInstance(mContext).gethuojiang(
				new Brasaria_Friends_Util.Listener() {

					@Override
					public void ishave(JSONObject str) {
						try {
							// The award list is read from the users key, like the rankings.
							String rankList = str.getString("users");
							friendsListener.Brasaria_FriendsSuc(rankList);
						} catch (JSONException e) {
							e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}

					}

					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
				}, rankListId);

	}

	/**
	 * Callers implement this. The Suc text is either one extracted field or the whole response
	 * JSON, and the Fal text is the response JSON or null.
	 */
	public interface BrasariaFriendsListener {
		public void Brasaria_FriendsSuc(String Message);

		public void Brasaria_FriendsFal(String Message);
	}
}
