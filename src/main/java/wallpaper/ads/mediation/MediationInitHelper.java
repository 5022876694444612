/*
 * Starts the ad mediation SDK once per process and collects the data it is given. init() first
 * gives non-main processes on Android P and later their own WebView data directory suffix, then
 * initSdk() builds a TTAdConfig and starts the SDK. The config combines the app id from
 * AdConfigIds, a publisher device id, segment data built from Build fields, the channel meta-data
 * and a tablet check, a map of build details, a JSON object read from the asset site_config.json,
 * and a controller that denies every capability it is asked about. The static initialized flag
 * makes later init calls return without touching the SDK.
 */
package wallpaper.ads.mediation;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;

import device.identity.DeviceIdProvider;
import wallpaper.ads.config.AdConfigIds;
import wallpaper.logging.WallpaperLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合 SDK 初始化相关逻辑
 */
public class MediationInitHelper {


    /**
     * Passed to TTAdConfig.Builder.appName.
     */
    private static final String appName = "壁纸宝盒";

    /**
     * Set to true right after start is requested, not in the success callback. A start that later
     * reports fail therefore still makes later initSdk calls return early.
     */
    private static boolean initialized;

    /**
     * Used by the anonymous start callback to log under the same tag as the rest of this class.
     */
    public static String getTag() {
        return logTag;
    }

    private static final String logTag = AdConfigIds.logTagPrefix + MediationInitHelper.class.getSimpleName();


    /**
     * Runs every helper eagerly on the calling thread, including package meta-data and asset
     * reads. If site_config.json cannot be parsed, null goes to setCustomLocalConfig.
     */
    private static TTAdConfig buildConfig(Context context) {
        TTAdConfig.Builder builder = new TTAdConfig.Builder();
        builder.appId(AdConfigIds.appId)
                .appName(appName)
                .debug(false);
        builder.useMediation(true)
                .paid(false)
                .titleBarTheme(0)
                .allowShowNotify(true)
                .directDownloadNetworkType(4, 5, 3); // 允许直接下载
        builder.setMediationConfig(new MediationConfig.Builder() // 聚合配置
                        .setPublisherDid(DeviceIdProvider.getDeviceId()) // 自定义设备 ID
                        .setOpenAdnTest(false)
                        .setMediationConfigUserInfoForSegment(buildSegmentInfo(context))
                        .setLocalExtra(buildExtraInfo())
                        .setCustomLocalConfig(loadSiteConfig(context))
                        .build())
                .customController(buildCustomController(context));
        return builder.build();
    }

    /**
     * Init and then start must run in this order; a repeat call only logs and returns.
     */
    private static void initSdk(Context context) {
        WallpaperLogger.debug(logTag, "doInit: sInit = " + initialized);
        if (initialized)
            return;
        TTAdSdk.init(context, buildConfig(context));
        // Both callback branches only log; neither changes initialized or reports back to the
        // caller.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void fail(int code, String msg) {
                WallpaperLogger.error(getTag(),
                        "fail: code = " + code + ", msg = " + msg);
            }

            @Override
            public void success() {
                WallpaperLogger.info(getTag(),
                        "success: " + TTAdSdk.isInitSuccess());
            }
        });
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Returns the UMENG_CHANNEL meta-data value as text. If the key is absent, String.valueOf on
     * the null Object yields the text "null". If the package lookup throws NameNotFoundException,
     * the result is "Unknown".
     */
    public static String getUmengChannel(Context context) {
        try {
            return String.valueOf(
                    context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    /**
     * Joins the lines without separators, so the line breaks in the asset are dropped. On
     * IOException it logs and returns whatever was read so far, which may be nothing.
     */
    public static String readAssetFile(String fileName, Context context) {
        StringBuilder sb = new StringBuilder();
        try (InputStream is = context.getAssets().open(fileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            WallpaperLogger.error(logTag,
                    "getJson: error = " + e.getMessage());
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns null when the text is not a valid JSON object, including when readAssetFile failed
     * and returned no text.
     */
    private static JSONObject loadSiteConfig(Context context) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(readAssetFile("site_config.json", context));
            WallpaperLogger.debug(logTag,
                    "getJsonObject: jsonObject = " + jsonObject);
        } catch (JSONException e) {
            WallpaperLogger.error(logTag,
                    "getJsonObject: error = " + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 额外数据
     */
    @NonNull
    private static Map<String, Object> buildExtraInfo() {
        // Values mix types: the release is a String and the API level an Integer. Keys are the
        // Chinese labels as written.
        Map<String, Object> map = new HashMap<>();
        map.put("安卓版本", Build.VERSION.RELEASE);
        map.put("API 版本", Build.VERSION.SDK_INT);
        // Build.SUPPORTED_ABIS is ordered by preference, so index 0 is the device's preferred ABI.
        map.put("CPU 架构", Build.SUPPORTED_ABIS[0]);
        return map;
    }

    /**
     * Brand "Acme", model "X1" and release "13" give "Acme - X1 - 13". This uses spaced dashes,
     * unlike the subChannel built in buildSegmentInfo.
     */
    public static String getDeviceInfo() {
        return Build.BRAND
                .concat(" - ").concat(Build.MODEL
                ).concat(" - ").concat(Build.VERSION.RELEASE
                );
    }

    /**
     * Every boolean query returns false and getAndroidId returns an empty string, so the SDK is
     * told it may not use location, phone state, Wi-Fi state, external writes or the Android id.
     */
    private static TTCustomController buildCustomController(Context context) {
        return new TTCustomController() {

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public boolean alist() {
                return false;
            }

        };
    }

    /**
     * Gender is fixed, the channel comes from the manifest meta-data, and the sub-channel is
     * "brand-model-release". Four custom entries repeat those parts and add a device type label.
     */
    private static MediationConfigUserInfoForSegment buildSegmentInfo(Context context) {
        MediationConfigUserInfoForSegment segment = new MediationConfigUserInfoForSegment();
        segment.setGender("unknown");
        // 渠道
        segment.setChannel(getUmengChannel(context));
        // 子渠道

        String brand = Build.BRAND;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String subChannel = brand + "-" + model + "-" + release;
        segment.setSubChannel(subChannel);

        Map<String, String> map = new HashMap<>();
        map.put("设备品牌", brand);
        map.put("设备型号", model);
        map.put("系统版本", release);
        // isTablet true gives "平板"; otherwise "手机".
        map.put("设备类型", isTablet(context) ? "平板" : "手机");
        segment.setCustomInfos(map);

        return segment;
    }

    /**
     * Entry point; everything else here runs through initSdk. On API 28 and later, a process whose
     * name differs from the package name gets its process name as WebView data directory suffix.
     * Android requires this before that process first uses WebView, so init must run before any
     * WebView use there.
     */
    public static void init(final Context context) {
        WallpaperLogger.debug(logTag, "init");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        initSdk(context);
    }

    /**
     * Keeps only the screen size bits of screenLayout. SIZE_LARGE (3) or SIZE_XLARGE (4) count as
     * tablet; SMALL and NORMAL do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
