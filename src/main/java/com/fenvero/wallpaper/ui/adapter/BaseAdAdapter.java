/*
 * Shows native ads inside list adapters and remembers, per adapter position, the loaded ad view,
 * its laid-out height and whether the slot has collapsed, so a holder bound again to a position
 * reuses them instead of loading again. Subclasses supply the channel name for the analytics event
 * and create AdHolder for their ad rows. On bind, AdHolder either hides a collapsed slot, attaches
 * a cached ad view, or starts a loader whose callbacks fill the caches, size the container after
 * layout and collapse the slot on click or dismissal. releaseAds destroys the recorded loaders and
 * empties the caches.
 */
package com.fenvero.wallpaper.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.fenvero.ads.pangle.loader.TTMediationNativeAdLoader;
import com.fenvero.wallpaper.R;

import app.lifecycle.ViewListener;
import wallpaper.logging.WallpaperLogger;
import app.core.common.event.Analytics;
import app.util.config.ad.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告封装适配器
 */
public abstract class BaseAdAdapter<T> extends AppAdapter<T> {

    /**
     * Orientation values handed to AdHolder and on to the loader; ORIENTATION_DRAW also makes the
     * slot fill its parent's height.
     */
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_NEWS_HOT = 2;
    public static final int ORIENTATION_DRAW = 3;
    public static final int VIEW_TYPE_4 = 4;
    /**
     * Same value as ViewGroup.LayoutParams.MATCH_PARENT, so it works directly as a layout size.
     */
    public static final int MATCH_PARENT = -1;

    /**
     * Ad view loaded for each position, kept after it leaves the screen so a later bind of that
     * position attaches it again without a new load.
     */
    private final Map<Integer, View> adViews = new HashMap<>();
    /**
     * Laid-out height of each position's ad view, used on later binds so the slot opens at that
     * size before the view is attached.
     */
    private final Map<Integer, Integer> adHeights = new HashMap<>();
    /**
     * Loaders whose ad view was attached to a container; releaseAds destroys these.
     */
    private final List<TTMediationNativeAdLoader> adLoaders = new ArrayList<>();
    /**
     * Positions whose slot was clicked or dismissed; only true is stored, so a missing entry means
     * the slot is still shown.
     */
    private final Map<Integer, Boolean> adCollapsed = new HashMap<>();

    public BaseAdAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Shortens a count by integer division, checking tens of thousands first: 25000 gives "2w+",
     * 9999 gives "9k+", 999 gives "999". Zero and negative counts fail both checks and come back
     * unchanged, e.g. -15000 gives "-15000".
     */
    public String formatCount(int count) {
        String result;
        int wCount = count / 10000;
        if (wCount > 0) {
            result = String.valueOf(wCount).concat("w+");
        } else {
            int kCount = count / 1000;
            if (kCount > 0) {
                result = String.valueOf(kCount).concat("k+");
            } else {
                result = String.valueOf(count);
            }
        }
        return result;
    }

    public abstract String getChannelName();

    /**
     * Destroys the recorded loaders before clearing the caches, so the next bind of any position
     * starts a fresh load and no slot stays collapsed.
     */
    public void releaseAds() {
        for (TTMediationNativeAdLoader loader : adLoaders) {
            loader.destroy();
        }
        adViews.clear();
        adHeights.clear();
        adLoaders.clear();
        adCollapsed.clear();
    }

    /**
     * Holder for one ad slot; its per-position state lives in the enclosing adapter's caches, so
     * any holder can serve any position.
     */
    public final class AdHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
        private final CardView adContainer = findViewById(R.id.ad_cv);
        private final ViewPager adPager = findViewById(R.id.ad_vp);
        private final int itemWidth, itemHeight;
        private final int marginLeft, marginTop, marginRight, marginBottom;
        /**
         * 视图类型，为 ORIENTATION_DRAW 时广告高度填满父布局
         */
        private final int orientation;

        /**
         * The margins given here are applied on each bind where the slot is shown and set to zero
         * when it collapses.
         */
        public AdHolder(
                int itemEstimateWidth,
                int itemEstimateHeight,
                int marginLeft, int marginTop,
                int marginRight, int marginBottom,
                int orientation
        ) {
            super(R.layout.item_commodity);
            this.itemWidth = itemEstimateWidth;
            this.itemHeight = itemEstimateHeight;
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
            this.marginRight = marginRight;
            this.marginBottom = marginBottom;
            this.orientation = orientation;
        }

