package app.promo;

import com.torrato.clover.MainActivity.ActivityCallback;

/**
 * Opens the camera through the owner's activity when run.
 */
public class RefreshRunnable implements Runnable {

    public final ActivityCallback owner;

    public RefreshRunnable(ActivityCallback owner1) {
        owner = owner1;
    }

    @Override
    public void run() {
        owner.activity.openCamera();
    }
}
