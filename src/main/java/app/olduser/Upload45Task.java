/*
 * Sends the saved log-45 statistics stored in the local database, then empties their table. run
 * creates the shared TeldeVexDatabaseHelper if it doesn't exist and reads every statics45 value
 * into a list. If the list is not empty, mode 2 first sends one repair statistic. Each value is
 * then URL-decoded and uploaded under log 45 with funId. The table is cleared at the end, whether
 * or not any rows were read.
 */
package app.olduser;

import android.content.Context;
import android.database.Cursor;

import app.sdk.buy.teldevex.internal.db.DatabaseLock;
import app.sdk.buy.teldevex.internal.db.helper.TeldeVexDatabaseHelper;
import teldevex.stats.TeldeVexUtils;
import teldevex.stats.ChannelInfo;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.DataBaseHelper;
import com.cs.statistic.StatisticsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class Upload45Task implements Runnable {

    public final OldUserState owner;
    public final int mode;
    public final int funId;

    public Upload45Task(OldUserState owner, int mode, int funId) {
        this.owner = owner;
        this.mode = mode;
        this.funId = funId;
    }

    @Override
    public void run() {
        Context context = owner.context;

        // The helper and its lock are static and created together the first time; later runs reuse
        // them.
        if (TeldeVexDatabaseHelper.instance == null) {
            TeldeVexDatabaseHelper.lock = new DatabaseLock();
            TeldeVexDatabaseHelper.instance = new TeldeVexDatabaseHelper(context);
        }
        DataBaseHelper helper = TeldeVexDatabaseHelper.instance;

        //从45表中读取统计数据并上报
        ArrayList<String> mCursorArray = helper == null ? null : new ArrayList<String>();

        if (helper != null) {
            // The selection " 1=1" matches every row, so the whole table is read in stored order.
            Cursor cursor = helper.query("teldevex_45_table", new String[]{"statics45"}, " 1=1", null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        mCursorArray.add(cursor.getString(cursor.getColumnIndex("statics45")));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (mCursorArray.size() != 0) {
            // Only mode 2 adds this extra ChannelInfo upload, named "repair" with count 2, and it
            // runs once per call, not once per row.
            if (mode == 2) {
                ChannelInfo info = new ChannelInfo();
                info.name = "repair";
                info.count = 2;
                TeldeVexUtils.uploadStatistic670(owner.context, info);
            }

            for (int i = 0; i < mCursorArray.size(); i++) {
                String urlString = mCursorArray.get(i);
                String statics45 = urlString;
                try {
                    // If decoding fails, statics45 keeps the raw stored string and is still
                    // uploaded.
                    statics45 = URLDecoder.decode(urlString, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                StatisticsManager.getInstance(owner.context).uploadStaticData(45,  funId, statics45, null);

                LogUtils.d("buychannelsdk", "[TeldeVexApi::uploadSp45]upload 45 after 19 upload success");
            }
        }

        if (helper != null) {
            try {
                // Runs after the upload loop, so the rows just sent are removed; a failed delete
                // is only printed.
                helper.delete("teldevex_45_table", null, null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
