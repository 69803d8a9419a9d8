/*
 * Wraps one private SharedPreferences file named at construction. Each put or remove uses commit,
 * so it blocks until written. Reads return null or the caller's default for an absent key, and
 * getObject parses the stored string as JSON with Gson.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class PrefsStore {

    private final SharedPreferences prefs;

    public PrefsStore(Context ctx, String name) {
        prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * The Integer is unboxed, so a null value throws NullPointerException.
     */
    public final void putInt(String key, Integer value) {
        prefs.edit().putInt(key, value).commit();
    }

    public final void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public final String getString(String key) {
        return prefs.getString(key, null);
    }

    public final String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public final <T> T getObject(String key, Class<T> clazz) {
        String value = prefs.getString(key, null);
        // An absent key returns null without calling Gson.
        return value != null ? new Gson().fromJson(value, clazz) : null;
    }

    public final Integer getInt(String key, Integer defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public final boolean contains(String key) {
        return prefs.contains(key);
    }
}
