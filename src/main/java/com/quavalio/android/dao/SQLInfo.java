/*
 * Declares a database's name, version, two string arrays and an upgrade callback taking old and
 * new versions.
 */
package com.quavalio.android.dao;

import android.database.sqlite.SQLiteDatabase;

public interface SQLInfo {
    public String getName();
    public int getVersion();
    public String[] getArray();
    public String[] getIndex();
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
