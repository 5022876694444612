// Stand-in for the ad SDK's preload request (com.bytedance.sdk.openadsdk.mediation): an ad type,
// a slot and the code ids to preload. Nothing is served, so the stand-in keeps none of them.
package com.bytedance.sdk.openadsdk.mediation;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.List;

public class MediationPreloadRequestInfo implements IMediationPreloadRequestInfo {
    public MediationPreloadRequestInfo(int adType, AdSlot adSlot, List<String> codeIds) {
    }
}
