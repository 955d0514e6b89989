/*
 * Wraps one SQLite database per DBInfoBase name, with raw queries, a fluent Builder for SELECT,
 * INSERT, UPDATE and DELETE, and a background check of schema versions. Each instance opens its
 * handle through a DatabaseHelper kept in a static map keyed by database name, so instances for
 * the same name share the helper and its cached SQLiteDatabase. Builder collects clauses into an
 * SQLSyntax map and hands it to commit, which picks the statement, opens the database and runs it.
 * DatabaseHelper's create and upgrade callbacks write the static mOldVersion, which onCreate,
 * onUpgrade and DBDefinitionTask set to -1 before opening and read afterwards.
 */
package com.quavalio.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavalio.android.Echo;
import com.quavalio.android.Util;
import com.quavalio.android.extend.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DB2 {
	/**
	 * Handle from the last open call; it is null until an open succeeds and is replaced on each
	 * open.
	 */
	private SQLiteDatabase				mSQLiteDB;
	
	private static int					mNewVersion;
	/**
	 * Static and shared: callers set -1 as a marker before opening, DatabaseHelper.onCreate writes
	 * 0 and DatabaseHelper.onUpgrade writes the previous version, so after an open it tells which
	 * callback ran.
	 */
	private static int					mOldVersion;
	
	/**
	 * Lets openRetry allow one delayed retry; see openRetry for how it toggles.
	 */
	private boolean						mOpenRetry	= false;
	
	private Context						mContext;
	
	/****************************************
	 * DB 이름별로 싱글톤 DB 도우미를 사용합니다.
	 ****************************************/
	private static HashMap<String, DatabaseHelper> mDBHelpers;
	private DBInfoBase info;
	
	public DB2(Context context, DBInfoBase _info) {
		this(context, _info, false);
	}

	/**
	 * The first instance creates the static helper map, and getHelper reads that map, so a DB2
	 * must exist before getHelper is called.
	 */
	public DB2(Context context, DBInfoBase _info, boolean readable) {
		mContext = context;
		info = _info;
		if(mDBHelpers == null){
			mDBHelpers = new HashMap<String, DB2.DatabaseHelper>();
		}
	}

	/**
	 * Returns the one helper for info.getName() and creates it on first request; synchronized so
	 * two threads asking for a new name don't each create one. A later DBInfoBase with the same
	 * name gets the first helper, with its version and schema.
	 */
	public static synchronized DatabaseHelper getHelper(Context context, DBInfoBase info){
		DatabaseHelper dbHelper = mDBHelpers.get(info.getName());
		if(dbHelper == null){
			dbHelper = new DatabaseHelper(context, info);
			mDBHelpers.put(info.getName(), dbHelper);
		}
		return dbHelper;
	}
	/**
	 * Opens for writing and returns this for chaining; the caller gets no signal when the open
	 * fails.
	 */
	public DB2 open() {
		open(false);
		return this;
	}

	/**
	 * getWritableDatabase is where SQLiteOpenHelper runs onCreate or onUpgrade, when the file is
	 * new or older than info.getVersion(). Any exception or a closed handle falls through to
	 * openRetry.
	 */
	public boolean open(boolean readable) {
		try {
			if(readable){
				mSQLiteDB = getHelper(mContext,info).getReadableDatabase();
			}else{
				mSQLiteDB = getHelper(mContext,info).getWritableDatabase();
			}
			if (mSQLiteDB.isOpen()) {
				return true;
			}
		} catch (SQLException e) {
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}
		return openRetry(readable);
	}

	/**
	 * When mOpenRetry is false it is set, the thread sleeps 500 ms and open runs once more; when
	 * it is true it is cleared and false is returned. Two failures in a row therefore give false
	 * after one wait, and an interrupted sleep also gives false.
	 */
	private synchronized boolean openRetry(boolean readable) {
		boolean result = false;
		if (mOpenRetry) {
			mOpenRetry = false;
		} else {
			mOpenRetry = true;
			try {
				Thread.sleep(500);
				result = open(readable);
			} catch (InterruptedException e2) {

			}
		}
		return result;
	}

	/**
	 * Runs raw SQL on the writable handle inside a transaction and wraps the cursor in SQLResult;
	 * it returns null on SQLException or NullPointerException.
	 */
	public SQLResult query(String query) {
		open();
		SQLResult result = null;
		Cursor c = null;
		try {
			mSQLiteDB.beginTransaction();
			c = mSQLiteDB.rawQuery(query, null);
			mSQLiteDB.setTransactionSuccessful();
			result = new SQLResult(c);
		} catch (SQLException e) {
			Echo.e(e.getMessage());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Echo.e(e.getMessage());
			e.printStackTrace();
			// An IllegalStateException, such as from a closed handle, leads to a reopen and a
			// recursive run of the same query; if the reopen fails, null is returned.
			if (open(false)) {
				result = query(query);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			// Checks state first: after the retry path mSQLiteDB may be a new handle whose
			// transaction the inner call has already ended.
			if (mSQLiteDB != null && mSQLiteDB.isOpen() && mSQLiteDB.inTransaction()) {
				mSQLiteDB.endTransaction();
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}
	
	
	/**
	 * Keys of the SQLSyntax map that Builder fills and commit reads; each verb key holds a table
	 * name, except SELECT, which holds the column list.
	 */
	private static final String SELECT = "SELECT";
	private static final String FROM = "FROM";
	private static final String DISTINCT = "DISTINCT";
	private static final String WHERE_CONDITION = "WHERE_CONDITION";
	private static final String WHERE_CONDITION_VALUE = "WHERE_CONDITION_VALUE";
	private static final String GROUPBY = "GROUPBY";
	private static final String HAVING = "HAVING";
	private static final String ORDERBY = "ORDERBY";
	private static final String LIMIT = "LIMIT";

	private static final String INSERT = "INSERT";
	private static final String VALUES = "VALUES";

	private static final String UPDATE = "UPDATE";
	private static final String SET = "SET";

	private static final String DELETE = "DELETE";

	/**
	 * Values are Strings, a Boolean for DISTINCT, ArrayList<String> for SELECT and the WHERE
	 * lists, or HashMap<String, String> for VALUES and SET.
	 */
	public static class SQLSyntax extends HashMap<String, Object> {
		private static final long serialVersionUID = -6430911645971890136L;
	}

	public SQLiteDatabase getSQLiteDB() {
		return mSQLiteDB;
	}
	
	/**
	 * SQLite's LAST_INSERT_ROWID is per connection; the handle is shared per database name, so
	 * this can report an insert made through another DB2 instance.
	 */
	public String getInsertId() {
		String query = " SELECT LAST_INSERT_ROWID() AS id ";
		return query(query).getString("id");
	}

	/**
	 * The handle comes from the shared helper, so this closes it for every instance holding that
	 * reference; their next open fetches a new one.
	 */
	public void close() {
		if (mSQLiteDB != null) {
			mSQLiteDB.close();
		}
	}
	
	/**
	 * Doubles single quotes for use inside a quoted SQL literal, e.g. it's becomes it''s.
	 */
	public String addSlashes(String txt) {
		return txt.replace("'", "''");
	}

	/**
	 * True only when this open made DatabaseHelper.onCreate run. If the helper already held the
	 * database open, SQLiteOpenHelper runs no callback and the result is false.
	 */
	public boolean onCreate() {
		mOldVersion = -1;
		open();
		return mOldVersion == 0 ? true : false;
	}

	/**
	 * True when either callback ran: an upgrade from 2 to 3 leaves 2 and a new file leaves 0, both
	 * unlike the -1 marker.
	 */
	public boolean onUpgrade() {
		mOldVersion = -1;
		open();
		return mOldVersion == -1 ? false : true;
	}
	
	/****************************************
	 * DB를 비동기 작업으로 열고
	 * SQLiteOpenHelper.onCreate와 onUpgrade에서 기록된
	 * 이전 버전과 현재 버전을 리스너에 전달합니다.
	 ****************************************/
	public void dbDefinition(DBDefinitionListener listener) {
		new DBDefinitionTask(listener).executeOnThreadPool();
	}

	public interface DBDefinitionListener {
		public void onBackground(int oldVersion, int newVersion);
		public void onComplete(int oldVersion, int newVersion);
	}

	private class DBDefinitionTask extends AsyncTask<Void, Void, Void> {
		DBDefinitionListener dbDefinitionListener;

		public DBDefinitionTask(DBDefinitionListener l) {
			dbDefinitionListener = l;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no create or upgrade in this open, the old version is the current one.
			mOldVersion = -1;
			open();
			// Example: a file at version 1 with info version 2 gives (1, 2), and a new file gives
			// (0, 2).
			mNewVersion = mSQLiteDB.getVersion();
			if (mOldVersion == -1) {
				mOldVersion = mNewVersion;
			}
			// Closes the shared handle after reading the versions, so later callers must open
			// again.
			close();
			if (dbDefinitionListener != null) {
				dbDefinitionListener.onBackground(mOldVersion, mNewVersion);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dbDefinitionListener != null) {
				// Reads the static fields again, so another open that runs in between can change
				// the pair passed here.
				dbDefinitionListener.onComplete(mOldVersion, mNewVersion);
			}
		}

	}
	
	
	
	/**
	 * Picks one statement by the first verb key present, in the order SELECT, INSERT, UPDATE,
	 * DELETE. Returns false when required keys are missing, on SQLException, or when a write
	 * changes no row; a SELECT result goes into builder.sqlResult.
	 */
	private boolean commit(SQLSyntax syntax, Builder builder) {

		boolean success = true;
		if (syntax.containsKey(SELECT)) {
			if (syntax.get(SELECT) == null || syntax.get(FROM) == null) {
				success = false;
				Echo.e(this, "SELECT NOT ENOUGH KEY ERROR");
			} else {
				Cursor c = null;
				String table = null;
				String[] columns = null;
				String condition = null;
				String[] condition_value = null;
				String groupby = null;
				String having = null;
				String orderby = null;
				String limit = null;
				boolean distinct = false;

				@SuppressWarnings("unchecked")
				ArrayList<String> columnList = (ArrayList<String>) syntax.get(SELECT);
				int keyLength = columnList.size();
				columns = new String[keyLength];
				for (int i = 0; i < keyLength; i++) {
					columns[i] = columnList.get(i);
				}

				table = (String) syntax.get(FROM);

				if (syntax.containsKey(WHERE_CONDITION)) {
					@SuppressWarnings("unchecked")
					ArrayList<String> whereConditions = (ArrayList<String>) syntax.get(WHERE_CONDITION);
					@SuppressWarnings("unchecked")
					ArrayList<String> whereValues = (ArrayList<String>) syntax.get(WHERE_CONDITION_VALUE);
					// Builder.setWheres fills both lists together, so they have equal length and
					// the i-th value binds the i-th ?; e.g. age>? and name=? are passed to
					// Util.implode with " AND ".
					keyLength = whereConditions.size();
					String[] where = new String[keyLength];
					condition_value = new String[keyLength];
					for (int i = 0; i < keyLength; i++) {
						where[i] = whereConditions.get(i);
						condition_value[i] = whereValues.get(i);
					}
					condition = Util.implode(" AND ", where);
				}

				if (syntax.containsKey(GROUPBY)) {
					groupby = (String) syntax.get(GROUPBY);
				}

				if (syntax.containsKey(HAVING)) {
					having = (String) syntax.get(HAVING);
				}

				if (syntax.containsKey(ORDERBY)) {
					orderby = (String) syntax.get(ORDERBY);
				}

				if (syntax.containsKey(LIMIT)) {
					limit = (String) syntax.get(LIMIT);
				}

				if (syntax.containsKey(DISTINCT)) {
					distinct = (Boolean) syntax.get(DISTINCT);
				}

				try {
					// Only SELECT asks for a readable handle; the write paths call open() for a
					// writable one.
					open(true);
					c = mSQLiteDB.query(distinct, table, columns, condition, condition_value,
							groupby, having, orderby, limit);
					if (condition != null) {
						Echo.d(this, "where: " + condition);
					}
					if (condition_value != null) {
						Echo.d(this, "whereValues: " + Util.implode(",", condition_value));
					}
					if (groupby != null) {
						Echo.d(this, "groupby: " + groupby);
					}
					if (orderby != null) {
						Echo.d(this, "orderby: " + orderby);
					}

					// Built before the finally block closes the cursor.
					builder.sqlResult = new SQLResult(c);
				} catch (SQLException e) {
					e.printStackTrace();
					Echo.e(e.getMessage());
					success = false;
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}

			}
		} else if (syntax.containsKey(INSERT)) {
			if (syntax.get(INSERT) == null || syntax.get(VALUES) == null) {
				success = false;
				Echo.e(this, "INSERT NOT ENOUGH KEY ERROR");
			} else {
				ContentValues cv = new ContentValues();
				@SuppressWarnings("unchecked")
				HashMap<String, String> valueMap = (HashMap<String, String>) syntax.get(VALUES);
				Object[] keys = valueMap.keySet().toArray();
				int keyLength = keys.length;
				String key = "";
				for (int i = 0; i < keyLength; i++) {
					key = (String) (keys[i]);
					cv.put(key, valueMap.get(key));
				}
				open();
				mSQLiteDB.beginTransaction();
				// insert returns the new row id, or -1 on failure, so only a positive id counts as
				// success.
				if (mSQLiteDB.insert((String) syntax.get(INSERT), null, cv) > 0) {
					success = true;
				} else {
					success = false;
				}
				mSQLiteDB.setTransactionSuccessful();
				mSQLiteDB.endTransaction();
			}
		} else if (syntax.containsKey(UPDATE)) {

			if (syntax.get(UPDATE) == null || syntax.get(SET) == null) {
				success = false;
				Echo.e(this, "UPDATE NOT ENOUGH KEY ERROR");
			} else {
				String condition = null;
				String[] condition_value = null;
				String table = (String) syntax.get(UPDATE);
				ContentValues cv = new ContentValues();
				@SuppressWarnings("unchecked")
				HashMap<String, String> setMap = (HashMap<String, String>) syntax.get(SET);
				Object[] keys = setMap.keySet().toArray();
				int keyLength = keys.length;
				String key = "";
				for (int i = 0; i < keyLength; i++) {
					key = (String) (keys[i]);
					cv.put(key, setMap.get(key));
				}
				if (syntax.containsKey(WHERE_CONDITION)) {
					@SuppressWarnings("unchecked")
					ArrayList<String> whereConditions = (ArrayList<String>) syntax.get(WHERE_CONDITION);
					@SuppressWarnings("unchecked")
					ArrayList<String> whereValues = (ArrayList<String>) syntax.get(WHERE_CONDITION_VALUE);
					keyLength = whereConditions.size();
					String[] where = new String[keyLength];
					condition_value = new String[keyLength];
					for (int i = 0; i < keyLength; i++) {
						where[i] = whereConditions.get(i);
						condition_value[i] = whereValues.get(i);
					}
					condition = Util.implode(" AND ", where);
				}

				open();
				mSQLiteDB.beginTransaction();
				try {
					// update returns the number of changed rows; when no row matches, the result
					// is false even though no error occurred.
					if (mSQLiteDB.update(table, cv, condition, condition_value) > 0) {
						success = true;
					} else {
						success = false;
					}
					mSQLiteDB.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
					Echo.e(e.getMessage());
					success = false;
				} finally {
					// Ending the transaction in finally keeps a thrown SQLException from leaving
					// it open; without setTransactionSuccessful the change is rolled back.
					mSQLiteDB.endTransaction();
				}
			}
		} else if (syntax.containsKey(DELETE)) {
			if (syntax.get(DELETE) == null) {
				success = false;
				Echo.e(this, "DELETE NOT ENOUGH KEY ERROR");
			} else {
				String condition = null;
				String[] condition_value = null;
				// With no setWhere the condition stays null, and delete removes every row of the
				// table.
				String table = (String) syntax.get(DELETE);
				if (syntax.containsKey(WHERE_CONDITION)) {
					@SuppressWarnings("unchecked")
					ArrayList<String> whereConditions = (ArrayList<String>) syntax.get(WHERE_CONDITION);
					@SuppressWarnings("unchecked")
					ArrayList<String> whereValues = (ArrayList<String>) syntax.get(WHERE_CONDITION_VALUE);
					int keyLength = whereConditions.size();
					String[] where = new String[keyLength];
					condition_value = new String[keyLength];
					for (int i = 0; i < keyLength; i++) {
						where[i] = whereConditions.get(i);
						condition_value[i] = whereValues.get(i);
					}
					condition = Util.implode(" AND ", where);
				}

				open();
				mSQLiteDB.beginTransaction();
				try {
					if (mSQLiteDB.delete(table, condition, condition_value) > 0) {
						success = true;
					} else {
						success = false;
					}
					mSQLiteDB.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
					Echo.e(e.getMessage());
					success = false;
				} finally {
					mSQLiteDB.endTransaction();
				}
			}
		} else {
			success = false;
			Echo.e(this, "NOT ENOUGH KEY ERROR");
		}
		return success;
	}

	public static final int SYNTAX_INSERT = 1;
	public static final int SYNTAX_UPDATE = 2;
	public static final int SYNTAX_DELETE = 3;
	public static final int SYNTAX_SELECT = 4;

	/**
	 * Each setter stores into syntax and returns this; commit or getResult then runs the statement
	 * through the owning DB2.
	 */
	public static class Builder {
		private SQLSyntax syntax = new SQLSyntax();
		/**
		 * Returned by getResult when the statement is not a SELECT or the SELECT fails.
		 */
		private SQLResult sqlResult = new SQLResult(null);
		private DB2 db;

		public Builder(DB2 d) {
			db = d;
		}

		public Builder setDistinct(boolean distinct) {
			syntax.put(DISTINCT, distinct);
			return this;
		}

		public Builder setInsert(String table) {
			syntax.put(INSERT, table);
			return this;
		}

		/**
		 * A repeated key replaces its earlier value; the int and long overloads store decimal
		 * strings.
		 */
		public Builder setValues(String key, String value) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> valueMap = syntax.containsKey(VALUES) ? (HashMap<String, String>) syntax.get(VALUES)
					: new HashMap<String, String>();
			valueMap.put(key, value);
			syntax.put(VALUES, valueMap);
			return this;
		}

		public Builder setValues(String key, int value) {
			return setValues(key, "" + value);
		}

		public Builder setValues(String key, long value) {
			return setValues(key, "" + value);
		}

		public Builder setUpdate(String table) {
			syntax.put(UPDATE, table);
			return this;
		}

		public Builder setSet(String key, String value) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> setMap = syntax.containsKey(SET) ? (HashMap<String, String>) syntax.get(SET)
					: new HashMap<String, String>();
			setMap.put(key, value);
			syntax.put(SET, setMap);
			return this;
		}

		public Builder setSet(String key, int value) {
			return setSet(key, "" + value);
		}

		public Builder setSet(String key, long value) {
			return setSet(key, "" + value);
		}

		public Builder setDelete(String table) {
			syntax.put(DELETE, table);
			return this;
		}

		/**
		 * Appends to the column list, so setSelect(a).setSelect(b) selects both.
		 */
		public Builder setSelect(String value) {
			@SuppressWarnings("unchecked")
			ArrayList<String> columnList = syntax.containsKey(SELECT) ? (ArrayList<String>) syntax.get(SELECT)
					: new ArrayList<String>();
			columnList.add(value);
			syntax.put(SELECT, columnList);
			return this;
		}

		public Builder setFrom(String table) {
			syntax.put(FROM, table);
			return this;
		}

		/**
		 * key already carries the operator and ? is appended for binding, e.g. age and > give
		 * age>?. Both lists are read under the WHERE_CONDITION check because they are always
		 * stored together.
		 */
		private Builder setWheres(String key, String value) {
			@SuppressWarnings("unchecked")
			ArrayList<String> whereConditions = syntax.containsKey(WHERE_CONDITION) ? (ArrayList<String>) syntax
					.get(WHERE_CONDITION) : new ArrayList<String>();
			@SuppressWarnings("unchecked")
			ArrayList<String> whereValues = syntax.containsKey(WHERE_CONDITION) ? (ArrayList<String>) syntax
					.get(WHERE_CONDITION_VALUE) : new ArrayList<String>();
			whereConditions.add(key + "?");
			whereValues.add(value);
			syntax.put(WHERE_CONDITION, whereConditions);
			syntax.put(WHERE_CONDITION_VALUE, whereValues);
			return this;
		}
		
		public Builder setWhere(String key,int value) {
			return setWheres(key + "=", value + "");
		}

		public Builder setWhere(String key, String sign, int value) {
			return setWheres(key + sign, value + "");
		}
		
		public Builder setWhere(String key,long value) {
			return setWheres(key + "=", value + "");
		}
		
		public Builder setWhere(String key, String sign, long value) {
			return setWheres(key + sign, value + "");
		}

		public Builder setWhere(String key,String value) {
			return setWheres(key + "=", value);
		}
		
		public Builder setWhere(String key, String sign, String value) {
			return setWheres(key + sign, value);
		}

		public Builder setGroupby(String value) {
			syntax.put(GROUPBY, value);
			return this;
		}

		public Builder setHaving(String value) {
			syntax.put(HAVING, value);
			return this;
		}

		/**
		 * Replaces any earlier ordering; only one ORDER BY term is kept.
		 */
		public Builder setOrderby(String value, boolean isDesc) {
			String result = "";
			if (isDesc) {
				result = value + " DESC";
			} else {
				result = value + " ASC";
			}
			syntax.put(ORDERBY, result);
			return this;
		}

		/**
		 * Defaults to descending order.
		 */
		public Builder setOrderby(String value) {
			setOrderby(value, true);
			return this;
		}

		/**
		 * SQLite reads LIMIT a , b as offset a, then row count b, so setLimit(10, 20) skips 10
		 * rows and returns at most 20.
		 */
		public Builder setLimit(int start, int end) {
			syntax.put(LIMIT, start + " , " + end);
			return this;
		}

		public Builder setLimit(int end) {
			syntax.put(LIMIT, end + "");
			return this;
		}

		public boolean commit() {
			return db.commit(syntax, this);
		}

		/**
		 * Runs commit on each call, so calling commit and then getResult runs the statement twice.
		 */
		public SQLResult getResult() {
			db.commit(syntax, this);
			return sqlResult;
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DBInfoBase info;

		public DatabaseHelper(Context context,DBInfoBase _info) {
			// The name picks the database file, and the version decides whether an open runs
			// onCreate or onUpgrade.
			super(context, _info.getName(), null, _info.getVersion());
			info = _info;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Echo.i(this, "onCreate");
			// Tables from getArray are created before the statements from getIndex run; either
			// array may be null.
			if(info.getArray() != null){
				for (String str : info.getArray()) {
					db.execSQL(str);
				}
			}
			if(info.getIndex() != null){
				for (String str : info.getIndex()) {
					db.execSQL(str);
				}
			}
			mOldVersion = 0;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			info.onUpgrade(db,oldVersion,newVersion);
			mOldVersion = oldVersion;
		}
	}

}
