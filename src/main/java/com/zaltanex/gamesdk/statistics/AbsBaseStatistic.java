/*
 * Shared base for the statistic protocols: the "||" field separator, result codes "1" and "0",
 * resource keys for product and function ids, plus one-time library setup and a common upload
 * path. Subclasses build a StringBuffer of separated fields and hand it to uploadStatisticData,
 * which trims it and passes it to StatisticsManager.
 */
package com.zaltanex.gamesdk.statistics;

import android.content.Context;

import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.common.Machine;

/**
 * 统计基类
 */
public abstract class AbsBaseStatistic {

    /**
     * 统计data分隔符
     */
    public static final  String STATISTICS_DATA_SEPARATE_STRING = "||";

    /**
     * 操作成功
     */
    public static final String  OPERATE_SUCCESS     = "1";
    /**
     * 操作失败
     */
    public static final String  OPERATE_FAIL        = "0";

    /**
     * protocal中获取编排产品的产品id的key
     */
    public static final String  ZALTANEX_PRODUCT_ID = "zaltanex_product_id";

    /**
     * 广告请求access key的key
     */
    public static final String CFG_COMMERCE_AD_REQUEST_ACCESS_KEY = "cfg_commerce_ad_request_access_key";
    /**
     * 广告请求product key的key
     */
    public static final String CFG_COMMERCE_AD_REQUEST_PRODUCT_KEY = "cfg_commerce_ad_request_product_key";
    /**
     * 渠道id的key
     */
    public static final String CFG_COMMERCE_CID = "cfg_commerce_cid";

    /**
     * protocal中获取45协议功能id的key
     */
    public static final String ZALTANEX_45FUNCTION_ID = "zaltanex_45function_id";
    
    /**
     * protocal中获取59协议功能id的key
     */
    public static final String ZALTANEX_59FUNCTION_ID = "zaltanex_59function_id";
    
    /**
     * protocal中获取105协议功能id的key
     */
    public static final String ZALTANEX_105FUNCTION_ID = "zaltanex_105function_id";

    /**
     * 数据统计库初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // The package name serves as the product identifier, and the content-provider authority is
        // derived from it, e.g. package "a.b" gives "a.b.staticsdkprovider".
        StatisticsManager.initBasicInfo(Machine.getPackageName(context),
                String.valueOf(Machine.getChannel(context)), Machine.getPackageName(context) + ".staticsdkprovider");
    }

    /**
     * 根据指定协议及协议号上报统计数据
     *
     * @param context
     * @param operationLogSeq
     * @param functionId
     * @param data
     */
    public static void uploadStatisticData(Context context, final int operationLogSeq, final int functionId, StringBuffer data) {
        // The log label reads uploadData104 for every caller, whatever protocol built the data.
        PrintLog.d("uploadData104:" + data);
        // The buffer is turned into a trimmed string first, so a null buffer is sent as an empty
        // string.
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(operationLogSeq, functionId, toString(data),
                null, new OptionBean(3, Boolean.TRUE));
    }

    /**
     * toString, 空返回""
     */
    public static String toString(Object obj) {
        if (obj == null) {
            obj = "";
        }
        // Only leading and trailing whitespace is removed, e.g. " 1||x " becomes "1||x"; inner
        // separators stay.
        return obj.toString().trim();
    }

}
