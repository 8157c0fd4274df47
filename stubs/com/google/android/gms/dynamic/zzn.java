// Stand-in for the ad SDK's internal type.
package com.google.android.gms.dynamic;

import ads.dynamic.WrappedObject;

public class zzn {
    public static Object zzy(WrappedObject wrapper) {
        return null;
    }
}
