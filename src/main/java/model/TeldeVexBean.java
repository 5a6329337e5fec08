package model;

/**
 * 买量渠道信息: what the SDK knows of where the user came from.
 */
public class TeldeVexBean {

    public String channelCode;
    // The buy type name once the user is classed; "unknown" until then.
    public String useFrom = "unknown";
    // The status value of the classification (GpOrganicStatus.getValue()); 0 until then.
    public int userType;

    /**
     * True unless the user came from a bought channel (userbuy or apkbuy).
     */
    public boolean isNormalChannel() {
        // "unknown" and any other name count as normal, so a user who has not been classed yet is
        // normal.
        return !BuyType.userbuy.name().equals(useFrom) && !BuyType.apkbuy.name().equals(useFrom);
    }
}
