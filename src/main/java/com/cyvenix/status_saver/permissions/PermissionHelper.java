/*
 * Checks and requests Android run-time permissions for an Activity or a support Fragment. The
 * PermissionCallback methods default to empty bodies, so an implementer overrides only the outcome
 * it needs.
 */
package com.cyvenix.status_saver.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.List;

/** Run-time permissions: the answer comes back to the host's onRequestPermissionsResult. */
public class PermissionHelper {

    public interface PermissionCallback {
        default void onPermissionsGranted(int requestCode, List<String> perms) {}

        default void onPermissionsDenied(int requestCode, List<String> perms) {}
    }

    /**
     * Fails on the first permission that is not granted. With no permissions passed, this returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms)
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        // The request code comes back with the result, so one host can tell its requests apart.
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    public static void requestPermissions(Fragment host, String rationale, int requestCode, String... perms) {
        // Asking through the fragment delivers the result to that fragment rather than to its
        // activity.
        host.requestPermissions(perms, requestCode);
    }
}
