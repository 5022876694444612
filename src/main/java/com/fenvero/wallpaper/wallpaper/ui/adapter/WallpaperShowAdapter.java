/*
 * Base for staggered wallpaper grids that mix ad cells with wallpaper cards, sized from a shared
 * column width. Subclasses choose which positions are ads; ad cells get a fixed 1.78
 * height-to-width box, and wallpaper cells a height from the image's ratio. The ratio is taken
 * from the server-given size, from the ratio store keyed by URL, or by measuring the first load.
 * onBindView maps DynamicWallpaperBean and WallpaperBean into one bindDetails call that sets the
 * picture, hot tag, unlock overlay, count and title. setSpanCount replaces the layout manager,
 * recomputes itemWidth and rebinds all cells.
 */
package com.fenvero.wallpaper.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.http.response.DynamicWallpaperBean;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.ui.adapter.BaseAdAdapter;
import com.tencent.mmkv.MMKV;

import d.common.core.image.loader.ImageLoader;
import app.core.util.TextUtils2;
import d.common.util.screen.DisplayUtils2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Wallpaper通用瀑布流样式
 * <p>
 * 上半部分显示图片，下半部分显示标题和总数
 */
public abstract class WallpaperShowAdapter<T> extends BaseAdAdapter<T> {

    /**
     * Names the MMKV instance that keeps a height-to-width ratio for each image URL, so images
     * without a server-given size are measured only once.
     */
    public static final String SCALE_STORE_ID = "wallpaper_scale";


    /**
     * 图片比例储存器
     */
    public final MMKV scaleStore = MMKV.mmkvWithID(SCALE_STORE_ID);

    /**
     * Per-id flags read by bindDetails; an id with no entry reads as true, and an id stored as
     * false hides the reward-unlock overlay.
     */
    public final MMKV dynamicIdStore = MMKV.mmkvWithID("dynamic_wp_id");

    /**
     * Column width in pixels, used both for wallpaper cells and for ad holders created later; it
     * is public, so outside code can read or change it.
     */
    public int itemWidth;

    public WallpaperShowAdapter(Context context, int spanNum) {
        super(context);
        int spaceValue = 4;
        // Screen width minus 24dp plus 8dp per column, divided by the columns: 3 columns on a
        // 1080px screen at 3px per dp give (1080 - 144) / 3 = 312px.
        itemWidth = (DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(24 + 2 * spaceValue * spanNum)) / spanNum;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 selects an ad holder in onCreateViewHolder; every other position uses the wallpaper
        // type 4.
        if (isAdPosition(position)) {
            return -1;
        }
        return 4;
    }

    /**
     * Subclasses decide where ads appear; this must agree with the data list, or an ad cell would
     * sit where a wallpaper item is expected.
     */
    public abstract boolean isAdPosition(int position);

