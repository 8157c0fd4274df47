// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.content.SharedPreferences;

import org.json.JSONObject;

public abstract class ConfigFlag<T> {
    public final String key;
    public final T defaultValue;

    public ConfigFlag(int source, String key, T defaultValue, Object extra) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public abstract T read(SharedPreferences sharedPreferences);

    public abstract void write(SharedPreferences.Editor editor, T value);

    public abstract T readJson(JSONObject json);
}
