/*
 * Shows one game news item from the values start puts into the Intent: initData fills the title
 * bar, headline, formatted publish time, body text and picture. initView does nothing.
 */
package com.fenvero.wallpaper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.bar.TitleBar;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;

import app.core.util.FormatUtils;
import d.common.core.image.loader.ImageLoader;

/**
 * One game news item: its title, picture, publish time and full text, as handed over by the list.
 */
public final class GameNewsDetailsActivity extends AppActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_PUBLISH_TIME = "publishTime";

    /**
     * publishTime is in seconds. id, newsType, label and pageNum say where the item came from;
     * this screen shows the item itself.
     */
    public static void start(Context context, String id, String title, String content, String imageUrl,
                             long publishTime, int newsType, String label, int pageNum) {
        // Only title, content, imageUrl and publishTime go into the Intent. No new-task flag is
        // added, so context needs to be an Activity.
        Intent intent = new Intent(context, GameNewsDetailsActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_IMAGE_URL, imageUrl);
        intent.putExtra(KEY_PUBLISH_TIME, publishTime);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_news_details;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // For the time line below, appending "000" to the seconds value gives the time in
        // milliseconds as text for FormatUtils.formatTime: 1500 becomes "1500000". A missing extra
        // falls back to 0, which gives "0000".
        Intent intent = getIntent();
        ((TitleBar) findViewById(R.id.tb_title)).setTitle(R.string.home_nav_game_news);
        ((TextView) findViewById(R.id.tv_news_title)).setText(intent.getStringExtra(KEY_TITLE));
        ((TextView) findViewById(R.id.tv_news_time)).setText(
                FormatUtils.formatTime(intent.getLongExtra(KEY_PUBLISH_TIME, 0) + "000"));
        ((TextView) findViewById(R.id.tv_news_content)).setText(intent.getStringExtra(KEY_CONTENT));
        ImageLoader.with(this).load(intent.getStringExtra(KEY_IMAGE_URL)).into((ImageView) findViewById(R.id.iv_news_image));
    }
}
