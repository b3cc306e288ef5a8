package app.lorvinia;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.lasque.tusdk.core.TuSdk;

/**
 * Starts the photo SDK, the image loader and the app-events logger when the app starts.
 */
public class LorviNiaInitializer {
    /**
     * The app-events logger; null until initApp runs.
     */
    public static b.f.b0.l appEventsLogger;

    public static void initSdk(Context context) {
        TuSdk.init(context.getApplicationContext(), "YOUR_TUSDK_APP_KEY");
    }

    public static void initApp(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        appEventsLogger = new b.f.b0.l(context);
    }
}
