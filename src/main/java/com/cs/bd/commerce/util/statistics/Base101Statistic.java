/*
 * Builds one "||"-delimited statistics record for log 101 and hands it to
 * BaseStatistic.uploadStatisticData. A caller fills a Statistic101Params through its chained
 * setters, then passes it to upload. Upload writes the fields in a fixed order, optionally behind
 * a timestamp. It names no policy, so the default upload branch is taken, and when logging is on
 * the same values are echoed to the verbose log.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public class Base101Statistic extends BaseStatistic {
    public final static int LOG_ID = 101;

    /**
     * Mutable holder whose setters each return this so calls chain; any String left unset stays
     * null and is later written as an empty field.
     */
    public static class Statistic101Params {
        public int mFunId;
        public String mSender;
        public String mOperationCode;
        public String mOperationResult;
        public String mEntrance;
        public String mTabCategory;
        public String mPosition;
        public String mAssociatedObj;
        public String mRemark;

        public Statistic101Params funId(int funId) {
            this.mFunId = funId;
            return this;
        }
        public Statistic101Params sender(String sender) {
            this.mSender = sender;
            return this;
        }
        public Statistic101Params operationCode(String operationCode) {
            this.mOperationCode = operationCode;
            return this;
        }
        public Statistic101Params operationResult(String operationResult) {
            this.mOperationResult = operationResult;
            return this;
        }
        public Statistic101Params entrance(String entrance) {
            this.mEntrance = entrance;
            return this;
        }
        public Statistic101Params tabCategory(String tabCategory) {
            this.mTabCategory = tabCategory;
            return this;
        }
        public Statistic101Params position(String position) {
            this.mPosition = position;
            return this;
        }
        public Statistic101Params associatedObj(String associatedObj) {
            this.mAssociatedObj = associatedObj;
            return this;
        }
        public Statistic101Params remark(String remark) {
            this.mRemark = remark;
            return this;
        }
    }

    /**
     * The append order fixes the column layout, so reordering or inserting a field shifts every
     * later column. Example: isAddTime false, funId 7, sender "a", rest null gives "7||a" plus
     * seven more "||", nine fields in all.
     */
    public static void upload(Context context, boolean isAddTime, Statistic101Params params) {
        StringBuffer buff = new StringBuffer();
        if (isAddTime) {
            // With isAddTime true the timestamp becomes an extra first column and funId moves to
            // the second.
            buff.append(System.currentTimeMillis()).append(SEPARATOR);
        }
        // params must not be null; reading mFunId would throw before anything is built or
        // uploaded.
        buff.append(params.mFunId);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mSender);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mOperationCode);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mOperationResult);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mEntrance);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mTabCategory);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mPosition);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mAssociatedObj);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mRemark);
        // With no policy argument the varargs array is empty, so uploadStatisticData falls through
        // to its plain uploadStaticData call.
        uploadStatisticData(context, LOG_ID, params.mFunId, buff);

        if (LogUtils.isShowLog()) {
            LogUtils.v(LOG_TAG, "/功能点ID : " + params.mFunId
                + "   /统计对象 : " + params.mSender
                + "   /操作代码 : " + params.mOperationCode
                + "   /操作结果 : " + params.mOperationResult
                + "   /入口 : " + params.mEntrance
                + "   /Tab分类 : " + params.mTabCategory
                + "   /位置 : " + params.mPosition
                + "   /关联对象 : " + params.mAssociatedObj
                + "   /备注 : " + params.mRemark);
        }
    }
}
