package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the AndroidProject base library's BaseFragment (com.hjq.base): inflates
 * getLayoutId() and runs initView() then initData() once, when the view is created or, for a
 * lazy-loading fragment, when it is first resumed; the attached activity; posts and clicks as
 * BaseActivity does.
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment implements View.OnClickListener {

    private A activity;
    private View rootView;
    private boolean loaded;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loaded = false;
        rootView = getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isLazyLoadEnabled()) {
            initFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private void initFragment() {
        if (loaded) {
            return;
        }
        loaded = true;
        initView();
        initData();
    }

    /** True: initView and initData wait for the first resume. */
    public boolean isLazyLoadEnabled() {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Nullable
    @Override
    public View getView() {
        return rootView;
    }

    public A getAttachActivity() {
        return activity;
    }

    public <V extends View> V findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** An argument string by key, or null. */
    public String getString(String key) {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString(key);
    }

    public int getColor(@ColorRes int id) {
        return ContextCompat.getColor(requireContext(), id);
    }

    public final boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return activity != null && activity.postDelayed(() -> {
            if (isAdded()) {
                runnable.run();
            }
        }, delayMillis);
    }

    public void setOnClickListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    public void startActivityForResult(Intent intent, BaseActivity.OnActivityCallback callback) {
        activity.startActivityForResult(intent, callback);
    }

    /** A key press that the activity hands on; true when this fragment used it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
