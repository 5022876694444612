/*
 * Lists game news entries, an about block and ad slots, picking the row type from each item's
 * getType. News rows show title, time, view count and a poster, whose URL is read from a local
 * key-value store under the item's id and falls back to the item's cover. With the details layout
 * the poster loads straight into its view; other layouts give it a fixed width and a per-position
 * height-to-width ratio learned from the first loaded image. Ad rows come from BaseAdAdapter and
 * take their orientation from the same layout id.
 */
package com.fenvero.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;
import com.tencent.mmkv.MMKV;

import app.core.common.http.bean.GameNewsItem;
import d.common.core.image.loader.ImageLoader;
import app.core.util.FormatUtils;
import app.core.util.TextUtils2;
import app.core.util.ViewUtils;
import d.common.util.screen.DisplayUtils2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

/**
 * 游戏新闻详情适配器
 */
public final class GameNewsDetailsAdapter extends BaseAdAdapter<GameNewsItem> {

    /**
     * These values come from GameNewsItem.getType. Any type other than 0 or 1 gets an AdHolder.
     */
    public static final int VIEW_TYPE_NEWS = 0;
    public static final int VIEW_TYPE_ABOUT = 1;
    public static final int VIEW_TYPE_AD = 2;
    /**
     * Height-to-width ratio of each position's poster, stored on its first load and reused on
     * later binds.
     */
    private final HashMap<Integer, Float> imageRatios = new HashMap<>();
    /**
     * When true, news rows get 8dp margins on three sides and, if their root is a CardView, a
     * white card with textColor text.
     */
    private final boolean resetMargins;
    /**
     * Layout for news rows; the details layout also changes the ad orientation and skips poster
     * sizing.
     */
    private final int layoutId;
    private final int imageWidth;

    public GameNewsDetailsAdapter(Context context, boolean resetMargins, int layoutId) {
        super(context);
        this.resetMargins = resetMargins;
        this.layoutId = layoutId;
        // Screen width less 16dp on each side; at 1080px and a density of 3 this is 1080 − 96 =
        // 984px.
        imageWidth = DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(32);
    }

    @NonNull
    @Override
    public BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NEWS:
                return new NewsItemHolder();
            case VIEW_TYPE_ABOUT:
                return new AboutHolder();
            default:
                int orientation;
                if (layoutId == R.layout.item_game_news_details) {
                    orientation = BaseAdAdapter.ORIENTATION_NEWS_HOT;
                } else {
                    orientation = BaseAdAdapter.ORIENTATION_HORIZONTAL;
                }
                // Same width as imageWidth, with an estimated height of 0.67 of it, e.g. 984px
                // gives 659px; only a 16dp bottom margin is set.
                int itemWidth = DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(16) * 2;
                return new AdHolder(itemWidth, (int) (itemWidth * 0.67), 0, 0, 0, DisplayUtils2.dp2px(16), orientation);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position needs a non-null item, since its type picks the holder.
        return getItem(position).getType();
    }

    @Override
    public String getChannelName() {
        return getString(R.string.home_nav_game_news);
    }

    public final class NewsItemHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        /**
         * Root view of the row, which takes the margins and the card colour.
         */
        public View coverView = getItemView();
        public ImageView coverImage = findViewById(R.id.iv_image);
        public TextView titleText = findViewById(R.id.tv_title);
        public TextView timeText = findViewById(R.id.tv_time);
        public TextView viewsText = findViewById(R.id.tv_views);

        private NewsItemHolder() {
            super(layoutId);
        }

        @Override
        public void onBindView(int position) {
            if (resetMargins) {
                int margin = DisplayUtils2.dp2px(8);
                ViewUtils.setMargins(coverView, margin, margin, margin, 0);
                if (coverView instanceof CardView) {
                    ((CardView) coverView).setCardBackgroundColor(Color.WHITE);
                    int textColor = getColor(R.color.textColor);
                    titleText.setTextColor(textColor);
                    timeText.setTextColor(textColor);
                    viewsText.setTextColor(textColor);
                }
            }
            GameNewsItem item = getItem(position);
            // 标题
            titleText.setText(item.getTitle());
            // 时间
            timeText.setText(FormatUtils.formatTime(item.getTime() + "000"));
            // 浏览量
            Integer views = item.getViews();
            // Without a view count the comment count is written but the label is hidden; otherwise
            // the count is shown times 12, e.g. 50 shows as 600.
            if (views == null) {
                viewsText.setText(String.format(getString(R.string.news_comments), item.getComments()));
                viewsText.setVisibility(View.GONE);
            } else {
                viewsText.setText(String.format(getString(R.string.news_views), views * 12));
                viewsText.setVisibility(View.VISIBLE);
            }
            // 海报
            MMKV aidStore = MMKV.mmkvWithID("aid");
            // Key is the item id followed by "posterUrl"; a missing or empty value falls back to
            // the cover URL.
            String posterUrl = aidStore.decodeString(item.getId() + "posterUrl");
            if (TextUtils2.isEmpty(posterUrl)) {
                posterUrl = item.getCover();
            }
            Context context = getContext();
            if (layoutId == R.layout.item_game_news_details) {
                ImageLoader.with(context).load(posterUrl).into(coverImage);
            } else {
                ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                layoutParams.width = imageWidth;
                Float ratio = imageRatios.get(position);
                if (ratio == null) {
                    // Until this position's ratio is known the image takes 0.56 of its width, e.g.
                    // 984px wide gives 551px high.
                    layoutParams.height = (int) (layoutParams.width * 0.56);
                    ImageLoader.with(context).load(posterUrl).into(new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Intrinsic height over width: an 800×600 image gives 0.75, so at
                            // width 984 its height becomes 738.
                            float ratio = (float) resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                            imageRatios.put(position, ratio);
                            // A holder rebound to another position meanwhile keeps that one's
                            // image and size.
                            if (getViewHolderPosition() == position) {
                                layoutParams.height = (int) (layoutParams.width * ratio);
                                // Loads the drawable already fetched rather than the URL again.
                                ImageLoader.with(context).load(resource).into(coverImage);
                            }
                        }
                    });
                } else {
                    // A cached ratio sizes the image before the load, so the row keeps its height
                    // when the image arrives.
                    layoutParams.height = (int) (layoutParams.width * ratio);
                    ImageLoader.with(context).load(posterUrl).into(coverImage);
                }
            }
        }

        @Override
        public void onRecycled() {
            // Clears the image in coverImage when the holder is recycled, before it serves another
            // position.
            ImageLoader.with(getContext()).clear(coverImage);
        }
    }

    public final class AboutHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private AboutHolder() {
            // Fixed layout with nothing bound per position.
            super(R.layout.item_game_news_details_about);
        }

        @Override
        public void onBindView(int position) {

        }
    }

}
