/*
 * Wraps an Android SQLite database described by a DBInfoBase, with one cached SQLiteOpenHelper per
 * database name shared by all instances. Callers either pass raw SQL to query, or chain set* calls
 * that store clauses in the SQLSyntax map and then call commit with a SYNTAX_* constant. commit
 * turns the clauses into an insert, update, delete or select and then clears them. Results from
 * query and from a select commit go into mSQLResult and are read through getResult. The static
 * version fields are written by the helper's create and upgrade callbacks during open; onCreate,
 * onUpgrade and dbDefinition read them to learn which callback ran.
 */
package com.quavalio.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.quavalio.android.Echo;
import com.quavalio.android.Util;
import com.quavalio.android.extend.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DB
{
	private Context mContext;

	/**
	 * Static, so every DB instance shares one helper per database name. The map is created by the
	 * first constructor call, so getHelper needs at least one DB to have been built.
	 */
	private static HashMap<String, DatabaseHelper> mDBHelpers;
	private SQLiteDatabase mSQLiteDB;
	/**
	 * Set while the single retry in openRetry is running, so a failure inside that retry does not
	 * start another one.
	 */
	private boolean mOpenRetry;

	private DBInfoBase info;
	/**
	 * Shared by all instances. mOldVersion is set to -1 before an open. DatabaseHelper then
	 * overwrites it with 0 from onCreate, or with the old version from onUpgrade, if either
	 * callback runs during that open.
	 */
	private static int mOldVersion, mNewVersion;

	/**
	 * Holds the result of the last query or select commit. query sets it to null first, and a
	 * failed select also sets it to null.
	 */
	private SQLResult mSQLResult;

	private final String INSERT = "INSERT";
	private final String VALUES = "VALUES";
	private final String UPDATE = "UPDATE";
	private final String SET = "SET";
	private final String DELETE = "DELETE";
	private final String SELECT = "SELECT";
	private final String FROM = "FROM";
	/**
	 * WHERE_CONDITION and WHERE_CONDITION_VALUE hold parallel lists, and setWheres always writes
	 * both together. Entry k of the first is a column, sign and ? fragment; entry k of the second
	 * is its bound value.
	 */
	private final String WHERE_CONDITION = "WHERE_CONDITION";
	private final String WHERE_CONDITION_VALUE = "WHERE_CONDITION_VALUE";
	private final String GROUPBY = "GROUPBY";
	private final String HAVING = "HAVING";
	private final String ORDERBY = "ORDERBY";
	private final String LIMIT = "LIMIT";

	public final static int SYNTAX_INSERT = 1;
	public final static int SYNTAX_UPDATE = 2;
	public final static int SYNTAX_DELETE = 3;
	public final static int SYNTAX_SELECT = 4;

	private boolean mIsDistinct = false;
	private boolean mIsAutoSyntaxClear = true;

	/**
	 * Pending clauses keyed by the constants above. INSERT, UPDATE, DELETE, FROM, GROUPBY, HAVING,
	 * ORDERBY and LIMIT map to strings. VALUES and SET map to column-to-value maps, and SELECT
	 * maps to a column list.
	 */
	private SQLSyntax mSQLSyntax;
	public class SQLSyntax extends HashMap<String, Object>
	{
		private static final long serialVersionUID = -6430911645971890136L;
	}

	/**
	 * Nothing is opened here; the database is opened only by open, query or commit.
	 */
	public DB(Context context, DBInfoBase dbInfo)
	{
		this(context, dbInfo, false);
	}

	public DB(Context context, DBInfoBase dbInfo, boolean isReadable)
	{
		mContext = context;
		info = dbInfo;
		mOpenRetry = false;
		mSQLSyntax = new SQLSyntax();

		if(mDBHelpers == null)
			mDBHelpers = new HashMap<String, DatabaseHelper>();
	}

	/**
	 * Synchronized so that threads calling at the same time cannot create two helpers for one
	 * name.
	 */
	public synchronized static DatabaseHelper getHelper(Context context, DBInfoBase info)
	{
		// Keyed by name only, so a later DBInfoBase with the same name gets the first helper; its
		// own version and statements are then not used.
		DatabaseHelper dbHelper = mDBHelpers.get(info.getName());
		if (dbHelper == null)
		{
			dbHelper = new DatabaseHelper(context, info);
			mDBHelpers.put(info.getName(), dbHelper);
		}
		return dbHelper;
	}

	public DB open()
	{
		this.open(false);
		return this;
	}
	/**
	 * Returns true once the helper hands back an open database. Any exception, or a database that
	 * is not open, goes on to openRetry.
	 */
	public boolean open(boolean readOnly)
	{
		try
		{
			if(readOnly)
				mSQLiteDB = getHelper(mContext, info).getReadableDatabase();
			else
				mSQLiteDB = getHelper(mContext, info).getWritableDatabase();

			if (mSQLiteDB.isOpen())
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		catch(IllegalStateException e)
		{
			Toast.makeText(mContext, "db open error", Toast.LENGTH_SHORT).show();
		}
		catch(Exception e)
		{
			Toast.makeText(mContext, "db open error2", Toast.LENGTH_SHORT).show();
		}
		
		return this.openRetry(readOnly);
	}
	/**
	 * The first failure sets the flag, waits 500 ms and calls open again. If that open fails too,
	 * it comes back here with the flag set, clears it and returns false, so at most two attempts
	 * are made. An interrupted sleep returns false.
	 */
	public synchronized boolean openRetry(boolean readOnly)
	{
		boolean ret = false;
		if(mOpenRetry)
		{
			mOpenRetry = false;
		}
		else
		{
			mOpenRetry = true;
			try
			{
				Thread.sleep(500 );
				ret = this.open( readOnly );
			}
			catch(InterruptedException ie)
			{
			}
		}
		
		return ret;
	}

	/**
	 * Runs the statement with no bind arguments. SQLResult is built before the finally block
	 * closes the cursor. On failure null is returned.
	 */
	public SQLResult query(String query)
	{
		Cursor cursor = null;
		mSQLResult = null;
		
		// If open leaves mSQLiteDB null, the first call below throws, and the NullPointerException
		// catch makes query return null.
		open();

		try
		{
			mSQLiteDB.beginTransaction();
			cursor = mSQLiteDB.rawQuery(query, null);
			mSQLiteDB.setTransactionSuccessful();
			mSQLResult = new SQLResult(cursor);
		}
		catch (SQLException e)
		{
			Echo.e(e.getMessage());
			e.printStackTrace();
		}
		catch(IllegalStateException e)
		{
			Echo.e(e.getMessage());
			e.printStackTrace();
			// Reopens for writing and runs the same statement again. The nested call sets
			// mSQLResult, and this outer call then returns that value.
			if (this.open(false))
				this.query(query);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The inTransaction check keeps endTransaction from running when beginTransaction
			// never ran.
			if (mSQLiteDB != null && mSQLiteDB.isOpen() && mSQLiteDB.inTransaction())
				mSQLiteDB.endTransaction();
			if (cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		if(mIsAutoSyntaxClear) syntaxClear();
		return mSQLResult;
	}

	public DB setDistinct(boolean distinct)
	{
		mIsDistinct = distinct;
		return this;
	}

	public DB setInsert(String tableName)
	{
		mSQLSyntax.put(INSERT, tableName);
		return this;
	}
	/**
	 * Repeated calls add to one map, so a column set twice keeps its last value. Every value is
	 * stored as a string, e.g. setValues("age", 30) stores "30".
	 */
	public DB setValues(String column, String value)
	{
		HashMap<String, String> subMap = null;

		if (mSQLSyntax.containsKey(VALUES))
		{
			subMap = (HashMap<String, String>) mSQLSyntax.get(VALUES);
		}
		else
		{
			subMap = new HashMap<String, String>();
		}

		subMap.put(column, value);

		mSQLSyntax.put(VALUES, subMap);

		return this;
	}
	public DB setValues(String column, int value)
	{
		return this.setValues(column, value + "");
	}
	public DB setValues(String column, long value)
	{
		return this.setValues(column, value + "");
	}

	public DB setUpdate(String tableName)
	{
		mSQLSyntax.put(UPDATE, tableName);
		return this;
	}
	/**
	 * Adds to the SET map the same way setValues adds to VALUES.
	 */
	public DB setSet(String column, String value)
	{
		HashMap<String, String> subMap = null;

		if (mSQLSyntax.containsKey(SET))
		{
			subMap = (HashMap<String, String>) mSQLSyntax.get(SET);
		}
		else
		{
			subMap = new HashMap<String, String>();
		}

		subMap.put(column, value);

		mSQLSyntax.put(SET, subMap);

		return this;
	}
	public DB setSet(String column, int value)
	{
		return this.setSet(column, value + "");
	}
	public DB setSet(String column, long value)
	{
		return this.setSet(column, value + "");
	}

	public DB setDelete(String tableName)
	{
		mSQLSyntax.put(DELETE, tableName);
		return this;
	}

	/**
	 * Columns pile up in call order and become the select projection.
	 */
	public DB setSelect(String columnName)
	{
		ArrayList<String> subList = null;

		if (mSQLSyntax.containsKey(SELECT))
		{
			subList = (ArrayList<String>) mSQLSyntax.get(SELECT);
		}
		else
		{
			subList = new ArrayList<String>();
		}

		subList.add(columnName);

		mSQLSyntax.put(SELECT, subList);
		return this;
	}

	public DB setFrom(String tableName)
	{
		mSQLSyntax.put(FROM, tableName);
		return this;
	}

	/**
	 * Adds a bound placeholder after the column and sign, e.g. setWhere("age", ">", 30) stores
	 * "age>?" with the value "30". commit joins several fragments with " AND ", as in "name=? AND
	 * age>?". Column and sign go into the SQL text as given; only the value is bound.
	 */
	private DB setWheres(String column, String value)
	{
		ArrayList<String> columnList = null;
		ArrayList<String> valueList = null;

		if (mSQLSyntax.containsKey(WHERE_CONDITION))
		{
			columnList = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION);
			valueList = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION_VALUE);
		}
		else
		{
			columnList = new ArrayList<String>();
			valueList = new ArrayList<String>();
		}

		columnList.add(column + "?");
		valueList.add(value);

		mSQLSyntax.put(WHERE_CONDITION, columnList);
		mSQLSyntax.put(WHERE_CONDITION_VALUE, valueList);

		return this;
	}
	/**
	 * The overloads without a sign use "=".
	 */
	public DB setWhere(String column, int value)
	{
		return setWhere(column, "=", value);
	}
	public DB setWhere(String column, String sign, int value)
	{
		return this.setWheres(column + sign, value + "");
	}
	public DB setWhere(String column, long value)
	{
		return this.setWhere(column, "=", value);
	}
	public DB setWhere(String column, String sign, long value)
	{
		return this.setWheres(column + sign, value + "");
	}
	public DB setWhere(String column, String value)
	{
		return this.setWhere(column, "=", value);
	}
	public DB setWhere(String column, String sign, String value)
	{
		return this.setWheres(column + sign, value);
	}

	public DB setGroupby(String column)
	{
		mSQLSyntax.put(GROUPBY, column);
		return this;
	}
	public DB setHaving(String column)
	{
		mSQLSyntax.put(HAVING, column);
		return this;
	}

	public DB setOrderby(String column, boolean desc)
	{
		String orderby = null;
		if(desc)
			orderby = column + " DESC";
		else
			orderby = column + " ASC";

		mSQLSyntax.put(ORDERBY, orderby);
		return this;
	}

	/**
	 * With no direction given, the order is descending.
	 */
	public DB setOrderby(String column)
	{
		this.setOrderby(column, true);
		return this;
	}

	/**
	 * Stored as "page , max", which SQLite reads as offset and then row count; setLimit(20, 10)
	 * skips 20 rows and returns the next 10.
	 */
	public DB setLimit(int page, int max)
	{
		mSQLSyntax.put(LIMIT, page + " , " + max);
		return this;
	}
	public DB setLimit(int max)
	{
		mSQLSyntax.put(LIMIT, max + "");
		return this;
	}
	
	/**
	 * Executes the collected clauses for a SYNTAX_* constant. Builder state and distinct are
	 * always cleared afterwards, even when required keys are missing. Insert, update and delete
	 * return true only if a row was affected. For select the rows are read through getResult(); a
	 * failed select returns false and leaves it null. An unknown syntax does nothing and returns
	 * true.
	 */
	public boolean commit(int syntax)
	{
		String table = null;
		Cursor cursor = null;
		ContentValues values = null;
		String where = null;
		String[] valuesWhere = null;
		boolean success = true;
		
		switch (syntax)
		{
		// Needs a table and at least one setValues call; otherwise it logs and returns false.
		case SYNTAX_INSERT:
			if (mSQLSyntax.containsKey(INSERT) == false || mSQLSyntax.containsKey(VALUES) == false)
			{
				success = false;
				Echo.e(this, "INSERT NOT ENOUGH KEY ERROR");
			}
			else
			{
				values = new ContentValues();
				HashMap<String, String> subMap = (HashMap<String, String>) mSQLSyntax.get(VALUES);
				Set<String> keySet = subMap.keySet();
				Object[] mapKeys = keySet.toArray();
				String keyName;
				int mapSize = mapKeys.length;

				for (int i = 0; i < mapSize; i++)
				{
					keyName = (String) mapKeys[i];
					values.put(keyName, subMap.get(keyName));
				}

				table = (String) mSQLSyntax.get(INSERT);
				
				open();
				
				mSQLiteDB.beginTransaction();
				// insert returns the new row id, or -1 on error, so only a positive id counts as
				// success.
				if (mSQLiteDB.insert(table, null, values) > 0)
					success = true;
				else
					success = false;
				
				mSQLiteDB.setTransactionSuccessful();
				mSQLiteDB.endTransaction();
			}

			break;

		case SYNTAX_UPDATE:
			if (mSQLSyntax.containsKey(UPDATE) == false || mSQLSyntax.containsKey(SET) == false)
			{
				success = false;
				Echo.e(this, "UPDATE NOT ENOUGH KEY ERROR");
			}
			else
			{
				table = (String) mSQLSyntax.get(UPDATE);
				values = new ContentValues();
				HashMap<String, String> subMap = (HashMap<String, String>) mSQLSyntax.get(SET);
				Set<String> keySet = subMap.keySet();
				Object[] mapKeys = keySet.toArray();
				String keyName;
				int mapSize = mapKeys.length;

				for (int i = 0; i < mapSize; i++)
				{
					keyName = (String) mapKeys[i];
					values.put(keyName, subMap.get(keyName));
				}

				// With no setWhere, where and its arguments stay null, and the update then changes
				// every row in the table.
				if (mSQLSyntax.containsKey(WHERE_CONDITION))
				{
					ArrayList<String> arrWhereCondition = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION);
					ArrayList<String> arrWhereConditionValue = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION_VALUE);

					mapSize = arrWhereCondition.size();
					String[] eachWhere = new String[mapSize];
					valuesWhere = new String[mapSize];

					for (int k = 0; k < mapSize; k++)
					{
						eachWhere[k] = arrWhereCondition.get(k);
						valuesWhere[k] = arrWhereConditionValue.get(k);
					}

					where = Util.implode(" AND ", eachWhere);
				}

				open();

				mSQLiteDB.beginTransaction();
				try
				{
					// update returns the number of rows changed, so zero matches gives false even
					// though no error occurred.
					if (mSQLiteDB.update(table, values, where, valuesWhere) > 0)
						success = true;
					else
						success = false;
						
					mSQLiteDB.setTransactionSuccessful();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					Echo.e(e.getMessage());
					success = false;
				}
				finally
				{
					mSQLiteDB.endTransaction();
				}
			}

			break;

		case SYNTAX_DELETE:
			if (mSQLSyntax.containsKey(DELETE) == false)
			{
				success = false;
				Echo.e(this, "DELETE NOT ENOUGH KEY ERROR");
			}
			else
			{
				table = (String) mSQLSyntax.get(DELETE);

				// With no setWhere, where stays null and delete removes every row in the table.
				if (mSQLSyntax.containsKey(WHERE_CONDITION))
				{
					ArrayList<String> arrWhereCondition = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION);
					ArrayList<String> arrWhereConditionValue = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION_VALUE);

					int mapSize = arrWhereCondition.size();
					String[] eachWhere = new String[mapSize];
					valuesWhere = new String[mapSize];
					
					for (int k = 0; k < mapSize; k++)
					{
						eachWhere[k] = arrWhereCondition.get(k);
						valuesWhere[k] = arrWhereConditionValue.get(k);
					}
					
					where = Util.implode(" AND ", eachWhere);
				}

				open();
				
				mSQLiteDB.beginTransaction();
				try
				{
					if (mSQLiteDB.delete(table, where, valuesWhere) > 0)
						success = true;
					else
						success = false;
						
					mSQLiteDB.setTransactionSuccessful();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					Echo.e(e.getMessage());
					success = false;
				}
				finally
				{
					mSQLiteDB.endTransaction();
				}
			}

			break;

		case SYNTAX_SELECT:
			// SELECT and FROM must both be present and non-null.
			if (mSQLSyntax.containsKey(SELECT) == false || mSQLSyntax.containsKey(FROM) == false || mSQLSyntax.get(SELECT) == null || mSQLSyntax.get(FROM) == null)
			{
				success = false;
				Echo.e(this, "SELECT NOT ENOUGH KEY ERROR");
			}
			else
			{
				ArrayList<String> arrColumnCondition = (ArrayList<String>) mSQLSyntax.get(SELECT);

				int mapSize = arrColumnCondition.size();
				String[] eachColumnCondition = new String[mapSize];
				
				for (int k = 0; k < mapSize; k++)
				{
					eachColumnCondition[k] = arrColumnCondition.get(k);
				}

				table = (String) mSQLSyntax.get(FROM);

				if (mSQLSyntax.containsKey(WHERE_CONDITION))
				{
					ArrayList<String> arrWhereCondition = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION);
					ArrayList<String> arrWhereConditionValue = (ArrayList<String>) mSQLSyntax.get(WHERE_CONDITION_VALUE);

					mapSize = arrWhereCondition.size();
					String[] eachWhere = new String[mapSize];
					valuesWhere = new String[mapSize];

					for (int k = 0; k < mapSize; k++)
					{
						eachWhere[k] = arrWhereCondition.get(k);
						valuesWhere[k] = arrWhereConditionValue.get(k);
					}

					where = Util.implode(" AND ", eachWhere);
				}

				String groupBy = null;
				if (mSQLSyntax.containsKey(GROUPBY))
				{
					groupBy = (String) mSQLSyntax.get(GROUPBY);
				}

				String having = null;
				if (mSQLSyntax.containsKey(HAVING))
				{
					having = (String) mSQLSyntax.get(HAVING);
				}

				String orderby = null;
				if (mSQLSyntax.containsKey(ORDERBY))
				{
					orderby = (String) mSQLSyntax.get(ORDERBY);
				}

				String limit = null;
				if (mSQLSyntax.containsKey(LIMIT))
				{
					limit = (String) mSQLSyntax.get(LIMIT);
				}
				
				try
				{
					// A select opens the database read-only; insert, update and delete open it for
					// writing.
					open(true);
					
					// mIsDistinct from setDistinct is applied here. Group by, having, order by and
					// limit stay null when not set, so those clauses are left out.
					cursor = mSQLiteDB.query(mIsDistinct, table, eachColumnCondition, where, valuesWhere, groupBy, having, orderby, limit);
					
					if(where != null)
						Echo.d(this, "where: " + where);
					
					if(valuesWhere != null)
						Echo.d(this, "whereValues: " + Util.implode(",", valuesWhere));
					
					if(groupBy != null)
						Echo.d(this, "groupby: " + groupBy);
					
					if(orderby != null)
						Echo.d(this, "orderby: " + orderby);
					
					// SQLResult is built from the cursor before the finally block closes it.
					mSQLResult = new SQLResult(cursor);
				}
				catch(SQLException e)
				{
					e.printStackTrace();
					Echo.e(e.getMessage());
					success = false;
					mSQLResult = null;
				}
				finally
				{
					if (cursor != null && cursor.isClosed() == false)
						cursor.close();
				}

			}

			break;
		}

		// Clears the clauses and the distinct flag on every path, including the missing-key
		// errors, so a failed commit does not carry clauses into the next one.
		mSQLSyntax.clear();
		mIsDistinct = false;
		if(mIsAutoSyntaxClear) syntaxClear();
		
		return success;
	}

	public SQLiteDatabase getSQLiteDB()
	{
		return mSQLiteDB;
	}

	public SQLResult getResult()
	{
		// Only logs when no result is held; the caller still receives null.
		if(mSQLResult == null)
		{
			Echo.e(this, "SQLResult is null");
		}
		return mSQLResult;
	}

	public String getInsertId()
	{
		// Runs as a raw query. If query fails and returns null, the getString call below throws.
		String stmt = " SELECT LAST_INSERT_ROWID() AS id ";

		// 마지막에 인서트된 아이디값을 가져온다.
		return query(stmt).getString("id");
	}

	public void syntaxClear()
	{
		this.mSQLSyntax.clear();
	}

	public void close()
	{
		if(mSQLiteDB != null)
			this.mSQLiteDB.close();
	}

	/**
	 * Escapes single quotes for SQL string literals by doubling them, e.g. it's becomes it''s.
	 */
	public String addSlashes(String str)
	{
		str = str.replace("'", "''");
		return str;
	}

	/**
	 * Returns true only when the helper's onCreate ran during this open and set the shared version
	 * to 0. If the database already existed, the marker stays -1 and the result is false.
	 */
	public boolean onCreate()
	{
		mOldVersion = -1;
		
		this.open();

		if(mOldVersion == 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true when any helper callback changed the -1 marker during this open. That includes
	 * onCreate's 0 as well as onUpgrade's old version.
	 */
	public boolean onUpgrade()
	{
		mOldVersion = -1;
		
		this.open();

		if(mOldVersion != -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Reads the version on the thread pool. The oldVersion passed to the listener is the one a
	 * helper callback recorded during this open, or the current version when none ran.
	 */
	public void dbDefinition(DBDefinitionListener dbDefinitionListener) {
		new DBDefinitionTask(dbDefinitionListener).executeOnThreadPool();
	}
	
	private class DBDefinitionTask extends AsyncTask<Void, Void, Void> {
		DBDefinitionListener dbDefinitionListener;

		public DBDefinitionTask(DBDefinitionListener dbDefinitionListener){
			this.dbDefinitionListener = dbDefinitionListener;
		}
		
		/**
		 * Resets the marker, opens and reads the current version. If no helper callback ran, the
		 * old version is set equal to the new one. The database is closed before the listener is
		 * called, so onBackground receives only the two numbers.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// open..
			mOldVersion = -1;
			DB.this.open();				
			mNewVersion = DB.this.mSQLiteDB.getVersion();
			if(mOldVersion == -1) mOldVersion = mNewVersion;
			
			// ...close
			DB.this.close();			
			
			if(dbDefinitionListener != null){
				dbDefinitionListener.onBackground(mOldVersion, mNewVersion);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {	
			super.onPostExecute(result);		
			
			if(dbDefinitionListener != null){
				// Reads the static fields again at this point rather than a saved copy, so another
				// open in between would change what onComplete sees.
				dbDefinitionListener.onComplete(mOldVersion, mNewVersion);
			}
		}
		
	}

	public interface DBDefinitionListener {
		public void onBackground(int oldVersion, int newVersion);
		public void onComplete(int oldVersion, int newVersion);
	}
	
	/**
	 * Static, so it holds no link to a DB instance. Its only channel back is the static
	 * mOldVersion field.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DBInfoBase info;

		public DatabaseHelper(Context context, DBInfoBase info)
		{
			super(context, info.getName(), null, info.getVersion());
			this.info = info;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Echo.i(this, "onCreate");
			// Runs every statement from getArray first, then every one from getIndex; either list
			// is skipped when null.
			if (info.getArray() != null)
			{
				for (String string : info.getArray())
				{
					db.execSQL(string);
				}
			}

			if (info.getIndex() != null)
			{
				for (String string : info.getIndex())
				{
					db.execSQL(string);
				}
			}

			// 0 tells DB.onCreate and dbDefinition that the database was newly created during this
			// open.
			mOldVersion = 0;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Schema changes are left to the DBInfoBase. The old version is recorded for
			// DB.onUpgrade and dbDefinition.
			info.onUpgrade(db, oldVersion, newVersion);
			mOldVersion = oldVersion;
		}
	}
}
