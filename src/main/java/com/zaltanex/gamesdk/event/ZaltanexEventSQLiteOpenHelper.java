/*
 * Owns the SQLite file for queued events: one table whose only column, event_data, holds each
 * serialized event and is its primary key. getInstance hands out one process-wide helper so every
 * Dao shares it, and onCreate builds the table the first time the database is opened.
 */
package com.zaltanex.gamesdk.event;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltanex.gamesdk.PrintLog;

public class ZaltanexEventSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "zaltanex_event.db";
    public static final int DATABASE_VERSION = 1;

    public static ZaltanexEventSQLiteOpenHelper mHelper;

    public static final String ZALTANEX_EVENT_DATA = "event_data";

    /**
     * Making the event text PRIMARY KEY NOT NULL keeps rows unique by content and lets deletes
     * target a row by its value.
     */
    public static final String CREATE_EVENT_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + ZaltanexEventSQLiteOpenHelper.ZALTANEX_EVENT_TABLE_NAME
                    + "("+ZALTANEX_EVENT_DATA+ " VARCHAR(4000) PRIMARY KEY NOT NULL)";


    public static final String EVENT_QUERY_ALL = "SELECT "+ZALTANEX_EVENT_DATA+" FROM "+ ZaltanexEventSQLiteOpenHelper.ZALTANEX_EVENT_TABLE_NAME;


    public static final String ZALTANEX_EVENT_TABLE_NAME = "zaltanex_event";


    public static final String EVENT_ID = "_id";

    public static final String ZALTANEX_EVENT_INSERT =
            "INSERT INTO "+ ZALTANEX_EVENT_TABLE_NAME + " VALUES(?)";

    public ZaltanexEventSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static final String EVENT_TAG = "zaltanexEvent";

    /**
     * The field is checked again inside the class lock so two threads arriving together still
     * create only one helper; the context from the first call is the one kept.
     */
    public static ZaltanexEventSQLiteOpenHelper getInstance(Context context){
        if(mHelper == null ){
            synchronized (ZaltanexEventSQLiteOpenHelper.class){
                if(mHelper == null){
                    mHelper = new ZaltanexEventSQLiteOpenHelper(context);
                }
            }
        }
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If CREATE TABLE throws, the exception is caught and endTransaction runs without
        // setTransactionSuccessful, so the change is rolled back.
        db.beginTransaction();
        try {
            db.execSQL(CREATE_EVENT_TABLE);
            PrintLog.d(EVENT_TAG, "EVENT DB CREST SUCCESS");
            db.setTransactionSuccessful();
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