        /**
         * Builds new params at full width. The height fills the parent for ORIENTATION_DRAW and wraps
         * content otherwise.
         */
        private void applyMargins() {
            RecyclerView.LayoutParams itemLayoutParams = new RecyclerView.LayoutParams(MATCH_PARENT, orientation == BaseAdAdapter.ORIENTATION_DRAW ? MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            adContainer.setLayoutParams(itemLayoutParams);
        }

        @Override
        public void onBindView(int position) {
            // applyMargins below may replace these params, so the load callback reads the
            // container's current ones.
            RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) adContainer.getLayoutParams();
            // Drops the ad the holder showed for its previous position; that view stays in adViews
            // and can be attached again later.
            adContainer.removeAllViews();
            if (adCollapsed.get(position) == null) {
                adContainer.setVisibility(View.VISIBLE);
                Integer height = adHeights.get(position);
                if (height == null) {
                    applyMargins();
                } else {
                    itemLayoutParams.height = height;
                    itemLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                    adContainer.setLayoutParams(itemLayoutParams);
                }
                // With ads disabled the slot stays visible with its margins but empty, and no
                // loader is created.
                if (AdConfig.getState(getContext()).equals(AdConfig.STATE_DISABLED)) {
                    return;
                }

                View adView = adViews.get(position);
                if (adView == null) {
                    TTMediationNativeAdLoader loader = new TTMediationNativeAdLoader();
                    // getContext must be an AppCompatActivity here; any other context makes this
                    // cast throw ClassCastException.
                    loader.loadNativeAd((AppCompatActivity) getContext(), new ViewListener() {
                        private void onAdViewLayout(View nativeAdView,
                                              int position,
                                              int nativeAdViewHeight,
                                              RecyclerView.LayoutParams itemLayoutParams) {
                            final int nativeAdViewWidth = nativeAdView.getWidth();
                            final int viewHeight = nativeAdView.getHeight();
                            final int nativeAdViewMeasuredWidth = nativeAdView.getMeasuredWidth();
                            final int nativeAdViewMeasuredHeight = nativeAdView.getMeasuredHeight();
                            // The cache takes the laid-out height, while the item prefers a
                            // positive height from the callback: a callback height of 0 with a
                            // laid-out height of 300 gives the item 300.
                            adHeights.put(position, viewHeight);
                            if (nativeAdViewHeight > 0) {
                                itemLayoutParams.height = nativeAdViewHeight;
                            } else {
                                itemLayoutParams.height = viewHeight;
                            }
                            adContainer.setLayoutParams(itemLayoutParams);
                            WallpaperLogger.debug("TTMediationNativeAdLoader",
                                    "post nativeAdViewWidth: "
                                            + nativeAdViewWidth
                                            + ", nativeAdViewHeight: "
                                            + viewHeight);
                            WallpaperLogger.debug("TTMediationNativeAdLoader",
                                    "post nativeAdViewMeasuredWidth: "
                                            + nativeAdViewMeasuredWidth
                                            + ", nativeAdViewMeasuredHeight: "
                                            + nativeAdViewMeasuredHeight);
                        }

                        @Override
                        public void onViewChanged(View nativeAdView, int nativeAdViewWidth, int nativeAdViewHeight) {
                            // Cached before the holder check, so a view that arrives after the
                            // holder has moved on still shows on the next bind of this position.
                            adViews.put(position, nativeAdView);
                            // A view can have only one parent. Adding one that already has a
                            // parent throws IllegalStateException. A holder rebound to another
                            // position meanwhile is left alone; the cached view shows on the next
                            // bind of this position.
                            if (nativeAdView.getParent() == null && getViewHolderPosition() == position) {
                                adContainer.addView(nativeAdView);
                                // Posted so getWidth and getHeight are read after the layout pass;
                                // read at once they would still be 0 for a view just added.
                                nativeAdView.post(() -> onAdViewLayout(nativeAdView,
                                        position,
                                        nativeAdViewHeight,
                                        (RecyclerView.LayoutParams) adContainer.getLayoutParams())
                                );
                                // Only a loader whose view was attached here is recorded for
                                // releaseAds.
                                adLoaders.add(loader);
                            }
                            // Logged on every onViewChanged call, whether or not the view was
                            // attached.
                            String channelName = getString(R.string.ad_native) + "：" + getChannelName();
                            Analytics.onEvent(getContext(),
                                    "event_id_watch_ad",
                                    channelName);
                        }

                        @Override
                        public void onViewClicked(View nativeAdView) {
                            // Clearing both caches and flagging the position makes the next bind
                            // collapse it; nothing is redrawn here, so the slot stays until then.
                            adHeights.remove(position);
                            adViews.remove(position);
                            adCollapsed.put(position, true);
                        }

                        @Override
                        public void onDismissed() {
                            // No ad: the slot collapses at once, as a dismissed one does.
                            adCollapsed.put(position, true);
                            // Rebinds this position at once, which takes the collapsed branch and
                            // hides the slot.
                            notifyItemChanged(position);
                        }

                    }, itemWidth, orientation == BaseAdAdapter.ORIENTATION_DRAW ? MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, orientation);
                } else {
                    // The cached view may still sit in another holder's container; it is detached
                    // first because a view with a parent cannot be added again.
                    ViewParent viewParent = adView.getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeView(adView);
                    }
                    adContainer.addView(adView);
                }
            } else {
                // A collapsed slot is hidden, with zero height and zero margins, so no gap is left
                // in the list.
                adContainer.setVisibility(View.GONE);
                itemLayoutParams.height = 0;
                itemLayoutParams.setMargins(0, 0, 0, 0);
                adContainer.setLayoutParams(itemLayoutParams);
            }
        }
    }

}
