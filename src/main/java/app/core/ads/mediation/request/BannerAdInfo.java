package app.core.ads.mediation.request;

public class BannerAdInfo extends AdRequestInfo {
}
