/*
 * A parcelable reward with a type and an amount, built either directly or from a JSON array.
 */
package ads.internal.proxy;

import android.os.Parcelable;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.internal.zzbgl;

import org.json.JSONArray;
import org.json.JSONException;

@SdkInternal
@Hide
public final class RewardItem extends zzbgl {
    public static final Parcelable.Creator<RewardItem> CREATOR = new RewardItemCreator();
    public final String type;
    public final int amount;

    /**
     * Reads only the first element of the array, taking rb_type and rb_amount from it. A null or
     * empty array gives null. Missing keys give an empty type and an amount of 0, and a first
     * element that is not an object throws JSONException.
     */
    public static RewardItem fromJson(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            return null;
        }
        return new RewardItem(array.getJSONObject(0).optString("rb_type"), array.getJSONObject(0).optInt("rb_amount"));
    }

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
