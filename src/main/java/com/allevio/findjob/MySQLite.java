/*
 * Wraps one SQLite table of question rows, each holding question details, a time stamp and four
 * 0/1 flags: favored, hated, collected and uploaded. Callers construct it, call open() before any
 * query and close() afterwards. open() creates the table on first use through DatabaseHelper. The
 * flag lookups, the guarded delete and the flag update all match rows by questionID. The two list
 * queries return cursors that the caller must close.
 */
package com.allevio.findjob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MySQLite {

	/**
	 * Column names are public so callers can read columns from the returned cursors by name.
	 */
	public static final String KEY_ROW_ID			= "rowID";
	public static final String KEY_TIME 			= "time";
	public static final String KEY_QUESTION_ID 		= "questionID";
	public static final String KEY_CORPORATION		= "corporation";
	public static final String KEY_POSITION			= "position";
	public static final String KEY_PROGRAM_LANGUAGE	= "programLanguage";
	public static final String KEY_QUESTION_TEXT	= "questionText";
	public static final String KEY_IMAGE_URL		= "imageURL";
	public static final String KEY_INTERVIEW_TIME_STRING = "interviewTimeString";
	public static final String KEY_IS_FAVORED		= "isFavored";
	public static final String KEY_IS_HATED			= "isHated";
	public static final String KEY_IS_COLLECTED		= "isCollected";
	public static final String KEY_IS_UPLOADED		= "isUploaded";

	private static final String TAG = "MySQLite";

	private static final String DATABASE_NAME = "database";
	private static final String DATABASE_TABLE = "collectQuestion";
	/**
	 * Raising this value makes onUpgrade drop and recreate the table, which discards every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every column except rowID is NOT NULL, so an insert with any null string fails and
	 * createQuestion returns -1. questionID has no UNIQUE constraint.
	 */
	private static final String DATABASE_CREATE =
			"create table collectQuestion (rowID integer primary key autoincrement, "
					+ "time text not null, " + "questionID text not null, " + "corporation text not null, "
					+ "position text not null, " + "programLanguage text not null, "
					+ "questionText text not null, imageURL text not null, "
					+ "interviewTimeString text not null, "
					+ "isFavored integer not null, isHated integer not null, "
					+ "isCollected integer not null, isUploaded integer not null);";

	private final Context mCtx;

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
			db.execSQL("DROP TABLE IF EXISTS collectQuestion");
			onCreate(db);
		}
	}

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public MySQLite(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Must run before any other method, since every query goes through mDb. getWritableDatabase
	 * creates the file and runs onCreate the first time.
	 */
	public MySQLite open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}


	/**
	 * Insert a new question stamped with the current time, return the row ID of the newly
	 * inserted row, or -1 if an error occurred
	 */
	public long createQuestion(final String questionID, String corporation, String position, String programLanguage,
			String questionText, String imageURL, String interviewTimeString, 
			int isFavored, int isHated, int isCollected, int isUploaded) {
		ContentValues initialValues = new ContentValues();

		/* get system time */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This zero-padded, 24-hour format makes the stored strings sort in time order when
		// compared as text.
		String time = sdf.format(new Date());

		initialValues.put(KEY_TIME, time);
		initialValues.put(KEY_QUESTION_ID, questionID);
		initialValues.put(KEY_CORPORATION, corporation);
		initialValues.put(KEY_POSITION, position);
		initialValues.put(KEY_PROGRAM_LANGUAGE, programLanguage);
		initialValues.put(KEY_QUESTION_TEXT, questionText);
		initialValues.put(KEY_IMAGE_URL, imageURL);
		initialValues.put(KEY_INTERVIEW_TIME_STRING, interviewTimeString);
		initialValues.put(KEY_IS_FAVORED, isFavored);
		initialValues.put(KEY_IS_HATED, isHated);
		initialValues.put(KEY_IS_COLLECTED, isCollected);
		initialValues.put(KEY_IS_UPLOADED, isUploaded);

		// Nothing here checks for an existing questionID, so a second call with the same ID adds a
		// second row.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Returns the four flag columns of every row with this questionID; callers close the cursor.
	 */
	private Cursor getQuestionStatus(String questionID){

		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] {
				KEY_IS_FAVORED, KEY_IS_HATED, KEY_IS_COLLECTED, KEY_IS_UPLOADED
		}, KEY_QUESTION_ID + "=?", new String[] { String.valueOf(questionID) }, null, null, null, null);

		return mCursor;
	}

	public boolean isInDB(String questionID){
		Cursor mCursor = getQuestionStatus(questionID);
		boolean inDB = mCursor.getCount() != 0;
		mCursor.close();
		return inDB;
	}

	public boolean isClicked(String questionID, String key){
		boolean status = false;
		Cursor mCursor = getQuestionStatus(questionID);

		if(mCursor.getCount() != 0){
			mCursor.moveToFirst();
			// key must name one of the four flag columns. Only a stored 1 counts as true, so a
			// missing row or a 0 both give false.
			int flag = mCursor.getInt(mCursor.getColumnIndex(key));
			if(flag == 1)
				status = true;
		}
		mCursor.close();

		return status;
	}

	/**
	 * 根据questionID和操作(isFavored, isHated, isCollected, isUploaded)更新对应的状态
	 * 本接口用于数据库创建之后，对符合条件的内容进行更新
	 */
	public boolean updateQuestion(String questionID, String key, int value){

		ContentValues args = new ContentValues();

		// For a key outside the four flags no flag is written, and only the time stamp changes.
		// Every row with the questionID is updated, and the result is true when at least one
		// matched.
		if(key.equals(KEY_IS_COLLECTED))
			args.put(KEY_IS_COLLECTED, value);
		else if(key.equals(KEY_IS_FAVORED))
			args.put(KEY_IS_FAVORED, value);
		else if(key.equals(KEY_IS_HATED))
			args.put(KEY_IS_HATED, value);
		else if(key.equals(KEY_IS_UPLOADED))
			args.put(KEY_IS_UPLOADED, value);

		/* get system time, zero-padded as createQuestion writes it */
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		
		args.put(KEY_TIME, time);

		return mDb.update(DATABASE_TABLE, args, KEY_QUESTION_ID + "=?", new String[] { String.valueOf(questionID) }) > 0;
	}

	/**
	 * 删除数据库中questionID对应的问题
	 * 删除之前判定该问题的所有操作都为0, 否则不删除并返回true
	 */
	public boolean deleteQuestionIfPossible(String questionID){
		Cursor mCursor = getQuestionStatus(questionID);
		mCursor.moveToFirst();
		
		int isCollected 	= mCursor.getInt(mCursor.getColumnIndex(MySQLite.KEY_IS_COLLECTED));
		int isFavored 		= mCursor.getInt(mCursor.getColumnIndex(MySQLite.KEY_IS_FAVORED));
		int isHated 		= mCursor.getInt(mCursor.getColumnIndex(MySQLite.KEY_IS_HATED));
		int isUploaded 		= mCursor.getInt(mCursor.getColumnIndex(MySQLite.KEY_IS_UPLOADED));
		mCursor.close();
		
		// The flags of the first matching row decide. For example, flags 0,0,0,1 (uploaded) return
		// true and keep the row; only all zeros reach the delete.
		if(isCollected != 0
				|| isFavored != 0
				|| isHated != 0
				|| isUploaded != 0)
			return true;
		
		return mDb.delete(DATABASE_TABLE, KEY_QUESTION_ID + "=?", new String[] { String.valueOf(questionID) }) > 0;
	}
	
	/**
	 * 删除数据库中questionID对应的问题
	 * 删除之前无合法性检查
	 */
	public boolean deleteQuestion(String questionID){
		// Removes every row with this questionID whatever its flags, and returns true if any was
		// removed.
		return mDb.delete(DATABASE_TABLE, KEY_QUESTION_ID + "=?", new String[] { String.valueOf(questionID) }) > 0;
	}
	
	/**
	 * Return a Cursor over all questions in the database that are collected by the user.
	 * 
	 * @return Cursor over the collected questions
	 */
	public Cursor getCollectedQuestions(){

		// Only a stored value of exactly 1 matches; rows with other nonzero values are left out.
		Cursor mCursor =
				mDb.query(DATABASE_TABLE, null, "isCollected=1", null, null, null, null, null);

		return mCursor;
	}


	/**
	 * Return a Cursor over all questions in the database that are uploaded by the user.
	 * 
	 * @return Cursor over the uploaded questions
	 */
	public Cursor getUploadedQuestions(){

		Cursor mCursor = mDb.query(DATABASE_TABLE, null, "isUploaded=1", null, null, null, null, null);

		return mCursor;
	}
}
