// Stand-in for the ad SDK's internal type.
package ads.sdk;

import ads.internal.proxy.VideoControllerApi;

public interface VideoControls {
    VideoControllerApi getController();
}
