package app.promo;

import com.torrato.clover.MainActivity.ActivityCallback;

/**
 * Opens the camera through the owner's activity when run.
 */
public class OpenCameraTask implements Runnable {

    public final ActivityCallback owner;

    public OpenCameraTask(ActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.openCamera();
    }
}
