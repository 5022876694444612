/*
 * Sends one batched mediation preload for reward and feed code ids, and logs what a mediation
 * manager reports about cached and shown ads. preloadAds is static and works on its own.
 * printShowInfo and logEcpmInfo are instance methods, and printShowInfo hands the shown ad's eCPM
 * data to logEcpmInfo. Two small static null checks close the class.
 */
package wallpaper.ads.preload;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import wallpaper.logging.WallpaperLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告预加载示例
 */

public class MediationPreloadHelper {

    /**
     * Sends two preload requests in one call. Each pairs a default AdSlot with two code ids; rewardInfo
     * uses type value 7 and feedInfo uses 5.
     */
    public static void preloadAds(Activity activity) {
        // Passed to preload as its count argument, alongside the two request infos.
        int adCount = 2;

        AdSlot rewardSlot = new AdSlot.Builder().build();
        // The code ids are passed to the SDK exactly as these strings are written.
        List<String> rewardCodeIds = new ArrayList<>();
        rewardCodeIds.add("激励视频聚合广告位 ID-01");
        rewardCodeIds.add("激励视频聚合广告位 ID-02");

        MediationPreloadRequestInfo rewardInfo = new MediationPreloadRequestInfo(
                7, rewardSlot, rewardCodeIds
        );

        AdSlot feedSlot = new AdSlot.Builder().build();
        List<String> feedCodeIds = new ArrayList<>();
        feedCodeIds.add("信息流聚合广告位 ID-01");
        feedCodeIds.add("信息流聚合广告位 ID-02");
        MediationPreloadRequestInfo feedInfo =
                new MediationPreloadRequestInfo(
                        5, feedSlot, feedCodeIds);


        // The list order is reward first, then feed.
        List<IMediationPreloadRequestInfo> requestInfoList = new ArrayList<>();
        requestInfoList.add(rewardInfo);
        requestInfoList.add(feedInfo);

        TTAdSdk.getMediationManager()
                .preload(activity, requestInfoList, adCount, 2);
    }

    /**
     * Writes one labelled field per line. A null item is reported through WallpaperLogger and
     * nothing else happens.
     */
    public void logEcpmInfo(String tag, MediationAdEcpmInfo item) {
        if (item == null) {
            WallpaperLogger.debug(tag, "logEcpmInfo: item is null");
            return;
        }
        StringBuilder sb = new StringBuilder()
                .append("EcpmInfo: \n")
                .append("ADN 名称 SdkName: ").append(item.getSdkName()).append(",\n")
                .append("自定义 ADN 名称 CustomSdkName: ").append(item.getCustomSdkName()).append(",\n")
                .append("代码位 SlotId: ").append(item.getSlotId()).append(",\n")
                .append("广告价格 Ecpm: ").append(item.getEcpm()).append(",\n")
                .append("广告竞价类型 ReqBiddingType: ").append(item.getReqBiddingType()).append(",\n")
                .append("多阶底价标签 LevelTag: ").append(item.getLevelTag()).append(",\n")
                .append("多阶底价标签解析失败原因 ErrorMsg: ").append(item.getErrorMsg()).append(",\n")
                .append("ADN 请求 RequestId: ").append(item.getRequestId()).append(",\n")
                .append("广告类型 RitType: ").append(item.getRitType()).append(",\n")
                .append("AB 实验 AbTestId: ").append(item.getAbTestId()).append(",\n")
                .append("场景 ScenarioId: ").append(item.getScenarioId()).append(",\n")
                .append("流量分组 SegmentId: ").append(item.getSegmentId()).append(",\n")
                .append("流量分组渠道 Channel: ").append(item.getChannel()).append(",\n")
                .append("流量分组子渠道 SubChannel: ").append(item.getSubChannel()).append(",\n")
                .append("开发者传入的自定义数据 customData: ").append(item.getCustomData());
        // Calls android.util.Log directly. The full dump therefore ignores WallpaperLogger's
        // enabled flag, its ignored tags and its "WallpaperBox#" prefix, while the null-item
        // message above respects them.
        Log.d(tag, sb.toString());
    }

    /**
     * A null manager is reported and skipped. Otherwise this logs readiness and the shown ad's
     * eCPM.
     */
    public void printShowInfo(String tag, MediationBaseManager manager) {
        if (manager == null) {
            WallpaperLogger.debug(tag, "printShowInfo: manager is null");
            return;
        }
        boolean isReady = manager.isReady();
        WallpaperLogger.debug(tag, "printShowInfo: isReady = " + isReady);
        manager.getCacheList();
        manager.getAdLoadInfo();
        manager.getBestEcpm();
        // If this returns null, logEcpmInfo logs that and stops.
        MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
        WallpaperLogger.debug(tag, "printShowInfo: showEcpm");
        logEcpmInfo(tag, showEcpm);
        manager.getMultiBiddingEcpm();
    }

    /*********************************单参数判空区***********************************/

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

}