    @NonNull
    @Override
    public BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An ad cell is one column wide and 1.78 times as tall (480px wide gives 854px), with 4dp
        // side margins and an 8dp bottom margin.
        int marginHorizontal = DisplayUtils2.dp2px(4);
        if (viewType == -1) {
            int bottomMargin = DisplayUtils2.dp2px(8);
            // 广告
            return new AdHolder(itemWidth, (int) (itemWidth * 1.78), marginHorizontal, 0, marginHorizontal, bottomMargin, BaseAdAdapter.ORIENTATION_VERTICAL);
        }
        return new WallpaperViewHolder();
    }


    /**
     * 重置瀑布流的列数
     */
    public void setSpanCount(int spanCount) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // 设置Item之间的间隔策略模式
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        int spaceValue = 4;
        itemWidth = (DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(24 + 2 * spaceValue * spanCount)) / spanCount;

        // 重置刷新
        notifyDataSetChanged();

    }

    /**
     * One grid card: thumbnail on top, a layer with title and count below, plus hot-tag and
     * reward-unlock overlays.
     */
    public final class WallpaperViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final Layer layer = findViewById(R.id.layer);
        private final ImageView thumbnail = findViewById(R.id.iv_wallpaper_image);
        private final TextView titleView = findViewById(R.id.tv_wallpaper_title);
        private final TextView answerCountView = findViewById(R.id.tv_answer_count);
        private final TextView hotView = findViewById(R.id.iv_wallpaper_hot);
        private final View rewardUnlockView = findViewById(R.id.cl_reward_unlock);
        /**
         * The first-pass load that sizes the cell. It is cleared on the next bind, so a load for
         * the item shown before cannot resize the cell or put its picture in it.
         */
        private SimpleTarget<Drawable> sizeTarget;

        private WallpaperViewHolder() {
            super(R.layout.item_wallpaper);
        }

        /**
         * Shared by both item types: type 0 shows time with a video icon, type 1 shows the
         * description; width and height are the server's pixel size, with 0 meaning unknown.
         */
        public void bindDetails(String url, String hot, String id, boolean needRewardUnlock, int count, int countTextRes, String desc, String time, int width, int height, int type) {
            Context context = WallpaperShowAdapter.this.getContext();

            ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            layoutParams.width = itemWidth;
            float scale;
            // A server size with both sides positive wins; otherwise the stored ratio is used, and
            // 0 means neither is known.
            if (width > 0 && height > 0) {
                scale = ((float) height) / width;
            } else {
                scale = scaleStore.decodeFloat(url);
            }
            // Any first-pass load from this holder's previous item is dropped before a new one can
            // start.
            ImageLoader.with(context).clear(sizeTarget);
            // Unknown ratio: the card stays square until the image loads, then takes its real
            // height.
            if (scale == 0) {
                layoutParams.height = layoutParams.width;
                sizeTarget = ImageLoader.with(context)
                        .load(url)
                        .into(new SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // Measured from the decoded image: 720x1280 gives 1.777..., so a
                                // 312px card becomes 554px tall.
                                float scale = ((float) resource.getIntrinsicHeight()) / resource.getIntrinsicWidth();
                                layoutParams.height = (int) (layoutParams.width * scale);
                                // Stored under the URL so later binds skip the first pass, unless
                                // the server sends a size.
                                scaleStore.encode(url, scale);
                                // 加载原图
                                ImageLoader.with(context)
                                        .load(resource)
                                        .into(thumbnail);
                            }
                        });

            } else {
                // Known ratio: height is final before the image arrives, so the staggered layout
                // does not shift.
                layoutParams.height = (int) (layoutParams.width * scale);
                ImageLoader.with(context)
                        .load(url)
                        .into(thumbnail);
            }

            // An empty hot string removes the tag entirely; any other value is shown as is.
            if (TextUtils2.isEmpty(hot)) {
                hotView.setVisibility(View.GONE);
            } else {
                hotView.setVisibility(View.VISIBLE);
                hotView.setText(hot);
            }

            // 默认不解锁
            boolean unlock = dynamicIdStore.getBoolean(id, true);
            // The overlay shows only for items that need unlocking and whose id is not stored as
            // false in dynamicIdStore.
            if (needRewardUnlock && unlock) {
                rewardUnlockView.setVisibility(View.VISIBLE);
            } else {
                rewardUnlockView.setVisibility(View.GONE);
            }

            // The text layer is visible by default and hidden only when there is no count, no time
            // and no description.
            layer.setVisibility(View.VISIBLE);
            if (count <= 0) {
                answerCountView.setVisibility(View.GONE);
                if (TextUtils2.isEmpty(time) && TextUtils2.isEmpty(desc)) {
                    layer.setVisibility(View.GONE);
                }
            } else {
                answerCountView.setVisibility(View.VISIBLE);
                // countTextRes is a format string that receives the count after formatCount.
                answerCountView.setText(getString(countTextRes, formatCount(count)));
            }

            // Types other than 0 and 1 leave the title as the previous bind left it.
            switch (type) {
                case 0:
                    // 动态壁纸
                    if (TextUtils2.isEmpty(time)) {
                        titleView.setVisibility(View.INVISIBLE);

                    } else {
                        // Bounds are set because setCompoundDrawables uses them; a resource that
                        // fails to load leaves the title without a new icon.
                        Drawable leftDrawable = ContextCompat.getDrawable(context, R.drawable.videocam_ic);
                        if (leftDrawable != null) {
                            int drawableSize = DisplayUtils2.dp2px(20);
                            leftDrawable.setBounds(0, 0, drawableSize, drawableSize);
                            titleView.setCompoundDrawables(leftDrawable, null, null, null);
                            titleView.setCompoundDrawablePadding(DisplayUtils2.dp2px(8));
                        }
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(time);
                    }
                    break;
                case 1:
                    // 壁纸
                    titleView.setCompoundDrawables(null, null, null, null);
                    if (TextUtils2.isEmpty(desc)) {
                        titleView.setVisibility(View.INVISIBLE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(desc);
                    }
                    break;
            }
        }

        @Override
        public void onBindView(int position) {
            // Null items and item types other than the two bean classes leave the card as it was.
            T data = getItem(position);
            if (data == null) {
                return;
            }

            if (data instanceof DynamicWallpaperBean) {
                DynamicWallpaperBean dynamicWallpaperData = (DynamicWallpaperBean) data;
                // Dynamic wallpapers: paid means locked, visits are counted, there is no
                // description, and the time goes to the title (type 0).
                bindDetails(dynamicWallpaperData.getUrl(), dynamicWallpaperData.getHot(), dynamicWallpaperData.getId(), dynamicWallpaperData.isPaid(), dynamicWallpaperData.getCount(), R.string.wallpaper_people_visit, null, dynamicWallpaperData.getTime(), dynamicWallpaperData.getWidth(), dynamicWallpaperData.getHeight(), 0);
            } else if (data instanceof WallpaperBean) {
                WallpaperBean dynamicWallpaperData = (WallpaperBean) data;
                String imageUrl = dynamicWallpaperData.getImageUrl();
                String fallbackUir = dynamicWallpaperData.getUrl();
                // Static wallpapers: the image URL falls back to the plain URL, the name is the
                // description, there is no time, and users are counted (type 1).
                bindDetails(TextUtils2.isEmpty(imageUrl) ? fallbackUir : imageUrl, dynamicWallpaperData.getHot(), dynamicWallpaperData.getId(), dynamicWallpaperData.isPaid(), dynamicWallpaperData.getCount(), R.string.icon_pack_people_using, dynamicWallpaperData.getName(), null, dynamicWallpaperData.getWidth(), dynamicWallpaperData.getHeight(), 1);
            }
        }

        @Override
        public void onRecycled() {
            // Cancels the thumbnail's pending load so the recycled view does not show a stale
            // image.
            ImageLoader.with(WallpaperShowAdapter.this.getContext()).clear(thumbnail);
        }

    }
}
