/*
 * Builds one "||"-delimited statistics record for log 103 and passes it to
 * BaseStatistic.uploadStatisticData. Callers chain setters on a Statistic103Params, then call
 * upload. Upload emits the funId and nine string columns in a fixed order, with an optional
 * leading timestamp. No upload policy is passed, so the default branch is used. When logging is
 * enabled the same values are also written to the verbose log with labels.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public class Base103Statistic extends BaseStatistic {
    public final static int LOG_ID = 103;

    /**
     * Each setter stores its argument and returns this for chaining; unset Strings remain null and
     * become empty columns rather than missing ones, so the column count never changes.
     */
    public static class Statistic103Params {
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

        public Statistic103Params funId(int funId) {
            this.mFunId = funId;
            return this;
        }
        public Statistic103Params sender(String sender) {
            this.mSender = sender;
            return this;
        }
        public Statistic103Params operationCode(String operationCode) {
            this.mOperationCode = operationCode;
            return this;
        }
        public Statistic103Params operationResult(String operationResult) {
            this.mOperationResult = operationResult;
            return this;
        }
        public Statistic103Params entrance(String entrance) {
            this.mEntrance = entrance;
            return this;
        }
        public Statistic103Params tabCategory(String tabCategory) {
            this.mTabCategory = tabCategory;
            return this;
        }
        public Statistic103Params position(String position) {
            this.mPosition = position;
            return this;
        }
        public Statistic103Params associatedObj(String associatedObj) {
            this.mAssociatedObj = associatedObj;
            return this;
        }
        public Statistic103Params advertId(String advertId) {
            this.mAdvertId = advertId;
            return this;
        }
        public Statistic103Params remark(String remark) {
            this.mRemark = remark;
            return this;
        }
    }

    /**
     * Example: isAddTime false, funId 3, advertId "x", every other field null gives "3" then seven
     * empty columns, then "x", then an empty remark, for ten fields joined by nine "||".
     */
    public static void upload(Context context, boolean isAddTime, Statistic103Params params) {
        StringBuffer buff = new StringBuffer();
        // The timestamp is only prepended, so every other column keeps its relative order whether
        // or not it is present.
        if (isAddTime) {
            buff.append(System.currentTimeMillis()).append(SEPARATOR);
        }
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
        // advertId sits between associatedObj and remark; readers of this log's records depend on
        // that position.
        appendStatisticField(buff, params.mAdvertId);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mRemark);
        // Omitting the policy argument leaves the varargs array empty, selecting the default path
        // in uploadStatisticData.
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
                    + "   /广告ID : " + params.mAdvertId
                    + "   /备注 : " + params.mRemark);
        }
    }
}
