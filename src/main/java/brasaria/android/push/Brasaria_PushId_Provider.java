/*
 * Exposes the push record store to other components as a content provider. insert adds a row and
 * notifies observers of the base URI, query either returns or closes the shared read cursor, and
 * delete removes rows by the ids in selectionArgs. State lives in static fields, so every instance
 * in the process shares one helper and one URI.
 */
package brasaria.android.push;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class Brasaria_PushId_Provider extends ContentProvider {
	//AUTHORITY + BASE_URI
	private static String AUTHORITY 	= null;
	private static Uri BASE_URI 		= null;
	
	private static Context mContext = null;
	private static Brasaria_PushId_SQLite mPushId_SQLite = null;
	
	@Override
	public boolean onCreate() {
		mContext = getContext();
		initUri(mContext);
		if(mPushId_SQLite == null)
			mPushId_SQLite = new Brasaria_PushId_SQLite();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if(values == null)
			return null;
		try{
			String pushId = values.getAsString("PushId");
			// getAsLong returns null when PushTime is missing, and unboxing that null throws, so
			// the catch below makes insert return null.
			long pushTime = values.getAsLong("PushTime");
			String pushData = values.getAsString("PushData");
			long id = mPushId_SQLite.addPushIdInfo(mContext, pushId, pushTime, pushData);
			// A non-positive id counts as failure, so observers are notified only when a row was
			// stored.
			if(id <= 0)
				return null;
			else {
				notifyDataChanged();
				return ContentUris.withAppendedId(uri, id); 
			}
		}catch(Exception e){
			Log.i("info", "insert e=" + e);
		}
		return null;
	}

	/**
	 * id 为 0 时查询全部数据，为 1 时关闭查询用的数据库
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		long id = ContentUris.parseId(uri);
		if(id == 0)
			return mPushId_SQLite.queryAll(getContext());
		else if(id == 1){
			mPushId_SQLite.closeQueryDb();
		}	
		// Any id other than 0 or 1 returns null without touching the database.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		mPushId_SQLite.deletePushIdInfoMore(getContext(), selectionArgs);
		// Returns 0 however many rows were removed.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	private void initUri(Context context) {
		if (AUTHORITY == null)
			AUTHORITY = context.getPackageName() + "."
					+ "AUTH_PUSHID";
		if (BASE_URI == null)
			BASE_URI = Uri.parse("content://" + AUTHORITY + "/"
					+ "brasaria_push_id");
	}
	
	
	private void notifyDataChanged() {
		// Errors are swallowed here so that a failed notification cannot turn a stored insert into
		// a null result.
		try {
			Context context = getContext();
			ContentResolver resolver = context.getContentResolver();
			resolver.notifyChange(BASE_URI, null);
		} catch (Exception e) {
		}
	}
	
}
