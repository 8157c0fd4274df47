// Stand-in for the ad SDK's internal type.
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;

public class zzex {
    public static void zza(Parcel parcel, IInterface iInterface) {
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }
}
