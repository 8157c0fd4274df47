// Stand-in for the ad SDK's internal type.
package ads.internal.client.runtime.web;

public interface WebViewJavascriptEngine extends JavascriptEngine {
}
