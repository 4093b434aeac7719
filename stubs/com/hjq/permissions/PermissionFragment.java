// Part of the XXPermissions stand-in (com.hjq.permissions): a headless Fragment that makes the request and receives its result.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x5a1;

    private String[] permissions;
    private boolean constant;
    private OnPermission callback;

    static void request(FragmentActivity activity, String[] permissions, boolean constant, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.constant = constant;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created by the system after the caller's callback was lost: nothing to report to.
            remove();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean forGood = false;
        for (String permission : permissions) {
            int index = indexOf(names, permission);
            boolean isGranted = index >= 0
                    ? index < results.length && results[index] == PackageManager.PERMISSION_GRANTED
                    : ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (index >= 0 && !shouldShowRequestPermissionRationale(permission)) {
                    forGood = true;
                }
            }
        }
        if (!denied.isEmpty() && constant && !forGood && names.length > 0) {
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            return;
        }
        OnPermission target = callback;
        callback = null;
        remove();
        if (!granted.isEmpty()) {
            target.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            target.noPermission(denied, forGood);
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static int indexOf(String[] names, String permission) {
        for (int i = 0; i < names.length; i++) {
            if (permission.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }
}
