// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardItemCreator implements Parcelable.Creator<RewardItem> {
    @Override
    public RewardItem createFromParcel(Parcel parcel) {
        return new RewardItem(parcel.readString(), parcel.readInt());
    }

    @Override
    public RewardItem[] newArray(int size) {
        return new RewardItem[size];
    }
}
