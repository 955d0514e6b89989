/*
 * Wraps the context's default SharedPreferences in static typed helpers, which Koapp uses to cache
 * the device id. Every read falls back to a default when the key is absent: "", 0 or false unless
 * one is passed. Every write opens a new editor, stores one key and commits it synchronously,
 * returning whether the commit succeeded.
 */
package com.quavalio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 환경 설정
 */
public class Prefs {


    /**
     * Fetched on each call rather than kept in a field, so no Context is retained between calls.
     */
    private static SharedPreferences getPref(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs;
    }

    /**
     * Each write gets its own editor, so separate setPref calls are never batched into one commit.
     */
    private static SharedPreferences.Editor getPrefEditor(Context context)  {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        return editor;
    }

    /************************************************************
     * 캐쉬에서 문자열 읽기
     ************************************************************/
    public static String getStringPref(Context context, String prefKey) {
        // Koapp relies on this "" default to tell that no MAC id has been cached yet.
        String prefValue = getPref(context).getString(prefKey, "");
        return prefValue;
    }

    public static String getStringPref(Context context, String prefKey, String defValue) {
        String prefValue = getPref(context).getString(prefKey, defValue);
        return prefValue;
    }

    /************************************************************
     * 캐쉬에서 정수 읽기
     ************************************************************/
    public static int getIntPref(Context context, String prefKey) {
        // A key stored under another type, such as a long from setPref, makes getInt throw
        // ClassCastException instead of returning the default.
        int prefValue = getPref(context).getInt(prefKey, 0);
        return prefValue;
    }

    public static int getIntPref(Context context, String prefKey, int defValue) {
        int prefValue = getPref(context).getInt(prefKey, defValue);
        return prefValue;
    }

    /************************************************************
     * 캐쉬에서 롱형 정수 읽기
     ************************************************************/
    public static long getLongPref(Context context, String prefKey) {
        long prefValue = getPref(context).getLong(prefKey, 0);
        return prefValue;
    }

    /**
     * The int default is widened to long, so getLongPref(ctx, key, 5) returns 5L when the key is
     * missing.
     */
    public static long getLongPref(Context context, String prefKey, int defValue) {
        long prefValue = getPref(context).getLong(prefKey, defValue);
        return prefValue;
    }

    /************************************************************
     * 캐쉬에서 1,0 얻기(true, false)
     ************************************************************/
    public static boolean getBooleanPref(Context context, String prefKey) {
        boolean prefValue = getPref(context).getBoolean(prefKey, false);
        return prefValue;
    }

    public static boolean getBooleanPref(Context context, String prefKey, boolean defValue) {
        boolean prefValue = getPref(context).getBoolean(prefKey, defValue);
        return prefValue;
    }


    /************************************************************
     * 문자열을 캐쉬에 저장
     ************************************************************/
    public static boolean setPref(Context context, String prefKey, String prefValue) {
        // commit() writes to storage before returning, so it blocks the calling thread; false
        // means the write failed.
        boolean resultValue = getPrefEditor(context).putString(prefKey, prefValue).commit();
        return resultValue;
    }

    /************************************************************
     *  정수를 캐쉬에 저장
     ************************************************************/
    public static boolean setPref(Context context, String prefKey, int prefValue) {
        // Overloads are chosen by the argument's static type: setPref(ctx, key, 5) stores an int
        // and setPref(ctx, key, 5L) a long, and only the matching getter reads each back.
        boolean resultValue = getPrefEditor(context).putInt(prefKey, prefValue).commit();
        return resultValue;
    }

    /************************************************************
     * 롱형 정수를 캐쉬에 저장
     ************************************************************/
    public static boolean setPref(Context context, String prefKey, long prefValue) {
        boolean resultValue = getPrefEditor(context).putLong(prefKey, prefValue).commit();
        return resultValue;
    }

    /************************************************************
     *  1,0을 캐쉬에 저장(true, false)
     ************************************************************/
    public static boolean setPref(Context context, String prefKey, boolean prefValue) {
        boolean resultValue = getPrefEditor(context).putBoolean(prefKey, prefValue).commit();
        return resultValue;
    }


    /************************************************************
     *  캐쉬에서 삭제
     ************************************************************/
    public static boolean delPref(Context context, String prefKey) {
        // Removing an absent key still commits and returns the commit result.
        boolean resultValue = getPrefEditor(context).remove(prefKey).commit();
        return resultValue;
    }



}
