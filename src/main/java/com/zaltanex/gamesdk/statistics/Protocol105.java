/*
 * Records ad impressions and clicks as statistic records with log sequence 105. adShowStatic and
 * adClickStatic only pick the operation code ("f000" for a show, "a000" for a click);
 * uploadSqe105StatisticData reads the function id from resources, fills the remaining fields with
 * defaults, builds the separated record and uploads it. Unlike the base class path, the upload
 * here writes no debug log.
 */
package com.zaltanex.gamesdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import app.common.util.text.StringBuilderFactory;

import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;
import com.zaltanex.gamesdk.utils.ResourcesHelper;

/**
 * 用于记录广告的展示，点击的统计
 *
 */
public class Protocol105 extends AbsBaseStatistic {

	/**
     * 操作日志序列
     */
    public static final int OPERATION_LOG_SEQ = 105;

    /**
     * 用于统计广告点击的参数
     */
	private static final String SQE105_OPER_CODE_AD_CLICK_A_GRADLE = "a000";
	
    /**
     * 用于统计广告曝光的参数
     */
	private static final String SQE105_OPER_CODE_AD_SHOW_A_GRADLE = "f000";

    /**
     * 上报广告被展示
     * @param context
     * @param targetPackage
     */
    public static void adShowStatic(final Context context, String targetPackage) {
        uploadSqe105StatisticData(context, targetPackage, SQE105_OPER_CODE_AD_SHOW_A_GRADLE);
    }

	/**
     * 上报广告被点击
     * @param context
     * @param targetPackage
     */
    public static void adClickStatic(final Context context, String targetPackage) {
        uploadSqe105StatisticData(context, targetPackage, SQE105_OPER_CODE_AD_CLICK_A_GRADLE);
    }

    /**
     * toString, 空返回""
     */
    public static String toString(Object obj) {
        // Same behaviour as the base helper: null becomes an empty string and the result is
        // trimmed.
        if (obj == null) {
            obj = "";
        }
        return obj.toString().trim();
    }

    /**
     * 上报统计数据（不打印日志）
     */
    public static void uploadStatisticData(Context context, int operationLogSeq, int functionId, StringBuffer data, Object... args) {
        // The extra arguments are accepted but not used.
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(operationLogSeq, functionId, toString(data),
                null, new OptionBean(3, Boolean.TRUE));
    }

    /**
     * 上报广告activity操作记录
     *
     * @param context
     * @param targetPackage
     * @param operCode      操作代码
     */
    public static void uploadSqe105StatisticData(final Context context, String targetPackage,
            String operCode) {
        // The function id is read from resources under the 105 key; page id is fixed at 1 and the
        // other seven fields are empty.
        uploadSqe105StatisticData(context, ResourcesHelper.getInstance(context).getInteger(ZALTANEX_105FUNCTION_ID), targetPackage,
                operCode, 1, "", "", "", "", "","");
    }

    /**
     * 上报adds activity操作记录
     *
     * @param context
     * @param funId
     * @param targetPackage
     * @param operCode      操作代码
     * @param pageId
     * @param pageFrom
     * @param ch
     * @param logSrc
     * @param act
     * @param ad
     * @param via
     */
    public static void uploadSqe105StatisticData(final Context context, final int funId,
                                                  String targetPackage, String operCode, int pageId, String pageFrom,
                                                  String ch, String logSrc, String act, String ad, String via) {
        // A null or empty operation code drops the event without any upload.
        if (!TextUtils.isEmpty(operCode)) {
            StringBuffer sb = new StringBuffer();
            // Field order is function id, target package, operation code, page id and page source,
            // e.g. "7||com.ad.pkg||f000||1||" with an empty source.
            sb.append(funId);
            sb.append(STATISTICS_DATA_SEPARATE_STRING);
            sb.append(targetPackage);
            sb.append(STATISTICS_DATA_SEPARATE_STRING);
            sb.append(operCode);
            sb.append(STATISTICS_DATA_SEPARATE_STRING);
            sb.append(pageId);
            sb.append(STATISTICS_DATA_SEPARATE_STRING);
            sb.append(pageFrom);

            // Channel and log source are appended as one pair, then action and ad as another.
            StringBuilderFactory.appendPairs(sb, STATISTICS_DATA_SEPARATE_STRING, ch,
                    STATISTICS_DATA_SEPARATE_STRING, logSrc);

            StringBuilderFactory.appendPairs(sb, STATISTICS_DATA_SEPARATE_STRING, act,
                    STATISTICS_DATA_SEPARATE_STRING, ad);

            // The via field is added last without a trailing separator, unlike the 104 records.
            sb.append(STATISTICS_DATA_SEPARATE_STRING);
            sb.append(via);

            uploadStatisticData(context, OPERATION_LOG_SEQ, funId, sb, new Object[0]);
        }
    }

}
