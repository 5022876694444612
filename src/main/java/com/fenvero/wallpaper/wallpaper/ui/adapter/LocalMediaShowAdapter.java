/*
 * Shows local photos and videos as a staggered grid of thumbnail cards, each sized to the
 * picture's own aspect ratio. Each cell's height is itemWidth times a height-to-width ratio. The
 * ratio is read from an MMKV store keyed by file path, or measured once from the loaded image and
 * saved for later binds. The holder then labels the card: photos get an icon and a date, videos
 * get an icon and a duration. A rating badge appears only when the rating is positive.
 * setSpanCount swaps the layout manager, recomputes itemWidth and rebinds every cell so the new
 * width applies.
 */
package com.fenvero.wallpaper.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.mvc.bean.LocalMediaBean;
import com.fenvero.wallpaper.widget.PlayerView;
import com.tencent.mmkv.MMKV;

import base.core.app.cache.NumberFormatter;
import d.common.core.image.loader.ImageLoader;
import app.core.util.FormatUtils;
import d.common.util.screen.DisplayUtils2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class LocalMediaShowAdapter extends AppAdapter<LocalMediaBean> {


    /**
     * Names the MMKV instance holding one height-to-width ratio per media path; MMKV persists it,
     * so each picture is measured once rather than on every bind.
     */
    public static final String SCALE_STORE_ID = "local_wallpaper_scale";

    /**
     * 图片比例储存器
     */
    private final MMKV scaleStore = MMKV.mmkvWithID(SCALE_STORE_ID);

    /**
     * Cell width in pixels, shared by every holder and read at bind time; the constructor sets it
     * and setSpanCount recomputes it, and a change shows only after the cells are bound again.
     */
    private int itemWidth;

    public LocalMediaShowAdapter(Context context, int spanNum) {
        super(context);
        int spaceValue = 4;
        // Screen width minus 24dp plus 8dp per column, split evenly: with 2 columns on a
        // 1080px-wide screen at 3px per dp, (1080 - 120) / 2 gives 480px per cell.
        itemWidth = (DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(24 + 2 * spaceValue * spanNum)) / spanNum;
    }

    public int getItemWidth() {
        return itemWidth;
    }


    @NonNull
    @Override
    public LocalMediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocalMediaViewHolder();
    }

    /**
     * Binds one LocalMediaBean into item_wallpaper: sizes the thumbnail, loads the picture, then
     * fills the label and the rating badge.
     */
    public final class LocalMediaViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView thumbnail = findViewById(R.id.iv_wallpaper_image);
        private final TextView titleView = findViewById(R.id.tv_wallpaper_title);
        private final TextView answerCountView = findViewById(R.id.tv_answer_count);
        /**
         * The first-pass load that sizes the cell. It is cleared on the next bind, so a load for
         * the item shown before cannot resize the cell or put its picture in it.
         */
        private SimpleTarget<Drawable> sizeTarget;

        private LocalMediaViewHolder() {
            super(R.layout.item_wallpaper);
        }

        @Override
        public void onBindView(int position) {
            Context context = LocalMediaShowAdapter.this.getContext();
            LocalMediaBean localMediaBean = getItem(position);

            // The thumbnail's own layout params are changed in place, so the height chosen below
            // sizes the cell; the width is forced on every bind because holders are reused across
            // span changes.
            ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            layoutParams.width = itemWidth;
            String path = localMediaBean.getPath();
            // MMKV returns 0 for a path it has never stored, so a scale of 0 means the ratio is
            // still unknown.
            float scale = scaleStore.decodeFloat(path);
            ImageLoader.with(context).clear(sizeTarget);
            // Unknown ratio: the cell is shown square until the image arrives, and is resized in
            // the callback.
            if (scale == 0) {
                layoutParams.height = layoutParams.width;
                sizeTarget = ImageLoader.with(context)
                        .load(path)
                        .into(new SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // The ratio comes from the decoded image's intrinsic size; a
                                // 1080x1920 picture gives 1.777..., so a 480px cell becomes 853px
                                // tall.
                                float scale = ((float) resource.getIntrinsicHeight()) / resource.getIntrinsicWidth();
                                layoutParams.height = (int) (layoutParams.width * scale);
                                // Saving the ratio sends later binds of this path to the else
                                // branch, which sets the final height before the load starts.
                                scaleStore.encode(path, scale);
                                // 加载原图
                                ImageLoader.with(context)
                                        .load(resource)
                                        .into(thumbnail);
                            }
                        });

            } else {
                // Known ratio: the final height is set before the picture loads, so the cell does
                // not jump when the picture appears.
                layoutParams.height = (int) (layoutParams.width * scale);
                ImageLoader.with(context)
                        .load(path)
                        .into(thumbnail);
            }


            long duration = localMediaBean.getDuration();
            // A duration of zero or less is treated as a still photo and labelled with its date;
            // anything longer is a video labelled with its length.
            if (duration <= 0) {
                setLeftIcon(titleView, R.drawable.photocam_ic);
                titleView.setText(FormatUtils.formatDate(localMediaBean.getDate()));
            } else {
                setLeftIcon(titleView, R.drawable.videocam_ic);
                // The long duration is narrowed to int before formatting.
                titleView.setText(PlayerView.formatDuration((int) duration));
            }

            float rating = localMediaBean.getRating();
            // The badge is GONE for a rating of zero or less, so it takes no space; otherwise the
            // rating is shown through NumberFormatter.
            if (rating <= 0) {
                answerCountView.setVisibility(View.GONE);
            } else {
                answerCountView.setVisibility(View.VISIBLE);
                answerCountView.setText(NumberFormatter.format(rating));
            }
        }

        @Override
        public void onRecycled() {
            // Cancels any pending load into the thumbnail so a recycled view does not receive a
            // picture meant for its previous item.
            ImageLoader.with(LocalMediaShowAdapter.this.getContext()).clear(thumbnail);
        }
    }

    /**
     * 设置照片和视频图标
     */
    private void setLeftIcon(@NonNull TextView view, @DrawableRes int leftDrawableRes) {
        // Shared by both label cases; if the resource cannot be loaded, the text view keeps
        // whatever icon it had.
        Drawable leftDrawable = ContextCompat.getDrawable(getContext(), leftDrawableRes);
        if (leftDrawable == null) {
            return;
        }
        int drawableSize = DisplayUtils2.dp2px(20);
        // setCompoundDrawables draws with the drawable's own bounds, so a 20dp square is set here
        // or the icon would not show at the intended size.
        leftDrawable.setBounds(0, 0, drawableSize, drawableSize);
        view.setCompoundDrawables(leftDrawable, null, null, null);
        view.setCompoundDrawablePadding(DisplayUtils2.dp2px(8));
    }


    /**
     * 重置瀑布流的列数
     */
    public void setSpanCount(int spanCount) {
        // With no attached RecyclerView, nothing changes, itemWidth included.
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // 设置Item之间的间隔策略模式
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // A fresh manager is installed because the column count is fixed at construction here.
        recyclerView.setLayoutManager(layoutManager);

        int spaceValue = 4;
        // Same formula as the constructor, so cell widths match the new column count.
        itemWidth = (DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(24 + 2 * spaceValue * spanCount)) / spanCount;

        // 重置刷新
        notifyDataSetChanged();

    }
}
