package com.fenvero.wallpaper.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvero.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        slot.setType(GameNewsDetailsAdapter.VIEW_TYPE_AD);
        adapter.setData(new ArrayList<>(List.of(slot)));
        list.setAdapter(adapter);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(0, card.getLayoutParams().height);
    }
}
