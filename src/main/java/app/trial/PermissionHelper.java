/*
 * Runs Android runtime permission requests from the current top activity and returns the outcome
 * to a PermissionCallback. requestPermissions checks every permission first. When all are granted,
 * the callback is posted to the main thread at once. Otherwise the callback is stored in
 * pendingRequests under buildKey, and the system request is made, preceded by a rationale dialog
 * when Android asks for one. dispatchResult must then be called with the system's result so the
 * stored callback is removed and run 400 ms later; requestCameraPermission builds on this for the
 * camera.
 */
package app.trial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.promo.OpenCameraTask;
import app.lorvinia.ActivityTracker;

import com.torrato.clover.MainActivity;
import com.torrato.clover.R;
import com.torrato.clover.app.CloverApplication;

import java.util.HashMap;

public class PermissionHelper {

    /**
     * Has no methods; requestCameraPermission casts it to MainActivity.ActivityCallback, so a
     * listener passed there must be of that type.
     */
    public interface CameraGrantListener {  }

    /**
     * Holds one entry, so requestCameraPermission reads its outcome from grantResults[0].
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
    };

    // Pending callbacks keyed by buildKey(permissions)
    public static HashMap<String, PermissionCallback> pendingRequests = new HashMap<>();

    /**
     * Shows a one-button dialog on the top activity. The button's DismissListener has an empty
     * onClick, so OK only closes the dialog, and isPermissionMissed is merely stored in that
     * listener.
     */
    public static void showRationale(String title, String desc, final boolean isPermissionMissed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.instance.getTopActivity());
        builder.setTitle(title);
        builder.setMessage(desc);
        DismissListener listener = new DismissListener(isPermissionMissed);
        builder.setNeutralButton(R.string.ok, listener);
        builder.show();
    }

    /**
     * The rationale title is empty, and permission_001 is the message shown if Android asks for a
     * rationale.
     */
    public static void requestCameraPermission(final CameraGrantListener listener) {
        final Context context = CloverApplication.instance;
        requestPermissions(CAMERA_PERMISSIONS, "", context.getString(R.string.permission_001), new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(String[] permissions, int[] grantResults) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) {
                        // Unchecked cast: the camera feature is requested on the activity held by
                        // this callback.
                        MainActivity.ActivityCallback callback = (MainActivity.ActivityCallback) listener;
                        MainActivity.requestFeature(callback.activity, "lock_camera", R.string.home_006, new OpenCameraTask(callback));
                    }
                } else {
                    // A denial reuses the permission_001 text under a permission_002 title.
                    showRationale(context.getString(R.string.permission_002), context.getString(R.string.permission_001), true);
                }
            }
        });
    }

    /**
     * Returns false only when there is no top activity; in that case nothing is stored and the
     * callback never runs. Every other path returns true.
     */
    public static boolean requestPermissions(final String[] permissions, final String rationale, final String descriptor, final PermissionCallback callback) {
        Activity activity = ActivityTracker.instance.getTopActivity();
        if (activity == null) { return false; }

        Context context = CloverApplication.instance;
        // granted stays true only if every permission is already held, so an empty array counts as
        // granted.
        boolean granted = true, shouldShowRationale = false;
        final int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            grantResults[i] = ContextCompat.checkSelfPermission(context, permission);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;
                // One permission that needs a rationale is enough to show the dialog for the whole
                // request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) { shouldShowRationale = true; }
            }
        }

        if (granted) {
            // Even when nothing needs asking, the callback is posted to the main looper rather
            // than called inline.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onPermissionResult(permissions, grantResults);
                }
            });
            return true;
        }

        // Stored before the request is made so dispatchResult can find it; a second request for
        // the same permission names replaces the earlier callback.
        synchronized (pendingRequests) {
            pendingRequests.put(buildKey(permissions), callback);
        }

        // An empty descriptor skips the dialog even when a rationale is wanted, and control falls
        // through to the direct request below.
        if (shouldShowRationale && !TextUtils.isEmpty(descriptor)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(rationale);
            builder.setMessage(descriptor);
            // The dialog cannot be cancelled, so it closes only through OK, which makes the system
            // request.
            builder.setCancelable(false);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, permissions, 10011);
                }
            };
            builder.setPositiveButton(R.string.ok, listener);
            builder.create().show();
            return true;
        }

        // Same request code as the dialog path; dispatchResult matches callbacks by permission
        // names, not by this code.
        ActivityCompat.requestPermissions(activity, permissions, 10011);
        return true;
    }

    /**
     * Expects the system's permission result. The callback is found by buildKey of the returned
     * names and removed, so it runs at most once.
     */
    public static void dispatchResult(String[] permissions, final int[] grantResults) {
        synchronized (pendingRequests) {
            // With nothing pending, or no callback under this key, the result is dropped.
            if (pendingRequests.size() == 0) { return; }
            final PermissionCallback callback = pendingRequests.remove(buildKey(permissions));
            if (callback == null) { return; }

            // The callback runs 400 ms later on the main looper, not inline.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() { callback.onPermissionResult(permissions, grantResults); }
            }, 400);
        }
    }

    // Joins the last dot-separated segment of each permission name
    public static String buildKey(String[] permissions) {
        // Null or empty input gives "", and null or empty names inside the array are skipped.
        if (permissions == null || permissions.length == 0) { return ""; }

        StringBuilder builder = new StringBuilder();
        for (String p : permissions) {
            if (TextUtils.isEmpty(p)) { continue; }
            String[] segs = p.split("\\.");
            if (segs.length == 0) { continue; }
            // "android.permission.CAMERA" adds "CAMERA". Names join with no separator, as in
            // "CAMERARECORD_AUDIO", so the same permissions in another order give another key.
            builder.append(segs[segs.length - 1]);
        }

        return builder.toString();
    }

    /**
     * Receives the names with one grant result per name in the same order, from either the
     * immediate check or dispatchResult.
     */
    public interface PermissionCallback { void onPermissionResult(String[] permissions, int[] grantResults); }
}
