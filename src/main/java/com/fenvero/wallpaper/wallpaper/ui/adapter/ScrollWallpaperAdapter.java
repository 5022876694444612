/*
 * Drives a full-screen, swipe-through feed of wallpapers, where each row shows one dynamic
 * wallpaper, remote wallpaper or local file. getItemViewType routes any item whose URL or path is
 * empty to a full-screen ad holder, and every other item to the wallpaper holder. Binding picks
 * the image or the video poster view by item type and fills the author, description and star
 * texts. A per-adapter WallpaperShowTool does the image loading and is shut down by release().
 * setMaterialNoteMode switches the button label and the image scaling, and it applies to holders
 * bound after the call.
 */
package com.fenvero.wallpaper.wallpaper.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.jzvd.Jzvd;

import com.hjq.base.BaseAdapter;
import com.hjq.widget.view.SubmitButton;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.http.response.DynamicWallpaperBean;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.mvc.bean.LocalMediaBean;
import com.fenvero.wallpaper.ui.adapter.BaseAdAdapter;
import com.fenvero.wallpaper.wallpaper.WallpaperShowTool;
import com.fenvero.wallpaper.widget.MyJzvdStd;

import app.util.MediaUtils;
import app.config2.info.AppInfo;
import d.common.core.image.loader.ImageLoader;
import app.core.util.TextUtils2;
import d.common.util.screen.DisplayUtils2;

/**
 * 滚动
 */
public class ScrollWallpaperAdapter<T> extends BaseAdAdapter<T> {

    /**
     * When true, pictures are fitted whole instead of cropped, and the action button shows the
     * save label instead of the set-as label.
     */
    private boolean materialNoteMode;
    /**
     * Loads every image this adapter shows and checks that the activity can still take UI work;
     * release() must be called when the adapter is no longer used.
     */
    public WallpaperShowTool showTool = new WallpaperShowTool();

    public ScrollWallpaperAdapter(Activity activity) {
        super(activity);
        // This display type is a static Jzvd setting, so it affects every Jzvd player in the
        // process, not only this adapter's.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
    }

    @Override
    public String getChannelName() {
        return getString(R.string.wallpaper_scroll_to_browse);
    }

    /**
     * Passes the shutdown on to the show tool; binds made afterwards still go through that same
     * tool.
     */
    public void release() {
        showTool.release();
    }

    public WallpaperShowTool getShowTool() {
        return showTool;
    }

    /**
     * Only the three known bean types are checked; any other item is reported non-empty and is
     * therefore shown as a wallpaper row.
     */
    public boolean isMediaEmpty(int position) {
        Object data = getItem(position);
        if (data instanceof DynamicWallpaperBean) {
            return TextUtils2.isEmpty(((DynamicWallpaperBean) data).getUrl());
        } else if (data instanceof WallpaperBean) {
            return TextUtils2.isEmpty(((WallpaperBean) data).getUrl());
        } else if (data instanceof LocalMediaBean) {
            return TextUtils2.isEmpty(((LocalMediaBean) data).getPath());
        }
        return false;
    }


    @Override
    public int getItemViewType(int position) {
        // -1 marks an ad slot, which is an item with no media URL or path; every other item uses
        // the single wallpaper type 4.
        if (isMediaEmpty(position)) {
            return -1;
        }
        return 4;
    }


    public void setMaterialNoteMode(boolean materialNoteMode) {
        this.materialNoteMode = materialNoteMode;
    }

