/*
 * Wraps ConfigProvider's data URI as a string key-value store: put inserts one pair, get queries
 * one key and reads the column named after it, and remove deletes by key. Every call goes through
 * GameSdkApi.sContext, which must already be set.
 */
package com.zaltanex.gamesdk.common.pref;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltanex.gamesdk.GameSdkApi;

public abstract class Pref {

    public static void put(String key, String value){
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        GameSdkApi.sContext.getContentResolver().insert(ConfigProvider.URI_DATA_STR, contentValues);
    }

    public static String get(String key){
        Cursor cursor = null;
        String string = null;
        try {
            // The key is sent as the selection, and the last argument is the fallback the provider
            // returns when the key is absent.
            cursor = GameSdkApi.sContext.getContentResolver().query(ConfigProvider.URI_DATA_STR, null, key, null, "");
            if (cursor != null && cursor.moveToFirst()) {
                string = cursor.getString(cursor.getColumnIndex(key));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) cursor.close();
        }
        return string;
    }

    public static void remove(String key){
        GameSdkApi.sContext.getContentResolver().delete(ConfigProvider.URI_DATA_STR, key, null);
    }
}
