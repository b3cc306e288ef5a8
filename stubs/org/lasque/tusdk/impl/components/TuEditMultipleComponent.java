/* Stand-in for the photo SDK's multi-tool editor: applies no effect, saves the image as a new JPEG. */
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleComponentOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * showComponent reads the source on the calling thread, from whichever of setImage or
 * setImageSqlInfo ran last (each clears the other), saves it per the option's album flag, then
 * posts the result, or an empty result and an Error, to the delegate on the main looper.
 */
public class TuEditMultipleComponent extends TuSdkComponent {
    private final TuSdkComponentDelegate delegate;
    private final TuEditMultipleComponentOption option = new TuEditMultipleComponentOption();
    private Bitmap image;
    private ImageSqlInfo imageSqlInfo;
    private boolean autoDismissWhenCompleted;

    public TuEditMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(activity);
        this.delegate = delegate;
    }

    public TuEditMultipleComponentOption componentOption() {
        return option;
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        this.image = image;
        this.imageSqlInfo = null;
        return this;
    }

    public TuEditMultipleComponent setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        this.imageSqlInfo = imageSqlInfo;
        this.image = null;
        return this;
    }

    public TuEditMultipleComponent setAutoDismissWhenCompleted(boolean autoDismissWhenCompleted) {
        this.autoDismissWhenCompleted = autoDismissWhenCompleted;
        return this;
    }

    public void showComponent() {
        TuSdkResult saved = null;
        Error failure = null;
        Bitmap source = readImage();
        if (source == null) {
            failure = new Error("The image to edit cannot be read");
        } else {
            try {
                saved = saveJpeg(activity(), source, option.editMultipleOption().isSaveToAlbum());
            } catch (IOException e) {
                failure = new Error("Cannot save the edited image: " + e.getMessage());
            }
        }
        final TuSdkResult result = saved != null ? saved : new TuSdkResult();
        final Error error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onComponentFinished(result, error, null);
            }
        });
    }

    private Bitmap readImage() {
        if (image != null) return image.isRecycled() ? null : image;
        if (imageSqlInfo == null || imageSqlInfo.path == null) return null;
        if (!new File(imageSqlInfo.path).isFile()) return null;
        return BitmapFactory.decodeFile(imageSqlInfo.path);
    }
}
