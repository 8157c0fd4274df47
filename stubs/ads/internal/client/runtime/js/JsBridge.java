// Stand-in for the ad SDK's internal type.
package ads.internal.client.runtime.js;

public class JsBridge {
    public static CallbackRegistry callbackRegistry = new CallbackRegistry();
}
