/*
 * Shows the settings menu as rows built from the SettingItem enum, each pairing an icon with a
 * name resource. refresh gives the adapter the full list from getSettings, and each holder draws
 * the item's icon, scaled to 36dp, above its name. Row order follows the order of getSettings.
 */
package com.fenvero.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;

import d.common.util.screen.DisplayUtils2;

import java.util.Arrays;
import java.util.List;

public class SettingsAdapter extends AppAdapter<SettingsAdapter.SettingItem> {

    public SettingsAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SettingHolder();
    }

    /**
     * Arrays.asList returns a fixed-size list, so adding or removing entries on it throws
     * UnsupportedOperationException.
     */
    public List<SettingItem> getSettings() {
        return Arrays.asList(
                SettingItem.QQ,
                SettingItem.TIKTOK,
                SettingItem.KWAI,
                SettingItem.SINA,
                SettingItem.FEEDBACK,
                SettingItem.UPDATE,
                SettingItem.CLEAR,
                SettingItem.PRAISE,
                SettingItem.AGREEMENT,
                SettingItem.POLICY,
                SettingItem.ABOUT);
    }

    public void refresh() {
        // Hands setData a freshly built list with every setting on each call.
        super.setData(getSettings());
    }

    /**
     * Each constant holds a drawable resource id and a string resource id, read by the holder on
     * bind.
     */
    public enum SettingItem {
        QQ(R.mipmap.ic_mine_official_qq_group, R.string.mine_official_qq_group),
        TIKTOK(R.mipmap.ic_mine_official_tiktok, R.string.mine_official_tiktok),
        KWAI(R.mipmap.ic_mine_official_kwai, R.string.mine_official_kwai),
        SINA(R.mipmap.ic_mine_official_sina, R.string.mine_official_sina),
        FEEDBACK(R.mipmap.ic_mine_feedback, R.string.mine_feedback),
        UPDATE(R.mipmap.ic_mine_update, R.string.mine_update),
        CLEAR(R.mipmap.ic_mine_clear_cache, R.string.mine_clear_cache),
        PRAISE(R.mipmap.ic_mine_five_star_praise, R.string.mine_five_star_praise),
        AGREEMENT(R.mipmap.ic_mine_user_agreement, R.string.mine_user_agreement),
        POLICY(R.mipmap.ic_mine_privacy_policy, R.string.mine_privacy_policy),
        ABOUT(R.mipmap.ic_mine_about_us, R.string.mine_about_us);

        private final int mSettingIcon;
        private final int mSettingName;

        SettingItem(int settingIcon, int settingName) {
            this.mSettingIcon = settingIcon;
            this.mSettingName = settingName;
        }

        public int getSettingIcon() {
            return mSettingIcon;
        }

        public int getSettingName() {
            return mSettingName;
        }
    }

    public final class SettingHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
        private final TextView nameText;

        private SettingHolder() {
            super(R.layout.item_mine_settings);
            nameText = findViewById(R.id.tv_setting_name);
        }

        @Override
        public void onBindView(int position) {
            SettingItem item = getItem(position);
            Drawable iconDrawable = ContextCompat.getDrawable(getContext(), item.getSettingIcon());
            int iconSize = DisplayUtils2.dp2px(36);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to a
            // 36dp square first; a drawable with empty bounds would not show.
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
            // Placing the icon in the top slot puts it above the name text.
            nameText.setCompoundDrawables(null, iconDrawable, null, null);
            nameText.setText(getString(item.getSettingName()));
        }
    }

}
