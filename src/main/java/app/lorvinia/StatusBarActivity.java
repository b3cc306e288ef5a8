/*
 * Base activity that on creation makes the status bar transparent with dark icons and lets content
 * draw beneath it. It also reports the system status bar height and forwards permission results
 * with request code 10011 to PermissionHelper.
 */
package app.lorvinia;

import androidx.appcompat.app.AppCompatActivity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.trial.PermissionHelper;

import android.content.res.Resources;

public class StatusBarActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 设置浅色状态栏
     */
    public void setLightStatusBar(boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = getWindow().getDecorView();
        int vis = decorView.getSystemUiVisibility();
        // true sets the flag, which draws dark status bar icons for a light background; false
        // clears only that bit and leaves the other visibility flags as they were.
        if (dark) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }

    public void setTransparentStatusBar() {
        int vis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets content draw under the status bar and LAYOUT_STABLE keeps
            // insets steady; the bits are ORed in, so the light-status-bar flag set in onCreate
            // survives.
            vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | vis);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // setStatusBarColor needs API 21, so older versions fall back to the translucent
            // status window flag.
            vis = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getWindow().addFlags(vis);
        }
    }

    public int getStatusBarHeight() {
        Resources r = Resources.getSystem();
        // Reads the platform's dimension; if the lookup returns 0, getDimensionPixelSize throws
        // Resources.NotFoundException.
        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        return r.getDimensionPixelSize(resourceId);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set white status bar
        setLightStatusBar(true);
        setTransparentStatusBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this request code is routed to PermissionHelper; any other goes to the default
        // handling.
        if (requestCode == 10011) {
            PermissionHelper.dispatchResult(permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