    @NonNull
    @Override
    public BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The ad holder takes the full screen size with no margins, so it fills one page of the
        // feed like a wallpaper row.
        if (viewType == -1) {
            // 广告
            return new AdHolder(DisplayUtils2.screenWidth(), DisplayUtils2.screenHeight(), 0, 0, 0, 0, BaseAdAdapter.ORIENTATION_DRAW);
        }
        return new ScrollWallpaperViewHolder();
    }

    /**
     * One full-screen page holding either a still image or a video player's poster, with overlay
     * texts for author, description and stars.
     */
    public final class ScrollWallpaperViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView wallpaperImage = findViewById(R.id.iv_wallpaper);
        private final MyJzvdStd videoPlayer = findViewById(R.id.video_std);
        private final TextView authorView = findViewById(R.id.tv_media_author);
        private final TextView descView = findViewById(R.id.tv_media_desc);
        private final TextView musicNameView = findViewById(R.id.tv_music_name);
        private final ImageView avatarView = findViewById(R.id.iv_avatar);
        private final ImageView followView = findViewById(R.id.iv_follow);

        private final TextView starView = findViewById(R.id.tv_star);
        private final TextView commentView = findViewById(R.id.tv_comment);
        private final TextView shareView = findViewById(R.id.tv_share_media);

        private final ImageView musicPlayView = findViewById(R.id.iv_music_play);
        private final SubmitButton setterButton = findViewById(R.id.btn_wallpaper_setter);

        private ScrollWallpaperViewHolder() {
            super(R.layout.item_scroll_wallpaper);
        }

        @Override
        public void onBindView(int position) {
            // Binding runs only inside a live AppActivity; otherwise the holder keeps whatever it
            // showed for its previous item.
            Context context = ScrollWallpaperAdapter.this.getContext();
            if (!(context instanceof AppActivity)) {
                return;
            }
            AppActivity appActivity = (AppActivity) context;
            if (showTool.isActivityInvalid(appActivity)) {
                return;
            }
            // Holders are reused, so the button and player visibility are reset before the item's
            // branch decides them again.
            setterButton.reset();
            videoPlayer.setVisibility(View.VISIBLE);
            // FIT_CENTER shows the whole picture with possible bars, while CENTER_CROP fills the
            // screen and trims the edges.
            if (materialNoteMode) {
                setterButton.setText(getString(R.string.material_note_to_sava));
                wallpaperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                setterButton.setText(getString(R.string.wallpaper_set_as));
                wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            Object data = getItem(position);

            // A dynamic wallpaper is shown through the video player's poster image with its own
            // controls hidden, so the page looks like a still picture.
            if (data instanceof DynamicWallpaperBean) {
                DynamicWallpaperBean dynamicWallpaperData = (DynamicWallpaperBean) data;
                setTextOrHide(authorView, dynamicWallpaperData.getAuthor());
                setTextOrHide(descView, dynamicWallpaperData.getDesc());
                setCountText(starView, dynamicWallpaperData.getStarCount());
                String avatarUrl = dynamicWallpaperData.getAvatar();
                ImageLoader.with(context)
                        .load(avatarUrl)
                        .into(avatarView);
                // The URL is loaded as an image into the poster view; no playback is started here.
                showTool.loadImage(context, videoPlayer.posterImageView, dynamicWallpaperData.getUrl(), false);
                videoPlayer.startButton.setVisibility(View.INVISIBLE);
                videoPlayer.bottomContainer.setVisibility(View.INVISIBLE);
                shareView.setVisibility(View.GONE);
            } else if (data instanceof WallpaperBean) {
                WallpaperBean wallpaperData = (WallpaperBean) data;
                // Passing null makes setTextOrHide hide the author line, which remote wallpapers
                // do not have.
                setTextOrHide(authorView, null);
                setTextOrHide(descView, wallpaperData.getName());
                setCountText(starView, wallpaperData.getCount());
                videoPlayer.setVisibility(View.GONE);
                String imageUrl = wallpaperData.getImageUrl();
                String fallbackUrl = wallpaperData.getUrl();
                // The image URL is preferred, and the plain URL is used when the image URL is
                // empty.
                showTool.loadImage(context, wallpaperImage, TextUtils2.isEmpty(imageUrl) ? fallbackUrl : imageUrl, false);
            } else if (data instanceof LocalMediaBean) {
                String imageUrl = ((LocalMediaBean)data).getPath();
                // MediaUtils decides from the path alone whether the file goes to the poster view
                // (video) or to the image view (photo).
                boolean isVideo = MediaUtils.isVideo(imageUrl);
                if (isVideo) {
                    showTool.loadImage(context, videoPlayer.posterImageView, imageUrl, false);
                    videoPlayer.startButton.setVisibility(View.INVISIBLE);
                    videoPlayer.bottomContainer.setVisibility(View.INVISIBLE);
                    shareView.setVisibility(View.GONE);
                } else {
                    videoPlayer.setVisibility(View.GONE);
                    shareView.setVisibility(View.VISIBLE);
                    showTool.loadImage(context, wallpaperImage, imageUrl, false);
                }
                setTextOrHide(authorView, null);
                setTextOrHide(descView, null);
                // A count of 0 hides the star text through setCountText.
                setCountText(starView, 0);
            }

            // Whatever the branches above set, the app-wide share flag decides the share button's
            // final visibility.
            if (AppInfo.isShareEnabled()) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.GONE);
            }
            // The star text ends up invisible on every bind, after setCountText has run.
            starView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRecycled() {
            // Both image targets are cleared, since either one may hold a load depending on the
            // item type.
            ImageLoader.with(ScrollWallpaperAdapter.this.getContext()).clear(wallpaperImage);
            ImageLoader.with(ScrollWallpaperAdapter.this.getContext()).clear(videoPlayer.posterImageView);
        }

        /**
         * Uses INVISIBLE rather than GONE for zero or negative counts, so the overlay layout keeps
         * its spacing; positive counts go through formatCount.
         */
        public void setCountText(TextView countView, int count) {
            if (count <= 0) {
                countView.setVisibility(View.INVISIBLE);
            } else {
                countView.setVisibility(View.VISIBLE);
                countView.setText(formatCount(count));
            }
        }

        /**
         * Null or empty text hides the view while keeping its space; other text is shown as is.
         */
        public void setTextOrHide(TextView textView, String text) {
            if (TextUtils2.isEmpty(text)) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }

    }
}
