/*
 * Copies a database cursor into memory when constructed. Each row becomes a map from column name
 * to string value, and every value is also appended, row by row, to one flat list. A JSON view is
 * built from the maps the first time it is asked for and then cached. The first-row helpers read
 * only the first map and return null when there are no rows.
 */
package com.quavalio.android.dao;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLData {
    
    /**
     * One map per row, in cursor order; holds the same values as mStringList, grouped by row.
     */
    private ArrayList<HashMap<String, String>> mMapList;
    private ArrayList<JSONObject> mJSONList;
    /**
     * Flat copy of every value: 2 rows of 3 columns give 6 entries, ordered row 1 columns then row
     * 2 columns, in getColumnNames order.
     */
    private ArrayList<String> mStringList;
    
    /**
     * Copies every row into memory and closes the cursor, so callers must not reuse it afterwards.
     * With a null cursor the lists are empty, and getCount returns 0.
     */
    public SQLData(Cursor cursor) {
        mMapList = new ArrayList<HashMap<String, String>>();
        mStringList = new ArrayList<String>();
        
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                
                String col[], str;

                // An empty cursor is already after last once moved to first, so no rows are added.
                while (!cursor.isAfterLast()) {
                    HashMap<String, String> result = new HashMap<String, String>();
                    col = cursor.getColumnNames();

                    for (int i = 0; i < col.length; i++) {
                        str = cursor.getString(cursor.getColumnIndex(col[i]));
                        result.put(col[i], str);
                        mStringList.add(str);
                    }
                    mMapList.add(result);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            // Rows read before the failure stay in the lists, so a partial result is returned
            // rather than an exception.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor is closed either way.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    public ArrayList<HashMap<String, String>> getHashMapArrayList() {
        return mMapList;
    }
    
    /**
     * Built once from mMapList and cached; rows added to the map list later do not appear in it.
     */
    public ArrayList<JSONObject> getJSONArrayList() {
        if(mJSONList != null){
            return mJSONList;
        }else{
            mJSONList = new ArrayList<JSONObject>();
            
            for (HashMap<String, String> row : mMapList) {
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
                
                mJSONList.add(jobj);
            }
            
            return mJSONList;
        }
    }
    
    public ArrayList<String> getStringArrayList() {
        return mStringList;
    }
    
    public HashMap<String, String> getHashMap(){
        return mMapList != null && mMapList.size() > 0 ? mMapList.get(0) : null;
    }
    
    /**
     * Returns null both when there are no rows and when the first row lacks the key.
     */
    public String getString(String key){
        return (mMapList != null && mMapList.size() > 0) ? mMapList.get(0).get(key) : null;
    }
    
    public int getCount(){
        return mMapList == null ? 0 : mMapList.size();
    }
}
