/*
 * Helpers for permission screens. One shows a dialog that leads to the app's details page in
 * settings after permissions were refused, and the other checks whether either location provider
 * is on.
 */
package com.obvelio.utils;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valbelia.fundo.btnotification.R;

public class PermissionUtils {

    /**
     * Tells that the permissions were refused and offers the app's settings page, where they can
     * be granted; the page is started for requestCode.
     */
    public static void showNeedPermission(Fragment fragment, int requestCode, String... permissions) {
        // A detached fragment has no activity to build the dialog on, so nothing is shown.
        if (fragment.getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.sweet_warn)
                .setMessage(R.string.permission_denied)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
                    // Started through the fragment, so the fragment's onActivityResult gets
                    // requestCode when the user returns from settings.
                    fragment.startActivityForResult(intent, requestCode);
                })
                .show();
    }

    public static boolean isLocationServiceEnable(LocationManager locationManager) {
        // A null manager counts as off, and either the GPS or the network provider being on is
        // enough.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
