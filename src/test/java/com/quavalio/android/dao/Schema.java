package com.quavalio.android.dao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.concurrent.Callable;

/** The caller's database: one table with an index; upgrades are recorded and can be made to fail. */
public class Schema implements DBInfoBase, SQLInfo {
	final String name;
	final int version;
	int failUpgrades;
	String upgraded;

	public Schema(String name, int version) {
		this.name = name;
		this.version = version;
	}

	public String getName() { return name; }
	public int getVersion() { return version; }
	public String[] getArray() { return new String[] {"CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, price INTEGER)"}; }
	public String[] getIndex() { return new String[] {"CREATE INDEX item_name ON item (name)"}; }

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (failUpgrades-- > 0) throw new IllegalStateException("database is busy");
		upgraded = oldVersion + ">" + newVersion;
	}

	/** Runs the main looper until done says so, for at most 10 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
