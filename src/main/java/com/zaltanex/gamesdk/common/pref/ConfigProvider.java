/*
 * Serves string settings from one private SharedPreferences file through a content URI, so callers
 * such as Pref read and write keys with resolver calls. onCreate rebuilds the preference file
 * name, authority and data URI from the running package name and registers the one path with the
 * shared matcher; every later call depends on those static fields. insert and update store all
 * given values, query returns a one-row cursor for one key, and delete removes one key.
 */
package com.zaltanex.gamesdk.common.pref;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.common.Machine;

import java.util.Iterator;
import java.util.Map;

public class ConfigProvider extends ContentProvider {

    public static String AUTHORITY = "com.zaltanex.gamesdk.metadata.provider";

    public static UriMatcher SURIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static final String PATH = "data";

    public static final int CODE_STR = 0x0102;//string

    /**
     * Rebuilt in onCreate from the package-based authority; Pref reads this field, so its calls
     * reach this provider only after that rebuild.
     */
    public static Uri URI_DATA_STR = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    /**
     * Name of the SharedPreferences file, set in onCreate to the package name plus ".config".
     */
    public static String TAG;

    @Override
    public boolean onCreate() {
        TAG = Machine.getPackageName(getContext()) + ".config";
        AUTHORITY = Machine.getPackageName(getContext()) + ".metadata.provider";
        // A URI with any other authority or path matches NO_MATCH, and each operation below then
        // does nothing for it.
        SURIMATCHER.addURI(AUTHORITY, PATH, CODE_STR);
        PrintLog.d(URI_DATA_STR.toString());
        URI_DATA_STR = Uri.parse("content://" + AUTHORITY + "/" + PATH);
        PrintLog.d(URI_DATA_STR.toString());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection is the key to remove; a null key or an unmatched URI leaves the file
        // untouched, and 0 is returned in every case.
        if (uri != null && selection != null) {
            switch (SURIMATCHER.match(uri)) {
                case CODE_STR:
                    SharedPreferences.Editor editor = getContext().getSharedPreferences(TAG,
                            Context.MODE_PRIVATE).edit();
                    editor.remove(selection);
                    editor.commit();
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri != null && values != null) {
            updateContentValues(uri, values);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri != null && selection != null) {
            return queryCursorBySelection(uri, selection, sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri != null && values != null) {
            updateContentValues(uri, values);
        }
        return 0;
    }

    /**
     * The single column is named after the key, so a reader looks the value up by that name;
     * String.valueOf turns a null fallback into the text "null".
     */
    private Cursor queryCursorBySelection(Uri uri, String selection, String defaultValue){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        try{
            switch (SURIMATCHER.match(uri)){
                case CODE_STR:
                    return combineCursor(new String[]{selection},
                            new String[]{sharedPreferences.getString(selection, String.valueOf(defaultValue))});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private MatrixCursor combineCursor(String[] keys, Object[] values){
        MatrixCursor cursor = new MatrixCursor(keys);
        cursor.addRow(values);
        return cursor;
    }

    /**
     * Each value is cast to String, so a non-String value throws ClassCastException before commit
     * and none of the batch is stored.
     */
    private void updateContentValues(Uri uri, ContentValues values){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Iterator<Map.Entry<String, Object>> iter = values.valueSet().iterator();
        while(iter.hasNext()){
            Map.Entry<String, Object> entry = iter.next();
            switch (SURIMATCHER.match(uri)){
                case CODE_STR:
                    PrintLog.d("put SharedPreferences : key = " + entry.getKey() + " -> value : " + (String)entry.getValue());
                    editor.putString(entry.getKey(), (String)entry.getValue());
                    break;
                default:
                    break;
            }
        }
        editor.commit();
    }

}
