// Stand-in for Firebase Dynamic Links' DynamicLink and its builders.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Short links are made locally rather than by the Firebase service, and each one is registered in
 * FirebaseDynamicLinks so that getDynamicLink can resolve it back.
 */
public final class DynamicLink {
    public static final class Builder {
        private final FirebaseDynamicLinks links;
        private Uri longLink;
        private AndroidParameters androidParameters;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        // A short link on the long link's domain that getDynamicLink resolves back
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null) {
                return Tasks.forException(new IllegalArgumentException("No long link set"));
            }
            Uri.Builder longBuilder = longLink.buildUpon();
            // Only apn is added; minimumVersion is ignored here, unlike Firebase, which writes it
            // as amv.
            if (androidParameters != null && longLink.getQueryParameter("apn") == null) {
                longBuilder.appendQueryParameter("apn", androidParameters.packageName);
            }
            Uri full = longBuilder.build();
            Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                    .appendPath(Integer.toString(links.shortLinks.size() + 1, 36) + "s").build();
            links.shortLinks.put(shortLink, full);
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
