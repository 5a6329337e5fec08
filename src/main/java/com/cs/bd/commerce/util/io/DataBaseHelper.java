/*
 * Wraps SQLiteOpenHelper so callers can query, insert and delete without holding a database. Each
 * call fetches the readable or writable database from the helper, which creates or upgrades it on
 * first use through the subclass's onCreate and onUpgrade. The cursor factory is null, so cursors
 * are the default kind.
 */
package com.cs.bd.commerce.util.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper with table calls that open the database themselves.
 */
public abstract class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
