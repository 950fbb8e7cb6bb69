// Stand-in for the device camera, which this machine lacks: the preview frames a scanner would
// get from it are put here by a test or a person trying the app, and taken by the app's
// scanner (activity.SPScanActivity). Own code.
package stubs.camera;

import android.graphics.Bitmap;

public final class CameraFrames {
    private static Bitmap frame;

    private CameraFrames() {
    }

    /** Shows a frame to the camera; it replaces any frame not taken yet. */
    public static synchronized void put(Bitmap bitmap) {
        frame = bitmap;
    }

    /** The latest frame, once; null while the camera has seen nothing new. */
    public static synchronized Bitmap take() {
        Bitmap bitmap = frame;
        frame = null;
        return bitmap;
    }
}
