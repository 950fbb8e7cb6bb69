// Stand-in for XUpdate's _XUpdate (com.xuexiang.xupdate), not served by any registry: hands a
// downloaded APK to the system installer, the one member this app calls. Own code.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

public final class _XUpdate {
    private _XUpdate() {
    }

    /**
     * Sends ACTION_VIEW for the APK. No FileProvider is declared, so the file goes as a file: Uri,
     * with StrictMode's file-Uri check set aside for the call. Does nothing without a context.
     */
    public static void startInstallApk(Context context, File apk) {
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        try {
            context.startActivity(intent);
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }
}
