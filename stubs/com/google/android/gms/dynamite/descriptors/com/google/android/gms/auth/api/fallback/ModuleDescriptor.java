// Stands in for Play services' local sign-in fallback module: with no Play services under Robolectric, GoogleSignInClient then signs in and out in-process.
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.auth.api.fallback;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.auth.api.fallback";
    public static final int MODULE_VERSION = 1;
}
