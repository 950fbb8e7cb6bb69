/*
 * Requests Android runtime permissions from the top activity through one shared instance. Callers
 * set the listeners and the hide-dialog flag, call request, and later pass the system's grant
 * results to getPermission. request gathers the permissions not yet granted into notGetPerms. If
 * that list is empty, the accept listener fires at once. Otherwise the system request is made
 * either directly or after a confirm dialog that lists the reasons. getPermission checks the
 * results against that same list, and the listeners and flag stay on the instance until they are
 * set again.
 */
package com.lanlarex.tiyatir.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.view.dialog.SPAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SPPermission {
    /**
     * Request code passed with both requestPermissions calls below, so the activity's result
     * callback can tell these results apart.
     */
    public static final int code = 1002;
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile SPPermission mInstance;
    public interface AcceptListener {
        void onAccept ();
    }
    public interface RejectListener{
        void onReject ();
    }
    AcceptListener acceptListener;
    RejectListener rejectListener;
    /**
     * When true, request skips the explanation dialog and asks the system straight away.
     */
    boolean hideDialog;
    /**
     * Permissions still ungranted at the last request. It is rebuilt on each request and read
     * later by getPermission.
     */
    ArrayList<String> notGetPerms;
    public static SPPermission getInstance () {
        if (mInstance == null) {
            synchronized (SPPermission.class) {
                if (mInstance == null) {
                    mInstance = new SPPermission ();
                }
            }
        }
        return mInstance;
    }

    public SPPermission setHideDialog(boolean hideDialog) {
        this.hideDialog = hideDialog;
        return this;
    }

    public SPPermission onAccept(AcceptListener listener) {
        this.acceptListener = listener;
        return this;
    }

    public SPPermission onReject(RejectListener listener) {
        this.rejectListener = listener;
        return this;
    }

    /**
     * Returns this in every branch. When something is missing, the outcome comes later through
     * getPermission, not from this call.
     */
    public SPPermission request(
            HashMap<String, String> messages,
            String... permissions) {
        Activity topActivity = ActivityUtils.getTopActivity ();

        // With no top activity, nothing is asked and neither listener fires.
        if (topActivity == null) {
            LogUtils.e ("Activity is null");
            return this;
        }

        notGetPerms = new ArrayList<> ();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission (topActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGetPerms.add (permission);
            }
        }

        // All permissions are already granted, or none were passed: accept fires synchronously and
        // no dialog or system request happens.
        if (notGetPerms.size () == 0) {

            if (acceptListener != null) {
                acceptListener.onAccept ();
            }

        } else {

            if (hideDialog) {
                ActivityCompat.requestPermissions (
                        topActivity,
                        notGetPerms.toArray (new String[0]),
                        code);
                return this;
            }

            // The dialog is built on the UI thread, so request can be called from any thread.
            ThreadUtils.runOnUiThread (() -> {
                StringBuilder builder = new StringBuilder ();

                // Loops over the caller's order and skips permissions already granted. Example:
                // request(CAMERA, READ_EXTERNAL_STORAGE) with CAMERA granted gives text holding
                // only the storage reason.
                for (String permission : permissions) {
                    if (!notGetPerms.contains (permission)) {
                        continue;
                    }
                    // A permission with no entry in messages gets a null value, which
                    // StringBuilder appends as the text "null".
                    String message = messages.get (permission);
                    builder.append (message).append ("\n");
                }

                SPAlertDialog dialog = new SPAlertDialog (topActivity);
                dialog.setConfirmButton (R.string.ok);
                dialog.setCancelButton (R.string.cancel);
                dialog.setContentView (builder.toString ());
                // Only the OK action leads to the system request. Cancel just hides the dialog,
                // and no listener fires.
                dialog.setOnAction ((dialog1, action) -> {
                    dialog1.hide ();
                    if (action == R.string.ok) {
                        ActivityCompat.requestPermissions (
                                topActivity,
                                notGetPerms.toArray (new String[0]),
                                code
                        );
                    }
                });
                dialog.show ();
            });
        }

        return this;
    }

    /**
     * Supplies reason texts for camera, fine location, and storage write and read. Other
     * permissions passed here have no entry.
     */
    public SPPermission request(String... permissions) {
        HashMap<String, String> messages = new HashMap<> ();
        messages.put (Manifest.permission.CAMERA, SPUtils.getString (R.string.use_camera_reason));
        messages.put (Manifest.permission.ACCESS_FINE_LOCATION, SPUtils.getString (R.string.use_location_reason));
        messages.put (Manifest.permission.WRITE_EXTERNAL_STORAGE,SPUtils.getString (R.string.write_storage_reason));
        messages.put (Manifest.permission.READ_EXTERNAL_STORAGE, SPUtils.getString (R.string.read_storage_reason));
        return request (messages, permissions);
    }

    /**
     * Accepts only when the result count matches the requested count and every entry is granted. A
     * count mismatch rejects. Throws if called before any request
     * has built notGetPerms.
     */
    public void getPermission (int[] grantResults) {

        // allGet starts true only if the counts match. The loop below can then only clear it.
        // Example: two requested with results [GRANTED, DENIED] gives false, so reject fires.
        boolean allGet = grantResults.length == notGetPerms.size ();

        if (grantResults.length == notGetPerms.size ()) {
            for (int g : grantResults) {
                if (g != PackageManager.PERMISSION_GRANTED) {
                    allGet = false;
                }
            }
        }

        // Because of the else-if, a full grant with no accept listener set still calls the reject
        // listener.
        if (acceptListener != null && allGet) {
            acceptListener.onAccept ();
        }else if (rejectListener != null) {
            rejectListener.onReject ();
        }
    }
}
