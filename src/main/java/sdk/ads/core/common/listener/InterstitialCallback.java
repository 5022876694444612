package sdk.ads.core.common.listener;

/**
 * What TTMediationInterstitialAdLoader reports about one full-screen ad, from load to close.
 */
public interface InterstitialCallback {
    void onAdLoaded();

    void onAdLoadFailed();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onVideoCompleted();

    void onRewardVerify();
}
