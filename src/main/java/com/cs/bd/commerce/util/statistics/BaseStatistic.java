/*
 * Shared helpers for the numbered statistic classes: field appending with null-to-empty
 * conversion, the "||" separator, and upload dispatch to StatisticsManager. uploadStatisticData
 * picks one of three StatisticsManager calls based on the first policy argument.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.StringUtils;
import com.cs.statistic.OnInsertDBListener;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;

public abstract class BaseStatistic {
    public static final String LOG_TAG = "CommerceStatistic";
    public final static String SEPARATOR = "||";

    /**
     * Silently does nothing when context is null or url is null or empty.
     */
    public static void uploadRequestUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            StatisticsManager.getInstance(context).uploadRequestUrl(url);
        }
    }

    /**
     * Only policy[0] is read; extra policy arguments are ignored, and an empty array or
     * default_policy takes the plain uploadStaticData branch.
     */
    public static void uploadStatisticData(Context context, int logId, int funId, StringBuffer buff,
                                              SatisticsUploadPolicy ...policy) {
        // Enabling manager logging happens before the upload so that call itself is logged.
        if (LogUtils.isShowLog()) {
            StatisticsManager.getInstance(context).enableLog(true);
            LogUtils.d(LOG_TAG, "logId:" + logId + ", funId:" + funId + "-->" + StringUtils.toString(buff));
        }
        if (policy.length > 0 && policy[0] == SatisticsUploadPolicy.immediately_always) {
            StatisticsManager.getInstance(context)
                    .uploadStaticDataForOptions(logId, funId, StringUtils.toString(buff), null, new OptionBean(3, true));
        } else if (policy.length > 0 && policy[0] == SatisticsUploadPolicy.immediately_care_switch) {
            StatisticsManager.getInstance(context)
                    .uploadStaticDataForOptions(logId, funId, StringUtils.toString(buff), null, new OptionBean(0, true));
        } else {
            StatisticsManager.getInstance(context)
                    .uploadStaticData(logId, funId, StringUtils.toString(buff), (OnInsertDBListener) null);
        }
    }

    /**
     * Skips both debug logging and policy selection; the record always goes through
     * uploadStaticDataForOptions with OptionBean(1, location).
     */
    public static void uploadStatisticDataWithLocation(Context context, int logId, int funId, StringBuffer buff,
                                              String location) {
        StatisticsManager.getInstance(context)
                .uploadStaticDataForOptions(logId, funId, StringUtils.toString(buff), null, new OptionBean(1, location));
    }

    /**
     * Mutates and returns the same buffer, so a null value still yields an empty column between
     * separators.
     */
    public static StringBuffer appendStatisticField(StringBuffer buff, String fieldValue) {
        if (fieldValue == null) {
            fieldValue = "";
        }
        buff.append(fieldValue);
        return buff;
    }

    public enum SatisticsUploadPolicy {
        default_policy,
        immediately_always,
        immediately_care_switch
    }


}
