// Stand-in for the ad SDK's fallback splash request (com.bytedance.sdk.openadsdk.mediation.ad):
// network name, slot id, app id and app key. Nothing is served, so the stand-in keeps none of them.
package com.bytedance.sdk.openadsdk.mediation.ad;

public abstract class MediationSplashRequestInfo {
    public MediationSplashRequestInfo(String adnName, String adnSlotId, String appId, String appKey) {
    }
}
