/*
 * Builds a log-670 statistic line for a user tag and uploads it. ReportItem.report joins eight
 * fields with "||": fixed values, the static firstGetTime, a new-or-old user flag, the tag, and
 * the cid_45 pref. It then sends the line through BaseStatistic.
 */
package teldevex.stats;

import android.content.Context;

import teldevex.TeldeVexPrefs;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.statistics.BaseStatistic;

import java.util.List;

public class StatisticsReporter {
    /**
     * Shared by every ReportItem; it is sent as "-1" until something sets it.
     */
    public static long firstGetTime = -1;
    public static List<ReportItem> statisticItems;

    public static class ReportItem {
        public float weight;
        public String tag; // usertag字符
        public boolean isNewUser; // 是否新用户

        public void report(Context context) {
            String getTime = String.valueOf(firstGetTime);
            String newUser = isNewUser ? "1" : "2";
            // Read from TeldeVexPrefs' shared preferences; a null value is still passed as the
            // last field.
            String cid45 = TeldeVexPrefs.getInstance(context).getSharedPreferences(context).getString("cid_45", null);

            final StringBuffer sb = new StringBuffer();
            BaseStatistic.appendStatisticField(sb, "670");
            sb.append("||");
            BaseStatistic.appendStatisticField(sb, getTime);
            sb.append("||");
            BaseStatistic.appendStatisticField(sb, "af_get_time");
            sb.append("||");
            BaseStatistic.appendStatisticField(sb, "1");
            sb.append("||");
            // 用户渠道标识 “1”表示新用户，“2”表示老用户
            BaseStatistic.appendStatisticField(sb, newUser);
            sb.append("||");
            // usertag字符串
            BaseStatistic.appendStatisticField(sb, tag);
            sb.append("||");
            BaseStatistic.appendStatisticField(sb, String.valueOf(1));
            sb.append("||");
            // cid_45的值
            BaseStatistic.appendStatisticField(sb, cid45);
            // Sent under ids 103 and 670, followed by a verbose log of the same line.
            BaseStatistic.uploadStatisticData(context, 103, 670, sb);
            LogUtils.v("buychannelsdk", sb.toString());
        }
    }
}
