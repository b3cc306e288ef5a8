/* Stand-in for the photo SDK's component base: holds the activity and saves results as JPEG files. */
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * Keeps the host activity and offers a helper that writes a bitmap as a timestamped JPEG under
 * external DCIM or the app cache, adding a numbered suffix on name clashes, and returns a result
 * whose single image entry carries the file path.
 */
public class TuSdkComponent {
    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    private final Activity activity;

    public TuSdkComponent(Activity activity) {
        this.activity = activity;
    }

    public Activity activity() {
        return activity;
    }

    /** Writes the bitmap to a new JPEG file in DCIM (album) or the cache dir; returns a result for it. */
    protected static TuSdkResult saveJpeg(Context context, Bitmap bitmap, boolean toAlbum) throws IOException {
        File dir = toAlbum
                ? new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM)
                : context.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        String base = "lsq_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, base + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + ".jpg");
        }
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (!written) {
            file.delete();
            throw new IOException("Cannot encode " + file);
        }
        ImageSqlInfo info = new ImageSqlInfo();
        info.path = file.getAbsolutePath();
        TuSdkResult result = new TuSdkResult();
        result.imageSqlInfo = info;
        result.images = new ArrayList<>();
        result.images.add(info);
        return result;
    }
}
