/*
 * Covers three SQLite helpers against the Schema table item(_id, name, price) and its name index:
 * DB with its own fluent statement methods, DB2 through DB2.Builder, and SQLBuilder. Each test
 * uses its own database file. Selects fill an SQLResult, which rows flattens to "name=price"
 * pairs, and the tests expect writes that change nothing or fail to report false. Other tests
 * cover handing an upgrade to Schema.onUpgrade, the asynchronous dbDefinition callbacks, retrying
 * a query whose upgrade throws, and failed statements leaving no transaction open.
 */
package com.quavalio.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import com.quavalio.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static String rows(SQLResult result) {
		StringBuilder sb = new StringBuilder();
		// Values are read back as strings by column name, so price 4 prints as "4".
		for (SQLResult.SQLRow row : result.getSQLRowList()) sb.append(row.get("name")).append('=').append(row.get("price")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void dbCreatesTablesAndCommitsEveryStatement() {
		DB db = new DB(app, new Schema("db.db", 1));
		assertTrue(db.onCreate());
		db.setSelect("name").setFrom("sqlite_master").setWhere("type", "index").commit(DB.SYNTAX_SELECT);
		// sqlite_master lists schema objects. getString reads the first result row, which is
		// expected to be the item_name index from Schema.getIndex.
		assertEquals("item_name", db.getResult().getString("name"));
		assertTrue(db.setInsert("item").setValues("name", "pen").setValues("price", 3).commit(DB.SYNTAX_INSERT));
		// The new _id comes back as a String. The first row of the fresh AUTOINCREMENT table gets
		// 1.
		assertEquals("1", db.getInsertId());
		// The price is passed as a long here, so setValues accepts both Integer and Long.
		db.setInsert("item").setValues("name", "ink").setValues("price", 5L).commit(DB.SYNTAX_INSERT);
		db.setInsert("item").setValues("name", "cap").setValues("price", 5).commit(DB.SYNTAX_INSERT);
		assertTrue(db.setUpdate("item").setSet("price", 4).setWhere("name", "pen").commit(DB.SYNTAX_UPDATE));
		// No row has _id 99, so the update changes nothing and reports false.
		assertFalse(db.setUpdate("item").setSet("price", 9).setWhere("_id", 99).commit(DB.SYNTAX_UPDATE));
		assertTrue(db.setDelete("item").setWhere("name", "=", "ink").commit(DB.SYNTAX_DELETE));
		// An insert with no values is expected to report false.
		assertFalse(db.setInsert("item").commit(DB.SYNTAX_INSERT));

		// The remaining rows are pen at 4 and cap at 5. With false, setOrderby sorts ascending,
		// giving "pen=4 cap=5". setLimit(0, 5) is an offset and a count.
		db.setSelect("name").setSelect("price").setFrom("item").setWhere("price", ">=", 4).setOrderby("price", false).setLimit(0, 5).commit(DB.SYNTAX_SELECT);
		assertEquals("pen=4 cap=5", rows(db.getResult()));
		// The one-argument setOrderby sorts descending, so limit 1 keeps the highest price, cap=5.
		db.setSelect("name").setSelect("price").setFrom("item").setOrderby("price").setLimit(1).commit(DB.SYNTAX_SELECT);
		assertEquals("cap=5", rows(db.getResult()));
		// The distinct grouped prices are 4 and 5, so the result has two rows.
		db.setDistinct(true).setSelect("price").setFrom("item").setGroupby("price").setHaving("COUNT(*) > 0").commit(DB.SYNTAX_SELECT);
		assertEquals(2, db.getResult().getCount());
		assertEquals("2", db.query("SELECT COUNT(*) AS n FROM item").getString("n"));
		// Single quotes are doubled, which is SQLite's escape inside string literals.
		assertEquals("O''Neil", db.addSlashes("O'Neil"));
	}

	@Test
	public void dbHandsUpgradeToInfoAndReportsVersions() throws Exception {
		// Creates up.db directly at version 1, so DB meets an older file and must upgrade it to
		// Schema's version 2.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("up.db"), null);
		old.setVersion(1);
		old.close();
		Schema info = new Schema("up.db", 2);
		DB db = new DB(app, info);
		// Schema.onUpgrade records "oldVersion>newVersion", which proves DB passed 1 and 2.
		assertTrue(db.onUpgrade());
		assertEquals("1>2", info.upgraded);
		assertFalse(db.onCreate());

		final ArrayList<String> seen = new ArrayList<String>();
		db.dbDefinition(new DB.DBDefinitionListener() {
			public void onBackground(int oldVersion, int newVersion) { seen.add("bg " + oldVersion + ">" + newVersion); }
			public void onComplete(int oldVersion, int newVersion) { seen.add("done " + oldVersion + ">" + newVersion); }
		});
		Wait.until(() -> seen.size() == 2);
		// The upgrade has already run, so both versions are 2, and onBackground is reported before
		// onComplete.
		assertEquals("[bg 2>2, done 2>2]", seen.toString());
	}

	@Test
	public void db2BuilderGivesSelectedRows() throws Exception {
		DB2 db = new DB2(app, new Schema("db2.db", 1));
		assertTrue(db.onCreate());
		// Each statement uses a new Builder over the same DB2.
		assertTrue(new DB2.Builder(db).setInsert("item").setValues("name", "pen").setValues("price", 3).commit());
		assertEquals("1", db.getInsertId());
		new DB2.Builder(db).setInsert("item").setValues("name", "ink").setValues("price", 5).commit();
		new DB2.Builder(db).setInsert("item").setValues("name", "cap").setValues("price", 7L).commit();
		assertTrue(new DB2.Builder(db).setUpdate("item").setSet("price", 4).setWhere("name", "pen").commit());
		// Removes cap, the only row priced above 6.
		assertTrue(new DB2.Builder(db).setDelete("item").setWhere("price", ">", 6).commit());
		// A builder with only a table and no statement type is expected to report false.
		assertFalse(new DB2.Builder(db).setFrom("item").commit());

		// getResult runs the select without commit. Ascending order gives pen=4 then ink=5.
		SQLResult result = new DB2.Builder(db).setSelect("name").setSelect("price").setFrom("item")
				.setWhere("price", "<", 9).setOrderby("price", false).setLimit(0, 5).getResult();
		assertEquals("pen=4 ink=5", rows(result));
		// The one-argument setOrderby sorts descending here as well, so limit 1 gives the higher
		// price, 5.
		result = new DB2.Builder(db).setDistinct(true).setSelect("price").setFrom("item").setGroupby("price").setHaving("COUNT(*) > 0").setOrderby("price").setLimit(1).getResult();
		assertEquals("5", result.getString("price"));
		assertEquals("it''s", db.addSlashes("it's"));

		final ArrayList<String> seen = new ArrayList<String>();
		db.dbDefinition(new DB2.DBDefinitionListener() {
			public void onBackground(int oldVersion, int newVersion) { }
			public void onComplete(int oldVersion, int newVersion) { seen.add(oldVersion + ">" + newVersion); }
		});
		Wait.until(() -> seen.size() == 1);
		// This file was never upgraded, so the callback reports 1>1.
		assertEquals("[1>1]", seen.toString());
	}

	@Test
	public void db2QueryReturnsTheRetriedResult() {
		Schema info = new Schema("retry.db", 2);
		DB2 db = new DB2(app, info);
		// Opening and closing creates retry.db at version 2. The lines below then reset it to 1 so
		// the next open runs the upgrade again.
		db.open();
		db.close();
		SQLiteDatabase other = SQLiteDatabase.openDatabase(app.getDatabasePath("retry.db").getPath(), null, 0);
		other.setVersion(1);
		other.close();
		// Both tries of the first open fail, so the query meets the closed handle and retries.
		info.failUpgrades = 2;
		// Schema.onUpgrade throws while its counter was still positive before the decrement. With
		// 2, the first two calls throw and the third records "1>2".
		SQLResult result = db.query("SELECT COUNT(*) AS n FROM item");
		assertEquals("1>2", info.upgraded);
		// item was created empty, so COUNT(*) is "0".
		assertEquals("0", result.getString("n"));

		// An open that keeps failing ends the query with null.
		DB one = new DB(app, info);
		// Opening and closing through DB as well, then closing DB2, lets the version be set back
		// to 1 with no handle left open.
		one.open();
		one.close();
		db.close();
		other = SQLiteDatabase.openDatabase(app.getDatabasePath("retry.db").getPath(), null, 0);
		other.setVersion(1);
		other.close();
		// The counter effectively never reaches zero, so every upgrade attempt throws.
		info.failUpgrades = Integer.MAX_VALUE;
		assertNull(db.query("SELECT COUNT(*) AS n FROM item"));
		assertNull(one.query("SELECT COUNT(*) AS n FROM item"));
	}

	/**
	 * set(null, null) works only on a static field, so SQLBuilder keeps one helper per class.
	 * Clearing it lets each test's SQLBuilder open its own named file.
	 */
	private SQLBuilder newSQLBuilder(String name) throws Exception {
		Field helper = SQLBuilder.class.getDeclaredField("mDbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		return new SQLBuilder(app, new Schema(name, 1));
	}

	private static boolean inTransaction(SQLiteOpenHelper helper) {
		// Asks the same helper the code under test uses, so an open transaction left by a failed
		// statement shows up here.
		return helper.getWritableDatabase().inTransaction();
	}

	@Test
	public void failedQueriesEndTheirTransactions() throws Exception {
		Schema info = new Schema("bad.db", 1);
		DB db = new DB(app, info);
		db.query("SELECT 1 AS n");
		// The item table has no titel column, so the query fails and returns null.
		assertNull(db.query("SELECT titel FROM item"));
		db.setInsert("item").setValues("name", "a").commit(DB.SYNTAX_INSERT);
		db.setInsert("item").setValues("name", "b").commit(DB.SYNTAX_INSERT);
		// Setting row 2's _id to 1 collides with the primary key of row 1, so the update fails.
		assertFalse(db.setUpdate("item").setSet("_id", 1).setWhere("_id", 2).commit(DB.SYNTAX_UPDATE));
		assertFalse(db.setDelete("missing").commit(DB.SYNTAX_DELETE));
		// After the failed query, update and delete, the shared writable database must hold no
		// open transaction.
		assertFalse(inTransaction(DB.getHelper(app, info)));
		assertFalse(db.setSelect("titel").setFrom("item").commit(DB.SYNTAX_SELECT));
		// A failed select leaves no result behind.
		assertNull(db.getResult());

		info = new Schema("bad2.db", 1);
		DB2 db2 = new DB2(app, info);
		db2.query("SELECT titel FROM item");
		new DB2.Builder(db2).setInsert("item").setValues("name", "a").commit();
		new DB2.Builder(db2).setInsert("item").setValues("name", "b").commit();
		assertFalse(new DB2.Builder(db2).setUpdate("item").setSet("_id", 1).setWhere("_id", 2).commit());
		assertFalse(new DB2.Builder(db2).setDelete("missing").commit());
		assertFalse(new DB2.Builder(db2).setSelect("titel").setFrom("item").commit());
		assertFalse(inTransaction(DB2.getHelper(app, info)));

		SQLBuilder sql = newSQLBuilder("bad3.db");
		sql.query("SELECT 1 AS n");
		assertNull(sql.query("SELECT titel FROM item"));
		sql.setInsert("item").setValues("name", "a").commit(SQLBuilder.INSERT);
		sql.setInsert("item").setValues("name", "b").commit(SQLBuilder.INSERT);
		// SQLBuilder's setSet is given the value as a String.
		assertFalse(sql.setUpdate("item").setSet("_id", "1").setWhere("_id", 2).commit(SQLBuilder.UPDATE));
		assertFalse(sql.setDelete("missing").commit(SQLBuilder.DELETE));
		assertFalse(inTransaction(SQLBuilder.getHelper(app)));
		assertFalse(sql.setSelect("titel").setFrom("item").commit(SQLBuilder.SELECT));
		assertNull(sql.getSelect());
		// An SQLData built from null yields an empty list rather than throwing.
		assertEquals(0, new SQLData(null).getJSONArrayList().size());
	}

	@Test
	public void sqlBuilderCommitsAndSelects() throws Exception {
		SQLBuilder sql = newSQLBuilder("builder.db");
		assertTrue(sql.setInsert("item").setValues("name", "pen").setValues("price", 3).commit(SQLBuilder.INSERT));
		assertEquals("1", sql.getInsertId());
		sql.setInsert("item").setValues("name", "ink").setValues("price", 5L).commit(SQLBuilder.INSERT);
		sql.setInsert("item").setValues("name", "cap").setValues("price", 7).commit(SQLBuilder.INSERT);
		// The new price is given as the String "4". The later select reads it back as 4.
		assertTrue(sql.setUpdate("item").setSet("price", "4").setWhere("name", "pen").commit(SQLBuilder.UPDATE));
		// Removes cap (7) with a Long operand.
		assertTrue(sql.setDelete("item").setWhere("price", ">", 6L).commit(SQLBuilder.DELETE));
		// A select with no table is expected to report false.
		assertFalse(sql.setSelect("name").commit(SQLBuilder.SELECT));

		assertTrue(sql.setSelect("name").setSelect("price").setFrom("item").setWhere("price", "<", 9)
				.setOrderby("price", false).setLimit(0, 5).commit(SQLBuilder.SELECT));
		ArrayList<HashMap<String, String>> rows = sql.getSelect().getHashMapArrayList();
		// Ascending by price: pen (4) is the first row and ink (5) the second.
		assertEquals("pen", rows.get(0).get("name"));
		assertEquals("5", rows.get(1).get("price"));
		// The descending order with limit 1 keeps price 5.
		sql.setDistinct(true).setSelect("price").setFrom("item").setGroupby("price").setHaving("COUNT(*) > 0").setOrderby("price").setLimit(1).commit(SQLBuilder.SELECT);
		assertEquals("5", sql.getSelect().getString("price"));
		assertEquals("2", sql.query("SELECT COUNT(*) AS n FROM item").getString("n"));
		// A query that matches nothing returns an empty result with count 0, not null.
		assertEquals(0, sql.query("SELECT name FROM item WHERE price > 99").getCount());
	}
}
