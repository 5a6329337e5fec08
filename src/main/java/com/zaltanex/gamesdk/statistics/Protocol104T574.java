/*
 * Builds and uploads statistic records with log sequence 104 and function id 574, one record per
 * SDK event named by the Type enum. The shorter upload overloads each fill the fields they lack
 * with empty strings and funnel into the six-argument form, which assembles the separated fields
 * and calls the base class upload. Callers such as payment verification pass a Type, a result code
 * ("1" or "0") and optional extra info.
 */
package com.zaltanex.gamesdk.statistics;

import android.content.Context;

import app.common.util.text.StringBuilderFactory;

import com.zaltanex.gamesdk.common.common.Machine;

public class Protocol104T574 extends AbsBaseStatistic {
    /**
     * 操作日志序列
     */
    public static final int OPERATION_LOG_SEQ = 104;
    /**
     * 功能id
     */
    public static final int FUNCTION_ID_DIY = 574;

    /**
     * Each constant's text is what appears in the uploaded record, because toString returns it and
     * the record builder appends the constant as an object.
     */
    public enum Type {
        /**
         * 授权
         */
        au_opt("au_opt"),
        /**
         * 获取openid
         */
        get_openid("get_openid"),
        /**
         * 第三方登陆态
         */
        third_login_state("third_login_state"),
        /**
         * 第三方登陆操作
         */
        third_login_opt("third_login_opt"),
        /**
         * facebook分享
         */
        facebook_share("facebook_share"),
        /**
         * facebook邀请
         */
        facebook_invite("facebook_invite"),
        /**
         * gp支付状态
         */
        gp_pay_state("gp_pay_state"),
        /**
         * gp支付消耗
         */
        gp_pay_consume("gp_pay_consume"),
        /**
         * gp支付预下单
         */
        gp_pay_preorder("gp_pay_preorder"),
        /**
         * gp支付发货
         */
        gp_pay_delivery("gp_pay_delivery"),
        /**
         * gp支付执行补单
         */
        gp_pay_patcher("gp_pay_patcher"),
        /**
         * gp支付校验
         */
        gp_pay_check("gp_pay_check"),
        gp_pay_feed("gp_pay_feed"),
        /**
         * gp支付操作
         */
        gp_pay_opt("gp_pay_opt"),
        /**
         * 获取设备信息失败
         */
        device_get_fail("device_get_fail"),
        /**
         * dns异常回调
         */
        dns_exce("dns_exce"),
        /**
         * 接口耗时
         */
        interface_time("interface_time"),
        ;

        Type(String operateCode) {
            this.mOperateCode = operateCode;
        }

        public String mOperateCode;

        @Override
        public String toString() {
            return mOperateCode;
        }
    }

    /**
     * 上传统计数据
     *
     * @param context    上下文
     * @param type       协议类型
     * @param operateRes 操作结果代码
     */
    public static void upload(final Context context, Type type, String operateRes) {
        // Extra info is sent empty, as are the network-status and purchase-number fields.
        upload(context, type, operateRes, "");
    }

    public static void upload(final Context context, Type type, String operateRes,
                              String otherInfo) {
        // The network-status and purchase-number fields stay empty.
        upload(context, type, operateRes, "", otherInfo, "");
    }

    public static void upload(final Context context, Type type, String operateRes,
                              int networkStatus, String otherInfo) {
        // The numeric status is turned into a string through StringBuilderFactory before being
        // forwarded with an empty purchase number.
        upload(context, type, operateRes, StringBuilderFactory.toStringOrDefault(networkStatus, ""), otherInfo, "");
    }

    public static void upload(final Context context, Type type, String operateRes,
                              String networkStatus, String otherInfo, String purchaseNo) {
        // The record starts with function id, package name and event type, e.g.
        // "574||com.x.y||gp_pay_check||" followed by an empty field.
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_ID_DIY);
        sb.append(STATISTICS_DATA_SEPARATE_STRING);
        sb.append(Machine.getPackageName());
        sb.append(STATISTICS_DATA_SEPARATE_STRING);
        sb.append(type);
        sb.append(STATISTICS_DATA_SEPARATE_STRING);
        sb.append("");
        //操作结果
        StringBuilderFactory.appendPairs(sb, STATISTICS_DATA_SEPARATE_STRING, operateRes,
                STATISTICS_DATA_SEPARATE_STRING, networkStatus);
        // 附加信息
        StringBuilderFactory.appendPairs(sb, STATISTICS_DATA_SEPARATE_STRING, otherInfo,
                STATISTICS_DATA_SEPARATE_STRING, "");
        // 购买号码
        StringBuilderFactory.appendPairs(sb, STATISTICS_DATA_SEPARATE_STRING, "",
                STATISTICS_DATA_SEPARATE_STRING, purchaseNo);
        //尾部
        sb.append(STATISTICS_DATA_SEPARATE_STRING);
        // The function id is both written as the first field and passed separately to the
        // uploader.
        uploadStatisticData(context, OPERATION_LOG_SEQ, FUNCTION_ID_DIY, sb);
    }
}
