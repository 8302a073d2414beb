/*
 * Static facade over one private SharedPreferences file. prefs() opens it lazily through init, and
 * every getter and setter goes through it. Writes use apply, so they return before the change
 * reaches disk. The putString/putInt/putBoolean/getBoolean names only forward to the overloaded
 * put and get.
 */
package app.bootstrap.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterex.app.ui.MyApplication;

/**
 * The app's key/value settings in one SharedPreferences file. Keys carry their type as a suffix
 * (_tagstring, _tagint, _tagboolean, _taglong). Opened by init(Context), or on first use from the
 * application context.
 */
public final class PreferenceUtil {

    private static final String FILE_NAME = "app_prefs";

    private static SharedPreferences prefs;

    private PreferenceUtil() {
    }

    /**
     * Synchronized and null-checked so concurrent first callers open the file once; later calls
     * with other contexts change nothing.
     */
    public static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs() {
        // This check is not synchronized; init repeats it under the lock, so a race here only
        // costs a second, ignored init call.
        if (prefs == null) {
            init(MyApplication.getAppContext());
        }
        return prefs;
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    public static int get(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return get(key, def);
    }

    public static Long getLong(String key, Long def) {
        SharedPreferences p = prefs();
        // contains is checked first because getLong needs a primitive default. A missing key
        // returns def as given, even null, while a stored 0 returns 0.
        return p.contains(key) ? Long.valueOf(p.getLong(key, 0L)) : def;
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void putInt(String key, int value) {
        put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
