/*
 * Implements AppLovin's reward-validation callbacks with empty bodies, so verified, over-quota,
 * rejected, failed-validation and declined events send no notification; for AppLovin video the
 * reward is reported from AppLovinPlaybackListener when playback ends fully watched.
 */
package ads.listeners;

import app.core.ads.listeners.AdController.AdRequestHolder;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

public class AppLovinRewardListener implements AppLovinAdRewardListener {
    public AppLovinRewardListener(AdRequestHolder adHolder) {
    }

    @Override
    public void userRewardVerified(AppLovinAd ad, Map response) {
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map response) {
    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map response) {
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int responseCode) {
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd ad) {
    }
}
