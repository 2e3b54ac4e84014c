/*
 * Keeps typed values in an in-memory map behind one lock. save mirrors the whole map into
 * SharedPreferences, and load merges the stored values back into memory.
 */
package cache;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Local values in memory, saved to and loaded from SharedPreferences with their types.
 */
public class DataCache {

    private final Map<String, Object> values = new HashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }

    public synchronized void save(SharedPreferences preferences) {
        // Clearing first makes the stored file match memory exactly, so keys removed from the map
        // also disappear from the preferences.
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
    }

    public synchronized void load(SharedPreferences preferences) {
        // putAll merges over what memory already holds, and stored values win on shared keys.
        values.putAll(preferences.getAll());
    }
}
