// Stand-in for the ad SDK's mediation start-up settings (com.bytedance.sdk.openadsdk.mediation.init).
// The stand-in serves no ads, so it keeps none of the settings.
package com.bytedance.sdk.openadsdk.mediation.init;

import org.json.JSONObject;

import java.util.Map;

public final class MediationConfig {

    public static final class Builder {
        public Builder setPublisherDid(String deviceId) {
            return this;
        }

        public Builder setOpenAdnTest(boolean open) {
            return this;
        }

        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment segment) {
            return this;
        }

        public Builder setLocalExtra(Map<String, Object> extra) {
            return this;
        }

        public Builder setCustomLocalConfig(JSONObject config) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
