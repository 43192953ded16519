package com.talrora.tvtools;

/**
 * Static helpers forwarding runtime permission checks and requests to MainActivity.
 */
public final /* synthetic */ class ZipIcon$$ExternalSyntheticApiModelOutline0 {
    public static int checkPermission(MainActivity mainActivity, String str) {
        return mainActivity.checkSelfPermission(str);
    }

    public static void requestPermissions(MainActivity mainActivity, String[] strArr, int i) {
        mainActivity.requestPermissions(strArr, i);
    }
}
