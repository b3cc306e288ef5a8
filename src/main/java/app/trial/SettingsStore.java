package app.trial;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torrato.clover.app.CloverApplication;

/**
 * Flags and small values kept in the app's default SharedPreferences.
 */
public class SettingsStore {

    public static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(CloverApplication.instance);
    }

    public static boolean contains(String key) {
        return preferences().contains(key);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * The key that marks one collage layout unlocked for an image count, e.g. "collage_3_4".
     */
    public static String key(int imageCount, int position) {
        return "collage_" + imageCount + "_" + position;
    }
}
