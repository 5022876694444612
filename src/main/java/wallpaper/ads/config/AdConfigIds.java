/*
 * Constant ids and a log tag prefix for the ad setup; appId and appIdSecondary hold the same text,
 * and MediationInitHelper builds its log tag from logTagPrefix and reads appId.
 */
package wallpaper.ads.config;

public class AdConfigIds {

    /**
     * MediationInitHelper appends its simple class name to this prefix, giving
     * "TTMediationSDK_Sunvale_MediationInitHelper".
     */
    public static final String logTagPrefix = "TTMediationSDK_Sunvale_";

    public static final String appId = "YOUR_APP_ID";
    public static final String appIdSecondary = "YOUR_APP_ID";

    public static final String adSlotId1 = "YOUR_AD_SLOT_ID_1";

    public static final String adSlotId2 = "YOUR_AD_SLOT_ID_2";

    public static final String adSlotId3 = "YOUR_AD_SLOT_ID_3";

    public static final String adSlotId4 = "YOUR_AD_SLOT_ID_4";

    public static final String adSlotId5 = "YOUR_AD_SLOT_ID_5";

    public static final String emptyId = "";

    public static final String adSlotId6 = "YOUR_AD_SLOT_ID_6";

    public static final String adSlotId7 = "YOUR_AD_SLOT_ID_7";
}
