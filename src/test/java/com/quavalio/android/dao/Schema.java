package com.quavalio.android.dao;

import android.database.sqlite.SQLiteDatabase;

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
}
