/*
 * Keeps one SQLite table that caches dictionary content per kind, mode and query, along with a
 * flag in u_date. Callers must call open or openForRead first, since every query uses the mDb set
 * there, and then close. insertWord stores a result with its registration time and flag "N".
 * selectWord reads content back, and updateWord sets the flag to "Y". The note-style methods reuse
 * the query and content columns and address rows by rowid.
 */
package ks.app.smartDic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SmartDatabase {

	// The note methods keep a word's title and body in the query and content columns, and find
	// the row by SQLite's own rowid, since the table has no columns of their own for them.
	public static final String KEY_TITLE = "query";
	public static final String KEY_BODY = "content";
	public static final String KEY_ROWID = "rowid";
	public static final String KEY_SORT = "sort";
	public static final String KEY_MODE = "mode";
	/**
	 * Same column names as KEY_TITLE and KEY_BODY, so createWord and insertWord write the same two
	 * columns.
	 */
	public static final String KEY_QUERY = "query";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_CNT = "cnt";
	/**
	 * Both keys name u_date, which insertWord sets to "N" and updateWord to "Y".
	 */
	public static final String KEY_IS_SCRAP = "u_date";
	public static final String KEY_REG_DATE = "reg_date";
	public static final String KEY_U_DATE = "u_date";

	private static final String DATABASE_NAME = "smartDic";
	private static final String DATABASE_TABLE = "smartDic";
	/**
	 * Changing this number makes onUpgrade drop and recreate the table, losing every stored row.
	 */
	private static final int DATABASE_VERSION = 4;
	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_CREATE =
		"create table smartDic (seq int auto_increment, sort varchar(12), mode int, " +
		"query varchar(20), content text, cnt int, is_scrape char(1), " +
		"reg_date datetime, u_date date_time null);";
	private final Context context;

	/**
	 * onCreate runs only when the database file does not yet exist; onUpgrade runs on a version
	 * change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			ksLog.d("Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Dropped whatever the old and new versions are.
			db.execSQL("DROP TABLE IF EXISTS smartDic");
			onCreate(db);
		}
	}

	public SmartDatabase(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Each call builds a new helper, replacing the previous one. Returns this, so callers can
	 * chain new SmartDatabase(ctx).open().
	 */
	public SmartDatabase open() throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public SmartDatabase openForRead() throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Requires a prior open or openForRead, since mDbHelper is null until then.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Writes only query and content; other columns stay null. Returns the new rowid, or -1 if the
	 * insert fails.
	 */
	public long createWord(String title, String body) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_BODY, body);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public long insertWord(String sort, int mode, String query, String content) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SORT, sort);
		initialValues.put(KEY_MODE, mode);
		initialValues.put(KEY_QUERY, query);
		initialValues.put(KEY_CONTENT, content);
		// Local-time text in getDateTime's yyyy/MM/dd HH:mm:ss pattern.
		initialValues.put(KEY_REG_DATE, getDateTime());
		initialValues.put(KEY_U_DATE, "N");

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Flags every row matching both query and sort, whatever its mode. Returns the same fixed
	 * message whether or not any row matched.
	 */
	public String updateWord(String query, String sort) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_U_DATE, "Y");

		// String.valueOf turns a null argument into the text "null", which is then matched
		// literally.
		String[] ss = { String.valueOf(query), String.valueOf(sort) };
		mDb.update(DATABASE_TABLE, initialValues, "query = ? AND sort = ? ", ss);

		return "단어 스크랩 완료";
	}

	public boolean deleteNote(long rowId) {
		Log.i("Delete called", "value__" + rowId);
		// rowId is a long, so concatenating it gives a plain number. Returns true when at least
		// one row was removed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor fetchAllNotes() {
		// Only content and cnt, for every row, in no set order.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_CONTENT, KEY_CNT }, null, null, null, null, null);
				
	}

	public Cursor fetchNote(long rowId) throws SQLException {

		// Distinct query by rowid; moveToFirst positions on the row, or returns false on an empty
		// cursor.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE,
				KEY_BODY }, KEY_ROWID + "=" + rowId, null, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor selectWord(String sort, int mode, String query) {

		// mode is an int concatenated into the clause, while sort and query are bound as
		// arguments. The cursor comes back already on its first row, if any.
		String where = "sort = ? and mode = " + mode +" and query = ?";
		ksLog.d("where", where);
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] {KEY_CONTENT, KEY_CNT}, where,
				new String[] { String.valueOf(sort), String.valueOf(query) }, null, null, null, null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	public boolean updateNote(long rowId, String title, String body) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_BODY, body);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	private String getDateTime() {
		// A new formatter per call, using the device's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
