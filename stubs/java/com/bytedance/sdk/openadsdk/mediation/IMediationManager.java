// Stand-in for the ad SDK's mediation manager (what TTAdSdk.getMediationManager() returns):
// preloads ads for several slots.
package com.bytedance.sdk.openadsdk.mediation;

import android.app.Activity;

import java.util.List;

public interface IMediationManager {
    void preload(Activity activity, List<IMediationPreloadRequestInfo> requests, int adCount, int parallelNum);
}
