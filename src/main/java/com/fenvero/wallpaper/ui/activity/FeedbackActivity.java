/*
 * Reads the typed message and refuses an empty one with a toast. Otherwise it hands the message to
 * a chooser as a plain-text share, with a subject that names the app and its version, and then
 * closes.
 */
package com.fenvero.wallpaper.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;

import app.config2.info.AppInfo;

/**
 * Feedback: the user writes a message and sends it with an app of their choice (mail, chat),
 * headed with the app's name and version.
 */
public final class FeedbackActivity extends AppActivity {

    private EditText contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    protected void initView() {
        getTitleBar().setTitle(R.string.mine_feedback);
        contentView = findViewById(R.id.et_feedback_content);
        setOnClickListener(R.id.btn_feedback_send);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        // Because of trim, a message made only of spaces counts as empty.
        String text = contentView.getText().toString().trim();
        if (text.isEmpty()) {
            toast(R.string.feedback_empty);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, AppInfo.getAppName(this), AppInfo.getVersionName()))
                .putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick a sending app each time. finish runs right away, so this
        // screen and its typed text are gone once the chooser opens.
        startActivity(Intent.createChooser(send, getString(R.string.mine_feedback)));
        finish();
    }
}
