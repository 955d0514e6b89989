/*
 * Copies a cursor's rows into SQLRow maps and a flat value list, in the same way as SQLData, with
 * a lazily cached JSON view. It differs in its empty cases. The first-row helpers never return
 * null: they give an empty SQLRow or an empty string when there are no rows or no such key.
 */
package com.quavalio.android.dao;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLResult {
    private ArrayList<SQLRow> mSQLRowList;
    private ArrayList<String> mStringList;
    private ArrayList<JSONObject> mJsonList;
    
    /**
     * Reads every row and then closes the cursor in finally, so the cursor is unusable afterwards;
     * a null cursor leaves both lists empty.
     */
    public SQLResult(Cursor cursor) {
        mSQLRowList = new ArrayList<SQLRow>();
        mStringList = new ArrayList<String>();
        
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                String col[], str;

                // On an empty cursor this is true straight away, so getCount returns 0.
                while (!cursor.isAfterLast()) {
                    SQLRow result = new SQLRow();
                    col = cursor.getColumnNames();

                    for (int i = 0; i < col.length; i++) {
                        str = cursor.getString(cursor.getColumnIndex(col[i]));
                        result.put(col[i], str);
                        mStringList.add(str);
                    }
                    mSQLRowList.add(result);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            // An SQLException keeps the rows read so far instead of propagating.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    public ArrayList<SQLRow> getSQLRowList() {
        return mSQLRowList;
    }
    
    public ArrayList<String> getStringList(){
        return mStringList;
    }
    
    /**
     * Built on the first call and reused afterwards; each row's keys become JSON fields with their
     * string values.
     */
    public ArrayList<JSONObject> getJsonList() {
        if(mJsonList != null){
            return mJsonList;
        }else{
            mJsonList = new ArrayList<JSONObject>();
            
            for (SQLRow row : mSQLRowList) {
                JSONObject jobj = new JSONObject();
                
                Iterator<String> it = row.keySet().iterator();
                
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    try {
                        jobj.put(key, row.get(key));
                    } catch (JSONException e) {
                    e.printStackTrace();
                    }
                }
                
                mJsonList.add(jobj);
            }
            
            return mJsonList;
        }
    }
    
    public SQLRow getSQLRow(){
        // With no rows this returns a new, unattached empty row, so callers need no null check.
        return mSQLRowList.size() > 0 ? mSQLRowList.get(0) : new SQLRow();
    }
    
    public String getString(String key){
        // The containsKey test turns a missing column into an empty string rather than null.
        return (mSQLRowList.size() > 0 && mSQLRowList.get(0).containsKey(key)) ? mSQLRowList.get(0).get(key) : "";
    }
    
    public int getCount(){
        return mSQLRowList.size();
    }
    
    /**
     * An inner class, so each instance belongs to an enclosing SQLResult; it adds no members
     * beyond HashMap.
     */
    public class SQLRow extends HashMap<String, String> { private static final long serialVersionUID = -5066596799158771109L; }
}
