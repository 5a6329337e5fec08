package model;

/**
 * GP 自然量状态; the constant names are the names the user-type server answers with.
 */
public enum GpOrganicStatus {
    /**
     * TeldeVexPrefs stores these values as user_type, so changing a number changes what is already
     * stored.
     */
    WITHCOUNT_ORGNIC(1), APK_USERBUY(2), NOT_GP_ORGNIC(3), GP_ORGNIC(4);

    public final int mValue;

    GpOrganicStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
