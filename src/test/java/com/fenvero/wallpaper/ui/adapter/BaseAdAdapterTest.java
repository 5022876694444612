/*
 * Robolectric tests for GameNewsDetailsAdapter's rows: how an ad slot ends up when no native ad is
 * delivered, and how an asynchronously loaded cover picture resizes only the row that still shows
 * it. The first test attaches the adapter to a real RecyclerView inside an activity and lets the
 * main looper run for a second. The second test creates and binds view holders by hand and rebinds
 * one holder to another row before its picture has loaded. It then polls the main looper until a
 * second row, loading the same file, has been sized.
 */
package com.fenvero.wallpaper.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvero.wallpaper.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.flags.FeatureFlags;
import app.core.common.http.bean.GameNewsItem;

@RunWith(RobolectricTestRunner.class)
public class BaseAdAdapterTest {

    @Test
    public void adSlotCollapsesWhenNoAdComes() {
        // Native ads switched on, as the app starts (another test may have stored a server config).
        FeatureFlags.horizontalNativeEnabled = FeatureFlags.verticalNativeEnabled = true;
        FeatureFlags.adsDisabled = false;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        GameNewsDetailsAdapter adapter = new GameNewsDetailsAdapter(activity, false, R.layout.item_game_news_details);
        GameNewsItem slot = new GameNewsItem();
        // An item whose type is VIEW_TYPE_AD gets an ad row rather than a news row.
        slot.setType(GameNewsDetailsAdapter.VIEW_TYPE_AD);
        adapter.setData(new ArrayList<>(List.of(slot)));
        list.setAdapter(adapter);

        // Idling for a second advances Robolectric's clock so that the delayed callbacks of the ad
        // request run; the test expects no ad by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, card.getVisibility());
        // Setting the height to 0 as well as GONE keeps the empty slot from taking any space in
        // the list.
        assertEquals(0, card.getLayoutParams().height);
    }

    @Test
    public void aPictureThatArrivesAfterItsRowWasReusedLeavesTheRowAlone() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A 10 by 20 PNG in the cache dir gives a picture twice as tall as it is wide, which the
        // final assertion checks as height = 2 × width.
        File png = new File(activity.getCacheDir(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gson fills the cover field straight from JSON with the file's path.
        GameNewsItem tall = new Gson().fromJson("{\"cover\":\"" + png + "\"}", GameNewsItem.class);
        GameNewsDetailsAdapter adapter = new GameNewsDetailsAdapter(activity, false, R.layout.item_game_video_news);
        adapter.setData(new ArrayList<>(List.of(tall, tall, new GameNewsItem())));
        FrameLayout parent = new FrameLayout(activity);
        // The holders are made without a RecyclerView so the bind order is exact: reused shows row
        // 0 and then row 2, while other shows row 1.
        var reused = adapter.onCreateViewHolder(parent, GameNewsDetailsAdapter.VIEW_TYPE_NEWS);
        var other = adapter.onCreateViewHolder(parent, GameNewsDetailsAdapter.VIEW_TYPE_NEWS);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(other, 1);
        // Reused for a row with no picture before the first one has loaded.
        adapter.onBindViewHolder(reused, 2);
        View reusedImage = reused.itemView.findViewById(R.id.iv_image), otherImage = other.itemView.findViewById(R.id.iv_image);
        // This is the reused holder's height right after its rebind to a row without a picture; it
        // must still be this value at the end.
        int placeholder = reusedImage.getLayoutParams().height;
        // The other row's picture is the same file; once it has its size, the first has arrived too.
        for (int i = 0; i < 1000 && otherImage.getLayoutParams().height == placeholder; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2 * otherImage.getLayoutParams().width, otherImage.getLayoutParams().height);
        // The load started for row 0 finishes after the holder has moved to row 2, so its size
        // must not be applied to that holder.
        assertEquals(placeholder, reusedImage.getLayoutParams().height);
    }
}
