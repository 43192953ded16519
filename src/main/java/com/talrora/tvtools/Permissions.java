/*
 * Static helpers that forward permission checks and requests to the given MainActivity, adding no
 * logic of their own.
 */
package com.talrora.tvtools;

public final class Permissions {
    public static int checkPermission(MainActivity mainActivity, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the named permission.
        return mainActivity.checkSelfPermission(permission);
    }

    public static void requestPermissions(MainActivity mainActivity, String[] permissions, int requestCode) {
        // Android reports the user's answer later through the activity's
        // onRequestPermissionsResult, with this requestCode.
        mainActivity.requestPermissions(permissions, requestCode);
    }
}
