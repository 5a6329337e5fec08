package com.cs.bd.teldevex;

/**
 * 买量 SDK 初始化参数
 */
public class BuySdkInitParams {

    /**
     * These public fields are read directly by TeldeVexApi.init. Nothing here checks them for null
     * or range.
     */
    public String mProductId;
    public int mP45FunId;
    public String mDefaultChannel;
    /**
     * This must not be null, because init calls uploadProtocal19 on it without a check.
     */
    public IProtocal19Handler mProtocal19Handler;
    public boolean mIsCsKeyboard;
    public String mOtherChannels;
    // Saved as cid_45 in the SDK's prefs.
    public String mIn45Cid;
    public boolean mIsApkUpLoad45;
    public boolean mUpLoad45Imediately;
    public boolean mIsOldUserWithoutSdk;
    public String mOldTeldeVex;

    /**
     * Called at init to upload the 19 record; the stored 45 records go out after it.
     */
    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    /**
     * build() returns the same instance the Builder filled. Any setter called after build()
     * therefore still changes the built params.
     */
    public static class Builder {
        public final BuySdkInitParams mParams = new BuySdkInitParams();

        /**
         * These are the seven values every init needs. The four optional values stay false or null
         * unless their setters are called.
         */
        public Builder(String productId, int p45FunId, String defaultChannel, IProtocal19Handler handler,
                       boolean isCsKeyboard, String otherChannels, String in45Cid) {
            mParams.mProductId = productId;
            mParams.mP45FunId = p45FunId;
            mParams.mDefaultChannel = defaultChannel;
            mParams.mProtocal19Handler = handler;
            mParams.mIsCsKeyboard = isCsKeyboard;
            mParams.mOtherChannels = otherChannels;
            mParams.mIn45Cid = in45Cid;
        }

        /**
         * Whether an APK buyer's attribution is also sent as a 45 record.
         */
        public Builder isApkUpLoad45(boolean value) {
            mParams.mIsApkUpLoad45 = value;
            return this;
        }

        /**
         * Whether a new 45 record is uploaded at once; otherwise it waits for the next init.
         */
        public Builder upLoad45Imediately(boolean value) {
            mParams.mUpLoad45Imediately = value;
            return this;
        }

        /**
         * The user had the app before it carried this SDK.
         */
        public Builder isOldUserWithoutSdk(boolean value) {
            mParams.mIsOldUserWithoutSdk = value;
            return this;
        }

        /**
         * The old user's channel value.
         */
        public Builder oldTeldeVex(String value) {
            mParams.mOldTeldeVex = value;
            return this;
        }

        public BuySdkInitParams build() {
            return mParams;
        }
    }
}
