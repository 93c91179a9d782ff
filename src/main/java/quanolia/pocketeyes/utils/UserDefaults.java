/*
 * Static typed getters and setters over one private SharedPreferences file; each call fetches the
 * file by name and each setter saves with apply.
 */
package quanolia.pocketeyes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class UserDefaults {
    private static SharedPreferences preferences(Context context) {
        // Every caller shares the file named UserDefaults, so keys from all callers live in one
        // namespace and must not clash.
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return preferences(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        // apply updates memory at once and writes to disk in the background, so a getter right
        // after sees the new value.
        preferences(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // A null value removes the key, so the next getString returns its default.
        preferences(context).edit().putString(key, value).apply();
    }
}
