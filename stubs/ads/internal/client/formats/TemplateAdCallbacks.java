// Stand-in for the ad SDK's internal type.
package ads.internal.client.formats;

public interface TemplateAdCallbacks {
    interface OnAdLoadedListener {
    }
}
