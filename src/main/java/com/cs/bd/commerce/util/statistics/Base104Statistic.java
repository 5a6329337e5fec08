/*
 * Assembles a "||"-delimited statistics record for log 104 from a Statistic104Params and uploads
 * it through BaseStatistic.uploadStatisticData. The column order matches log 103: funId, eight
 * descriptive strings with advertId second to last, then remark, optionally behind a timestamp.
 * Unlike logs 101 and 103 it passes the immediately_always policy, which routes the record through
 * uploadStaticDataForOptions with an OptionBean. A labelled copy of the fields goes to the verbose
 * log when logging is on.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public
class Base104Statistic extends BaseStatistic {
    public final static int LOG_ID = 104;
    /**
     * Builder-style holder: each setter assigns one field and returns this; null Strings are
     * allowed and become empty columns.
     */
    public static class Statistic104Params {
        public int mFunId;
        public String mSender;
        public String mOperationCode;
        public String mOperationResult;
        public String mEntrance;
        public String mTabCategory;
        public String mPosition;
        public String mAssociatedObj;
        public String mAdvertId;
        public String mRemark;

        public Statistic104Params funId(int funId) {
            this.mFunId = funId;
            return this;
        }
        public Statistic104Params sender(String sender) {
            this.mSender = sender;
            return this;
        }
        public Statistic104Params operationCode(String operationCode) {
            this.mOperationCode = operationCode;
            return this;
        }
        public Statistic104Params operationResult(String operationResult) {
            this.mOperationResult = operationResult;
            return this;
        }
        public Statistic104Params entrance(String entrance) {
            this.mEntrance = entrance;
            return this;
        }
        public Statistic104Params tabCategory(String tabCategory) {
            this.mTabCategory = tabCategory;
            return this;
        }
        public Statistic104Params position(String position) {
            this.mPosition = position;
            return this;
        }
        public Statistic104Params associatedObj(String associatedObj) {
            this.mAssociatedObj = associatedObj;
            return this;
        }
        public Statistic104Params advertId(String advertId) {
            this.mAdvertId = advertId;
            return this;
        }
        public Statistic104Params remark(String remark) {
            this.mRemark = remark;
            return this;
        }
    }

    /**
     * params must be non-null, since mFunId is read unguarded. Example: isAddTime true at time T,
     * funId 5, all strings null gives "T||5" followed by nine empty columns, eleven fields in
     * total.
     */
    public static void upload(Context context, boolean isAddTime, Statistic104Params params) {
        StringBuffer buff = new StringBuffer();
        if (isAddTime) {
            buff.append(System.currentTimeMillis()).append(SEPARATOR);
        }
        buff.append(params.mFunId);
        buff.append(SEPARATOR);
        // appendStatisticField swaps null for an empty string, so a missing value still occupies
        // its slot.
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
        appendStatisticField(buff, params.mAdvertId);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mRemark);
        // immediately_always is the first policy element, so uploadStatisticData takes its first
        // branch and builds new OptionBean(3, true) instead of using the plain upload call.
        uploadStatisticData(context, LOG_ID, params.mFunId, buff, SatisticsUploadPolicy.immediately_always);

        // Logging runs after the upload call and prints raw field values, showing "null" where the
        // record holds an empty column.
        if (LogUtils.isShowLog()) {
            LogUtils.v(LOG_TAG, "/功能点ID : " + params.mFunId
                    + "   /统计对象 : " + params.mSender
                    + "   /操作代码 : " + params.mOperationCode
                    + "   /操作结果 : " + params.mOperationResult
                    + "   /入口 : " + params.mEntrance
                    + "   /Tab分类 : " + params.mTabCategory
                    + "   /位置 : " + params.mPosition
                    + "   /关联对象 : " + params.mAssociatedObj
                    + "   /广告ID : " + params.mAdvertId
                    + "   /备注 : " + params.mRemark);
        }
    }
}
