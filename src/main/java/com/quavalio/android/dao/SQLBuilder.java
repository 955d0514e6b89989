/*
 * Builds and runs SQLite statements through chained set calls. Each set method stores a clause
 * piece in a map under a fixed key (SELECT, FROM, WHERE_CONDITION with WHERE_VALUE, VALUES, SET
 * and others). commit opens the database, reads the keys that the chosen statement needs and calls
 * the matching SQLiteDatabase method. It then clears the map and the distinct flag. All instances
 * share one DatabaseHelper, and the static SQLInfo supplies its name, version, creation SQL and
 * upgrade step; row results land in mData.
 */
package com.quavalio.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavalio.android.Echo;
import com.quavalio.android.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SQLBuilder {
	/**
	 * Static, so each constructor call replaces it for every instance and for the helper's
	 * onCreate and onUpgrade.
	 */
	private static SQLInfo mSqlInfo; //SQL 정보
	/**
	 * Created once by getHelper; contexts passed later and later SQLInfo name or version values
	 * never reach it.
	 */
	private static DatabaseHelper mDbHelper; //우리가 생성한 Database
	/**
	 * Statement codes accepted by commit; OPEN_WRITEABLE and OPEN_READABLE are open modes, not
	 * statement codes.
	 */
	public final static int SELECT = 1;
	public final static int INSERT = 2;
	public final static int UPDATE = 3;
	public final static int DELETE = 4;
	public final static int OPEN_WRITEABLE = 5;
	public final static int OPEN_READABLE = 6;
	
	private Context mContext = null;
	/**
	 * Clause pieces keyed by clause name; list and map entries grow with repeated set calls, while
	 * single-string keys keep only the last value.
	 */
	private HashMap<String, Object> map;
	private SQLiteDatabase mDb;
	
	/**
	 * Rows from the latest SELECT commit or query call, null after a failed one.
	 */
	private SQLData mData;
	
	/**
	 * Applies to the next SELECT commit only, because commit resets it.
	 */
	private boolean mDistinct = false;

	public SQLBuilder(Context context, SQLInfo sqlInfo) {
		mContext = context;
		mSqlInfo = sqlInfo;
		map = new HashMap<String, Object>();
	}
	
	//DatabaseHelper 생성자
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {
			// Name and version come from the static SQLInfo as it stands when the helper is first
			// built.
			super(context, mSqlInfo.getName(), null, mSqlInfo.getVersion());
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Echo.i(this, "onCreate");
			String CREATE_TABLE_SQL[] = mSqlInfo.getArray();
			String CREATE_INDEX_SQL[] = null;
			// Every table statement runs before any index statement, so the indexes can refer to
			// tables created just before.
			for(String create : CREATE_TABLE_SQL) {
				db.execSQL(create);
			}
			
			CREATE_INDEX_SQL = mSqlInfo.getIndex();
			for(String index : CREATE_INDEX_SQL) {
				db.execSQL(index);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Migration is left entirely to SQLInfo.
			mSqlInfo.onUpgrade(db, oldVersion, newVersion);
		}
	}
	
    //DatabaseHelper 생성(싱클톤)
    public static synchronized DatabaseHelper getHelper(Context context){
        // Synchronized so that two threads opening at the same moment still end up sharing one
        // helper.
        if(mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }
        return mDbHelper;
    }
    
    //writable DB를 얻는다.
	public SQLBuilder open() throws SQLException {
		return this.open(OPEN_WRITEABLE);
	}
	
	//DB를 열어준다.
	public SQLBuilder open(int syntax) throws SQLException {
		return this.open(syntax, 3);
	}
	
	//DB를 회수만큼 몇번을 열어보고 안되면 에러냄.
	private SQLBuilder open(int syntax, int num) throws SQLException {
		// An open handle is reused whatever mode is asked for, so open(OPEN_READABLE) after open()
		// keeps the writable handle; a mode other than the two open codes leaves mDb as it was.
		if(mDb == null || !mDb.isOpen()) {
			mDbHelper = SQLBuilder.getHelper(mContext);
			try {
				if(syntax == OPEN_WRITEABLE) {
					mDb = mDbHelper.getWritableDatabase();
				} else if(syntax == OPEN_READABLE) {
					mDb = mDbHelper.getReadableDatabase();
				}
				return this;
			} catch(SQLiteException e) {
				Echo.w("Database is lock. retry "+num);
				e.printStackTrace();
				if(num == 0) throw new SQLException();
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				return this.open(syntax, num-1);
			}
		}
		return this;
	}
		
	public void close() { }
	
	/**
	 * Each call adds one column; the same name given twice is selected twice.
	 */
	public SQLBuilder setSelect(String column_name) {
		String key = "SELECT";
		
		ArrayList<String> columnList;
		if(map.containsKey(key)) {
			columnList = (ArrayList<String>) map.get(key);
		} else {
			columnList = new ArrayList<String>();
		}
		columnList.add(column_name);
		
		map.put(key, columnList);
		return this;
	}

	public SQLBuilder setFrom(String table_name) {
		String key = "FROM";
		map.put(key, table_name);
		return this;
	}
	
	public SQLBuilder setWhere(String condition_name, int condition_value) {
		return setWheres(condition_name+"=", ""+condition_value);
	}
	
	public SQLBuilder setWhere(String condition_name, String condition_sign, int condition_value) {
		return setWheres(condition_name+condition_sign, ""+condition_value);
	}
	
	public SQLBuilder setWhere(String condition_name, long condition_value) {
		return setWheres(condition_name+"=", ""+condition_value);
	}
	
	public SQLBuilder setWhere(String condition_name, String condition_sign, long condition_value) {
		return setWheres(condition_name+condition_sign, ""+condition_value);
	}
	
	public SQLBuilder setWhere(String condition_name, String condition_value) {
		return setWheres(condition_name+"=", condition_value);
	}
	
	public SQLBuilder setWhere(String condition_name, String condition_sign, String condition_value) {
		return setWheres(condition_name+condition_sign, condition_value);
	}
	
	/**
	 * Keeps the two lists parallel, condition i bound to value i. Example: setWhere("type", ">",
	 * 20) stores "type>?" with "20", so every value is bound as a string.
	 */
	private SQLBuilder setWheres(String condition, String condition_value) {
		String conditionKey = "WHERE_CONDITION";
		String valueKey = "WHERE_VALUE";
		
		ArrayList<String> whereConditions;
		ArrayList<String> whereValues;
		if(map.containsKey(conditionKey)) {
			whereConditions = (ArrayList<String>) map.get(conditionKey);
			whereValues = (ArrayList<String>) map.get(valueKey);
		} else {
			whereConditions = new ArrayList<String>();
			whereValues = new ArrayList<String>();
		}
		whereConditions.add(condition+"?");
		whereValues.add(condition_value);
		
		map.put(conditionKey, whereConditions);
		map.put(valueKey, whereValues);
		return this;
	}
	
	public SQLBuilder setOrderby(String column_name) {
		setOrderby(column_name, true);		
		return this;
	}
	
	/**
	 * Only one ordering is kept, a later call replacing the earlier one; the one-argument form
	 * passes true and so sorts descending.
	 */
	public SQLBuilder setOrderby(String column_name, boolean desc) {
		String key = "ORDERBY";
		String s = desc ? column_name+" DESC" : column_name+" ASC";
		map.put(key, s);
		return this;
	}
	
	public SQLBuilder setLimit(int limit_count) {
		String key = "LIMIT";
		map.put(key, ""+limit_count);
		return this;
	}
	
	/**
	 * Stored as "offset , count", which SQLite reads as skipping start_num rows; setLimit(20, 10)
	 * returns rows 21 to 30.
	 */
	public SQLBuilder setLimit(int start_num, int limit_count) {
		String key = "LIMIT";
		map.put(key, start_num+" , "+limit_count);
		return this;
	}
	
	public SQLBuilder setInsert(String table_name) {
		String key = "INSERT";
		map.put(key, table_name);
		return this;
	}

	public SQLBuilder setValues(String column_name, int column_value) {
		setValues(column_name, ""+column_value);
		return this;
	}
	
	public SQLBuilder setValues(String column_name, long column_value) {
		setValues(column_name, ""+column_value);
		return this;
	}
	
	/**
	 * A repeated column name keeps its last value; the int and long forms convert to strings
	 * first.
	 */
	public SQLBuilder setValues(String column_name, String column_value) {
		String key = "VALUES";

		HashMap<String, String> valueMap;
		if(map.containsKey(key)) {
			valueMap = (HashMap<String, String>) map.get(key);
		} else {
			valueMap = new HashMap<String, String>();
		}
		valueMap.put(column_name, column_value);
		
		map.put(key, valueMap);
		return this;
	}
	
	public SQLBuilder setUpdate(String table_name) {
		String key = "UPDATE";
		map.put(key, table_name);
		return this;
	}
	
	/**
	 * Same keying as setValues: one entry per column, last value wins.
	 */
	public SQLBuilder setSet(String column_name, String column_value) {
		String key = "SET";

		HashMap<String, String> setMap;
		if(map.containsKey(key)) {
			setMap = (HashMap<String, String>) map.get(key);
		} else {
			setMap = new HashMap<String, String>();
		}
		setMap.put(column_name, column_value);
		
		map.put(key, setMap);		
		return this;
	}
	
	public SQLBuilder setDelete(String table_name) {
		String key = "DELETE";
		map.put(key, table_name);
		return this;
	}

	public SQLBuilder setHaving(String condition) {
		String key = "HAVING";
		map.put(key, condition);
		return this;
	}
	
	public SQLBuilder setGroupby(String column_name) {
		String key = "GROUPBY";
		map.put(key, column_name);
		return this;
	}
	
	/**
	 * Returns false on missing keys and on a failed statement, and for UPDATE or DELETE also when
	 * no row was touched. A lock failure in this first open is only logged, and the statement
	 * still runs on whatever mDb holds.
	 */
	public boolean commit(int syntax) {
		try {
			this.open();
		} catch(SQLException e) {
			e.printStackTrace();
			Echo.d("Database is lock. Please retry again.");
		}
		
		String table = null, groupby = null, orderby = null, limit = null, having = null;
		String where = null;
		String wheres[] = null, where_values[] = null, column_names[] = null;
		Cursor cursor = null; 
		boolean return_value = true; 
		
		switch(syntax) {
			case SQLBuilder.SELECT :
				this.open(SQLBuilder.OPEN_READABLE);
				// Without both columns and a table nothing runs, though the map is still cleared
				// at the end.
				if(!map.containsKey("SELECT") || !map.containsKey("FROM") || map.get("SELECT") == null || map.get("FROM") == null) {
					return_value = false;
					Echo.e(this, "SELECT NOT ENOUGH KEY ERROR");
				} else {
					ArrayList<String> columnList = (ArrayList<String>) map.get("SELECT");				
					int len = columnList.size();
					column_names = new String[len];
					for(int i = 0; i < len ; i++) {
						column_names[i] = columnList.get(i);
					}
					table = (String) map.get("FROM");
					
					
					// The conditions go to Util.implode with " AND " as separator, and the values
					// bind in order to the ? marks.
					if(map.containsKey("WHERE_CONDITION")) {
						ArrayList<String> whereConditions = (ArrayList<String>) map.get("WHERE_CONDITION");
						ArrayList<String> whereValues = (ArrayList<String>) map.get("WHERE_VALUE");
						len = whereConditions.size();
						wheres = new String[len];
						where_values = new String[len];
						for(int i = 0; i < len ; i++) {
							wheres[i] = whereConditions.get(i);
							where_values[i] = whereValues.get(i);
						}
						where = Util.implode(" AND ", wheres);
					}
					
					if(map.containsKey("GROUPBY")) {
						groupby =  (String) map.get("GROUPBY");
					}
					
					if(map.containsKey("HAVING")) {
						having =  (String) map.get("HAVING");
					}
					
					if(map.containsKey("ORDERBY")) {
						orderby = (String) map.get("ORDERBY");
					}
					
					if(map.containsKey("LIMIT")) {
						limit = (String) map.get("LIMIT");
					}
					
					try {
						// SQLData must copy the rows in its constructor, because the cursor is
						// closed in finally. If the query fails, mData is null and the result is
						// false.
						cursor = mDb.query(mDistinct, table, column_names, where, where_values, groupby, having, orderby, limit);
						mData = new SQLData(cursor);
					} catch(SQLException e) {
						e.printStackTrace();
						Echo.e(e.getMessage());
						return_value = false;
						mData = null;
					} finally {
						if(cursor != null && !cursor.isClosed()) cursor.close();
					}
				}
				break;
				
			case SQLBuilder.INSERT : 
				this.open();
				if(!map.containsKey("INSERT") || !map.containsKey("VALUES")) {
					return_value = false;
					Echo.e(this, "INSERT NOT ENOUGH KEY ERROR");
				} else {
					ContentValues columns = new ContentValues();
					HashMap<String, String> valueMap =  (HashMap<String, String>) map.get("VALUES");
					
					Set<String> keySet = valueMap.keySet();
					Object[] map_keys = keySet.toArray();
					int len = map_keys.length;
					for(int i = 0; i < len; i++) {
						String key = (String) map_keys[i];
						columns.put(key, valueMap.get(key));
					}
					
					mDb.beginTransaction();						
					// insert returns -1 on failure, which turns the result false.
					long result = mDb.insert((String) map.get("INSERT"), null, columns);
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
					if(result < 0) return_value = false;
				}
				break;
				
			case SQLBuilder.UPDATE : 
				this.open();
				if(!map.containsKey("UPDATE") || !map.containsKey("SET")) {
					return_value = false;
					Echo.e(this, "UPDATE NOT ENOUGH KEY ERROR");
				} else {
					table = (String) map.get("UPDATE");
					
					ContentValues values = new ContentValues();
					HashMap<String, String> setMap =  (HashMap<String, String>) map.get("SET");
					
					Set<String> keySet = setMap.keySet();
					Object[] map_keys = keySet.toArray();
					int len = map_keys.length;
					for(int i = 0; i < len; i++) {
						String key = (String) map_keys[i];
						values.put(key, setMap.get(key));
					}
					
					if(map.containsKey("WHERE_CONDITION")) {
						ArrayList<String> whereConditions = (ArrayList<String>) map.get("WHERE_CONDITION");
						ArrayList<String> whereValues = (ArrayList<String>) map.get("WHERE_VALUE");
						len = whereConditions.size();
						wheres = new String[len];
						where_values = new String[len];
						for(int i = 0; i < len ; i++) {
							wheres[i] = whereConditions.get(i);
							where_values[i] = whereValues.get(i);
						}
						where = Util.implode(" AND ", wheres);
					}
					
					mDb.beginTransaction();
					try {
						// Zero affected rows counts as failure even when the statement ran; with
						// no WHERE keys, where stays null and every row is updated.
						if(mDb.update(table, values, where, where_values) > 0) return_value = true;
						else return_value = false;
						mDb.setTransactionSuccessful();
					} catch(SQLException e) {
						e.printStackTrace();
						Echo.e(e.getMessage());
						return_value = false;
					} finally {
						mDb.endTransaction();
					}
				}
				break;
				
			case SQLBuilder.DELETE :
				this.open();
				if(!map.containsKey("DELETE")) {
					return_value = false;
					Echo.e(this, "DELETE NOT ENOUGH KEY ERROR");
				} else {
					table = (String) map.get("DELETE");
					
					if(map.containsKey("WHERE_CONDITION")) {
						ArrayList<String> whereConditions = (ArrayList<String>) map.get("WHERE_CONDITION");
						ArrayList<String> whereValues = (ArrayList<String>) map.get("WHERE_VALUE");
						int len = whereConditions.size();
						wheres = new String[len];
						where_values = new String[len];
						for(int i = 0; i < len ; i++) {
							wheres[i] = whereConditions.get(i);
							where_values[i] = whereValues.get(i);
						}
						where = Util.implode(" AND ", wheres);
					}
					
					mDb.beginTransaction();
					try {
						// Same rule as UPDATE: zero deleted rows gives false, and a null where
						// deletes every row.
						if(mDb.delete(table, where, where_values) > 0) {
							return_value = true;
						} else {
							return_value = false;
						}
						mDb.setTransactionSuccessful();
					} catch(SQLException e) {
						e.printStackTrace();
						Echo.e(e.getMessage());
						return_value = false;
					} finally {
						mDb.endTransaction();
					}
					
				}
				break;
		}
		// Runs for every statement code and outcome, so the builder is ready for the next
		// statement without clear; an unknown code matches no case and returns true.
		this.map.clear();
		mDistinct = false;
		
		return return_value;
	}

	/**
	 * Runs the SQL as given, with no bound arguments. mData is replaced by each result, an empty
	 * one included, and is null when the query fails.
	 */
	public SQLData query(String sql) {
		Cursor cursor = null;
		mData = null;
		try {
			this.open();
			mDb.beginTransaction();
			cursor = mDb.rawQuery(sql, null);
			mDb.setTransactionSuccessful();
			mData = new SQLData(cursor);
		} catch(SQLException e) {
			e.printStackTrace();
			Echo.e(e.getMessage());
		} catch(IllegalStateException e) {
			e.printStackTrace();
			Echo.e(e.getMessage());
			this.open();
			// The nested call sets the mData field, which this outer call then returns.
			this.query(sql);
		} catch(NullPointerException e) {
			e.printStackTrace();
		} finally {
			// The transaction is ended only if still open, and the cursor is closed after SQLData
			// has been built from it.
			if(mDb != null && mDb.isOpen() && mDb.inTransaction()) mDb.endTransaction();
			if(cursor != null && !cursor.isClosed()) cursor.close();
			this.close();
		}
		return mData;
	}
	
	public SQLData getSelect() {
		if(mData == null) {
			Echo.e(this, "select data is null");
		}
		return mData;
	}

	public String getInsertId() {
		String query = " SELECT LAST_INSERT_ROWID() AS id ";
		// Reads LAST_INSERT_ROWID through the shared helper's database, so call it right after an
		// INSERT commit; the result's "id" column holds the row id.
		return this.query(query).getString("id");
	}
	
	public SQLBuilder setDistinct(boolean distinct) {
		mDistinct = distinct;
		return this;
	}
	
	/**
	 * Leaves mDistinct and mData as they are.
	 */
	public boolean clear() {
		this.map.clear();
		return true;
	}
}
