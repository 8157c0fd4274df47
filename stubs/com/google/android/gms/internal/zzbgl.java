// Stand-in for the ad SDK's internal type.
package com.google.android.gms.internal;

public abstract class zzbgl {
}
