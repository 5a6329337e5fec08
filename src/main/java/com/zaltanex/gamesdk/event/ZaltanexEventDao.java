/*
 * Reads and writes event strings in the single-column table of ZaltanexEventSQLiteOpenHelper, one
 * row per serialized event. Rows are matched by their whole text, which is the table key, so
 * removing a sent batch means deleting each exact string it held.
 */
package com.zaltanex.gamesdk.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the event table. Each method opens its own transaction and closes the database
 * afterwards, one call at a time, since every call shares the helper's one database.
 */
public class ZaltanexEventDao {

    /**
     * Comes from getInstance, so every Dao instance works on the same database file.
     */
    public ZaltanexEventSQLiteOpenHelper mHelper;

    public ZaltanexEventDao(Context context){
        mHelper = ZaltanexEventSQLiteOpenHelper.getInstance(context);
    }

    /**
     * The string is bound as the only column; an identical string already stored breaks the
     * primary key, execSQL throws, and the transaction is rolled back.
     */
    public synchronized void insert(String data){
        SQLiteDatabase mSQLiteDatabase = mHelper.getWritableDatabase();
        mSQLiteDatabase.beginTransaction();
        try {
            mSQLiteDatabase.execSQL(ZaltanexEventSQLiteOpenHelper.ZALTANEX_EVENT_INSERT,
                    new Object[]{data});
            mSQLiteDatabase.setTransactionSuccessful();
        } finally {
            mSQLiteDatabase.endTransaction();
            mSQLiteDatabase.close();
        }
    }


    /**
     * Returns an empty list, not null, when the table holds no rows.
     */
    public synchronized List<String> queryAll(){
        List<String> events = new ArrayList<>();
        SQLiteDatabase mSQLiteDatabase = mHelper.getWritableDatabase();
        mSQLiteDatabase.beginTransaction();
        Cursor cursor = mSQLiteDatabase.rawQuery(ZaltanexEventSQLiteOpenHelper.EVENT_QUERY_ALL, null);
        if(null != cursor){
            while (cursor.moveToNext()){
                String event = cursor.getString(cursor.getColumnIndex(ZaltanexEventSQLiteOpenHelper.ZALTANEX_EVENT_DATA));
                events.add(event);
            }
            cursor.close();
        }
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
        mSQLiteDatabase.close();
        return events;
    }

    /**
     * Each string is deleted by its own statement inside one transaction; a string no longer
     * stored simply matches zero rows.
     */
    public synchronized void delete(List<String> events){
        SQLiteDatabase mSQLiteDatabase = mHelper.getWritableDatabase();
        mSQLiteDatabase.beginTransaction();
        for(String event : events){
            mSQLiteDatabase.delete(ZaltanexEventSQLiteOpenHelper.ZALTANEX_EVENT_TABLE_NAME,
                    ZaltanexEventSQLiteOpenHelper.ZALTANEX_EVENT_DATA +"=?",
                    new String[]{event});
        }
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
        mSQLiteDatabase.close();
    }

    /**
     * A null where clause removes every row.
     */
    public synchronized void deleteAll(){
        SQLiteDatabase mSQLiteDatabase = mHelper.getWritableDatabase();
        mSQLiteDatabase.beginTransaction();
        mSQLiteDatabase.delete(ZaltanexEventSQLiteOpenHelper.ZALTANEX_EVENT_TABLE_NAME,
                null, null);
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
        mSQLiteDatabase.close();
    }
}
