/*
 * A boolean configuration flag that reads and writes its value under its key in SharedPreferences
 * or a JSON object, falling back to the constructor's default when the key is absent.
 */
package ads.internal.proxy;

import android.content.SharedPreferences;

import org.json.JSONObject;

public final class BooleanPreference extends ConfigFlag<Boolean> {
    @Override // ads.internal.proxy.ConfigFlag
    public final Boolean read(SharedPreferences sharedPreferences) {
        return Boolean.valueOf(sharedPreferences.getBoolean(this.key, this.defaultValue.booleanValue()));
    }

    @Override // ads.internal.proxy.ConfigFlag
    public final void write(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(this.key, value.booleanValue());
    }

    /**
     * The default must not be null, because read and readJson unbox it.
     */
    public BooleanPreference(int source, String key, Boolean defaultValue) {
        super(source, key, defaultValue, null);
    }

    @Override // ads.internal.proxy.ConfigFlag
    public final Boolean readJson(JSONObject json) {
        return Boolean.valueOf(json.optBoolean(this.key, this.defaultValue.booleanValue()));
    }
}
