// Stand-in for the ad SDK's internal type.
package ads.internal.client.runtime.web;

import org.json.JSONObject;

public interface JavascriptEngine {
    void invokeJavascript(String functionName, JSONObject message);
}
