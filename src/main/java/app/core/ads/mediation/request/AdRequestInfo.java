package app.core.ads.mediation.request;

/**
 * What a network reports with a loaded ad; the base of each network's info.
 */
public class AdRequestInfo {
    /**
     * Null until something sets it; nothing in this class assigns it.
     */
    public String adRequestId;
}
