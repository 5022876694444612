// Part of the XXPermissions stand-in (com.hjq.permissions): a headless fragment that takes the
// user through the settings screen of each missing special permission, then the system dialog
// for the missing runtime ones, and reports the state it finds afterwards.
package com.hjq.permissions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionFragment extends Fragment {

    private final ActivityResultLauncher<String[]> mRuntimeLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> finish());
    private final ActivityResultLauncher<Intent> mSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> next());

    private List<String> mPermissions;
    private OnPermissionCallback mCallback;
    private int mNext;

    static void start(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = new ArrayList<>(permissions);
        fragment.mCallback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            // Recreated by the system: the request that made it is gone.
            remove();
        } else {
            next();
        }
    }

    /** Opens the settings screen of the next missing special permission, then the runtime dialog. */
    private void next() {
        while (mNext < mPermissions.size()) {
            String permission = mPermissions.get(mNext++);
            if (XXPermissions.runtimeNames(permission).isEmpty() && !XXPermissions.isGranted(requireContext(), permission)) {
                try {
                    mSettingsLauncher.launch(XXPermissions.settingsIntent(requireContext(), permission));
                } catch (ActivityNotFoundException e) {
                    mSettingsLauncher.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + requireContext().getPackageName())));
                }
                return;
            }
        }
        Set<String> runtime = new LinkedHashSet<>();
        for (String permission : mPermissions) {
            if (!XXPermissions.isGranted(requireContext(), permission)) {
                runtime.addAll(XXPermissions.runtimeNames(permission));
            }
        }
        if (runtime.isEmpty()) {
            finish();
        } else {
            mRuntimeLauncher.launch(runtime.toArray(new String[0]));
        }
    }

    private void finish() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : mPermissions) {
            if (XXPermissions.isGranted(requireContext(), permission)) {
                granted.add(permission);
                continue;
            }
            denied.add(permission);
            for (String name : XXPermissions.runtimeNames(permission)) {
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), name);
            }
        }
        OnPermissionCallback callback = mCallback;
        remove();
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
