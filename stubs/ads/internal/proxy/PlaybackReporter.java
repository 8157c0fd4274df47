// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public interface PlaybackReporter extends PlaybackListener {
    void reportEvent(String event);

    void finish();
}
