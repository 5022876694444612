// Stand-in for the ad SDK's traffic-segment info (com.bytedance.sdk.openadsdk.mediation.init).
// The stand-in serves no ads, so it keeps none of the values.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.Map;

public final class MediationConfigUserInfoForSegment {
    public void setGender(String gender) {
    }

    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }

    public void setCustomInfos(Map<String, String> customInfos) {
    }
}
