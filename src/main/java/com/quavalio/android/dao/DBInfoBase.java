/*
 * Describes one database for DB2: its file name, schema version, create statements, index
 * statements and upgrade steps.
 */
package com.quavalio.android.dao;

import android.database.sqlite.SQLiteDatabase;

public interface DBInfoBase {

	public abstract String getName();

	public abstract int getVersion();

	public abstract String[] getArray();

	public abstract String[] getIndex();

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

}
