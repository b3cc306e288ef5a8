/*
 * Static helpers that mostly read from CloverApplication.instance and system resources, so they
 * can be called once the application object exists. There is also one rewarded-ad path that
 * reports through a ResultCallback.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.promo.ads.RewardedAdManager;
import app.trial.ResultCallback;

import com.torrato.clover.R;
import com.torrato.clover.app.CloverApplication;
import com.torrato.clover.protocol.PActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen measures, text helpers and the rewarded ad shared by the app's screens.
 */
public class AppUtils {

    /**
     * Reads the platform's own status_bar_height dimension from the system resources, in pixels.
     */
    public static int getStatusBarHeight() {
        Resources r = Resources.getSystem();
        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        return r.getDimensionPixelSize(resourceId);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at density
     * 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getDensity(CloverApplication.instance) + 0.5f);
    }

    public static int getScreenWidth() {
        return CloverApplication.instance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 4096 bytes is appended in order.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding happens only after the whole stream is read, so a multi-byte character
            // split across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Links the terms of use and the privacy policy named in the text to the documents, each
     * opened in PActivity.
     */
    public static void linkDocuments(TextView textView) {
        // The spans go onto a copy of the shown text, so the copy has to be set back on the view
        // afterwards.
        SpannableString text = new SpannableString(textView.getText());
        linkDocument(textView, text, R.string.terms_of_use, "terms_of_use.txt");
        linkDocument(textView, text, R.string.privacy_policy, "privacy_policy.txt");
        textView.setText(text);
        // Without a movement method, taps on a ClickableSpan are not delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void linkDocument(TextView textView, SpannableString text, int titleRes, final String file) {
        final String title = textView.getContext().getString(titleRes);
        // Only the first occurrence of the title is linked. If the text does not contain the
        // title, no link is added.
        int start = text.toString().indexOf(title);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(widget.getContext(), PActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("path", "file:///android_asset/" + file);
                widget.getContext().startActivity(intent);
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Plays a rewarded ad; onSuccess(null) when it rewarded, else onError.
     */
    public static void showRewardedAd(final ResultCallback<Void> callback) {
        RewardedAdManager manager = new RewardedAdManager();
        manager.callback = new RewardedAdManager.RewardCallback() {
            @Override
            public void onResult(boolean rewarded) {
                if (rewarded) {
                    callback.onSuccess(null);
                } else {
                    // A skipped or unrewarded ad is reported as error code -1 with no message.
                    callback.onError(-1, null);
                }
            }
        };
        manager.showRewardedAd();
    }
}
