// Stand-in for the ad SDK's internal type.
package com.google.android.gms.common.internal;

public @interface Hide {
}
