/*
 * Builds a "||"-delimited statistics record for log 105 and uploads it through
 * BaseStatistic.uploadStatisticData with the immediately_always policy. The column layout is the
 * same as log 104: an int id, eight descriptive strings, and remark, optionally preceded by a
 * timestamp. The params class sets that int through productId rather than funId, but it lands in
 * mFunId and is used as the upload's funId argument. When logging is on the fields are also
 * printed to the verbose log.
 */
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

public class Base105Statistic extends BaseStatistic {
    public final static int LOG_ID = 105;

    /**
     * Chainable holder; every setter returns this, and String fields left unset are null until
     * upload replaces them with empty columns.
     */
    public static class Statistic105Params {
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

        /**
         * Writes mFunId, the same field that fills the first record column and the funId argument
         * of uploadStatisticData.
         */
        public Statistic105Params productId(int funId) {
            this.mFunId = funId;
            return this;
        }
        public Statistic105Params sender(String sender) {
            this.mSender = sender;
            return this;
        }
        public Statistic105Params operationCode(String operationCode) {
            this.mOperationCode = operationCode;
            return this;
        }
        public Statistic105Params operationResult(String operationResult) {
            this.mOperationResult = operationResult;
            return this;
        }
        public Statistic105Params entrance(String entrance) {
            this.mEntrance = entrance;
            return this;
        }
        public Statistic105Params tabCategory(String tabCategory) {
            this.mTabCategory = tabCategory;
            return this;
        }
        public Statistic105Params position(String position) {
            this.mPosition = position;
            return this;
        }
        public Statistic105Params associatedObj(String associatedObj) {
            this.mAssociatedObj = associatedObj;
            return this;
        }
        public Statistic105Params advertId(String advertId) {
            this.mAdvertId = advertId;
            return this;
        }
        public Statistic105Params remark(String remark) {
            this.mRemark = remark;
            return this;
        }
    }
    
    /**
     * Example: isAddTime false, productId 9, sender "s", remark "r", others null gives "9||s" then
     * seven empty columns and "r", ten fields with nine separators.
     */
    public static void upload(Context context, boolean isAddTime, Statistic105Params params) {
        StringBuffer buff = new StringBuffer();
        // The optional timestamp is milliseconds from System.currentTimeMillis and shifts every
        // other column right by one.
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
        appendStatisticField(buff, params.mAdvertId);
        buff.append(SEPARATOR);
        appendStatisticField(buff, params.mRemark);
        // Passing immediately_always makes uploadStatisticData use its OptionBean(3, true) branch;
        // dropping the argument would switch this record to the default upload path.
        uploadStatisticData(context, LOG_ID, params.mFunId, buff, SatisticsUploadPolicy.immediately_always);

        if (LogUtils.isShowLog()) {
            // The first label differs from the other logs because this id is set through
            // productId.
            LogUtils.v(LOG_TAG, "/产品ID : " + params.mFunId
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
