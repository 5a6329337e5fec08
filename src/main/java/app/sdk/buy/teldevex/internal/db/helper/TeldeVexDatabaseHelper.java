/*
 * Declares the database teldevex.db at version 1 through DataBaseHelper. onCreate makes its one
 * single-column text table, and onUpgrade leaves the schema unchanged.
 */
package app.sdk.buy.teldevex.internal.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cs.bd.commerce.util.io.DataBaseHelper;

import app.sdk.buy.teldevex.internal.db.DatabaseLock;

/**
 * 买量 SDK 数据库: the 45 records waiting for upload, URL-encoded, one a row.
 */
public class TeldeVexDatabaseHelper extends DataBaseHelper {

    public static TeldeVexDatabaseHelper instance;
    public static DatabaseLock lock;

    public TeldeVexDatabaseHelper(Context context) {
        super(context, "teldevex.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run on a database that already holds the table without
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS teldevex_45_table (statics45 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
