/*
 * Holds one push message. praseToBaseInfo fills it from a server JSON object, compactValue turns
 * five of its fields into ContentValues for the PushServer table, and build reads the same five
 * columns back from a Cursor row. The notification fields (command, ticker, sound, priority and
 * the rest) come only from JSON and never reach the database. An object rebuilt from a row
 * therefore has them at their defaults: null strings, false and 0. The names in Columns tie these
 * methods to the table schema that Brasaria_PushServer_SQLite creates.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class Brasaria_PushServer_Data {

	/**
	 * Name of the table that Brasaria_PushServer_SQLite creates, and drops again on upgrade.
	 */
	public static final String TABLE_NAME = "PushServer";
	public static final String DEFAULT_SORT_ORDER = "sort asc";

	/**
	 * Message id; the notice code checks it for duplicates, and the table stores it as its unique,
	 * not-null key.
	 */
	private String pushMsgId;
	private String title;
	private String content;
	private String viewStartTime;
	private String viewEndTime;
	
	/**
	 * Taken from "command", or "1" when that key is absent; shownotify passes it in the broadcast
	 * Bundle together with commandContent.
	 */
	private String command;
	private String commandContent;
	private String subText;
	private String ticker;
	private boolean autocancel;
	private boolean onlyalertonce;
	/**
	 * These ints stay 0 when the matching JSON key is absent; shownotify uses fixed priority,
	 * sound and vibration values and does not read them.
	 */
	private int vibrate;
	private int visibility;
	private int sound;
	private int lights;
	private int priority;
	

	public Brasaria_PushServer_Data() {
	}

	
	public String getPushMsgId() {
		return pushMsgId;
	};

	public void setPushMsgId(String pushMsgId) {
		this.pushMsgId = pushMsgId;
	};

	public String getTitle() {
		return title;
	};

	public void setTitle(String title) {
		this.title = title;
	};

	public String getContent() {
		return content;
	};

	public void setContent(String content) {
		this.content = content;
	};

	public String getViewStartTime() {
		return viewStartTime;
	};

	public void setViewStartTime(String time) {
		viewStartTime = time;
	};

	public String getViewEndTime() {
		return viewEndTime;
	};

	public void setViewEndTime(String time) {
		viewEndTime = time;
	};

	public String getCommand() {
		return command;
	};

	public void setCommand(String command) {
		this.command = command;
	};

	public String getCommandContent() {
		return commandContent;
	};

	public void setCommandContent(String commandContent) {
		this.commandContent = commandContent;
	};

	public String getSubText() {
		return subText;
	};

	public void setSubText(String subText) {
		this.subText = subText;
	};
	
	public int getSound() {
		return sound;
	};

	public void setSound(int sound) {
		this.sound = sound;
	};

	public int getLights() {
		return lights;
	};

	public void setLights(int lights) {
		this.lights = lights;
	};

	public int getVibrate() {
		return vibrate;
	};

	public void setVibrate( int vibrate) {
		this.vibrate = vibrate;
	};
	
	public int getPriority() {
		return priority;
	};

	public void setPriority(int priority) {
		this.priority = priority;
	};

	
	public String getTicker() {
		return ticker;
	};

	public void setTicker(String ticker) {
		this.ticker = ticker;
	};

	public boolean getAutocancel() {
		return autocancel;
	};

	public void setAutocancel(boolean autocancel) {
		this.autocancel = autocancel;
	};

	public boolean getOnlyalertonce() {
		return onlyalertonce;
	};

	public void setOnlyalertonce(boolean onlyalertonce) {
		this.onlyalertonce = onlyalertonce;
	};
	
	/**
	 * Fills this object from one server message. "content" is required: if it is missing,
	 * getString throws and the catch stops parsing. A missing "title" is left empty. Fields already
	 * set stay set, and later keys are skipped. An int or boolean key whose value does not parse throws
	 * NumberFormatException, which this catch does not handle.
	 */
	public void praseToBaseInfo(JSONObject response){
		try {
			// When both "id" and "pushId" are present, the second check overwrites the first, so
			// {"id":"7","pushId":"9"} gives pushMsgId "9".
			if (response.has("id")) {
				setPushMsgId(response.getString("id"));
			}
			if (response.has("pushId")) {
				setPushMsgId(response.getString("pushId"));
			}
			// An empty title is later replaced with the app name by shownotify.
			setTitle(response.optString("title"));
			setContent(response.getString("content"));
			if (response.has("viewStartTime")) {
				setViewStartTime(response.getString("viewStartTime"));
			}
			if (response.has("viewEndTime")) {
				setViewEndTime(response.getString("viewEndTime"));
			}
			
			if (response.has("command")) {
				setCommand(response.getString("command"));
			}else{
				setCommand("1");
			}
			if (response.has("commandContent")) {
				setCommandContent(response.getString("commandContent"));
			}
			if (response.has("subtext")) {
				setSubText(response.getString("subtext"));
			}
			
			if (response.has("ticker")) {
				setTicker(response.getString("ticker"));
			}

			// Boolean.parseBoolean never throws: only "true" in any letter case gives true, so "1"
			// or "yes" give false.
			if (response.has("autocancel")) {
				setAutocancel(Boolean.parseBoolean(response.getString("autocancel")));
			}

			if (response.has("onlyalertonce")) {
				setOnlyalertonce(Boolean.parseBoolean(response.getString("onlyalertonce")));
			}

			if (response.has("visibility")) {
				// getString turns a JSON number into text, so both 2 and "2" parse to 2 here.
				visibility = Integer.parseInt(response.getString("visibility"));
			}

			if (response.has("vibrate")) {
				setVibrate(Integer.parseInt(response.getString("vibrate")));
			}

			if (response.has("sound")) {
				setSound( Integer.parseInt(response.getString("sound")));
			}
			if (response.has("lights")) {
				setLights(Integer.parseInt(response.getString("lights")));
			}
			if (response.has("priority")) {
				setPriority(Integer.parseInt(response.getString("priority")));
			}
			
		} catch (JSONException e) {
			// The object keeps every field set before the failing key, and the caller gets no sign
			// that parsing stopped.
			e.printStackTrace();
		}
	}
	
	/**
	 * BaseColumns adds _ID. These names must match the columns created in
	 * Brasaria_PushServer_SQLite.onCreate.
	 */
	public class Columns implements BaseColumns {
		private Columns() {
		}

		public static final String PUSHMSGID = "pushMsgId";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String VIEWSTARTTIME = "viewStartTime";
		public static final String VIEWENDTIME = "viewEndTime";

	}

	/**
	 * The caller must have moved the cursor onto a row; columns are looked up by name on each
	 * call, so their order in the query does not matter.
	 */
	public static Brasaria_PushServer_Data build(Cursor cursor) {
		int idxpushMsgId = cursor.getColumnIndex(Columns.PUSHMSGID);
		int idxtitle = cursor.getColumnIndex(Columns.TITLE);
		int idxcontent = cursor.getColumnIndex(Columns.CONTENT);
		int idxviewstarttime = cursor.getColumnIndex(Columns.VIEWSTARTTIME);
		int idxviewendtime = cursor.getColumnIndex(Columns.VIEWENDTIME);

		Brasaria_PushServer_Data PushData = new Brasaria_PushServer_Data();
		PushData.setPushMsgId(cursor.getString(idxpushMsgId));
		PushData.setTitle(cursor.getString(idxtitle));
		PushData.setContent(cursor.getString(idxcontent));
		PushData.setViewStartTime(cursor.getString(idxviewstarttime));
		PushData.setViewEndTime(cursor.getString(idxviewendtime));
		return PushData;
	}

	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(Brasaria_PushServer_Data data) {
		ContentValues values = new ContentValues();
		values.put(Columns.PUSHMSGID, data.getPushMsgId());
		values.put(Columns.TITLE, data.getTitle());
		values.put(Columns.CONTENT, data.getContent());
		values.put(Columns.VIEWSTARTTIME, data.getViewStartTime());
		values.put(Columns.VIEWENDTIME, data.getViewEndTime());
		return values;
	}
}
