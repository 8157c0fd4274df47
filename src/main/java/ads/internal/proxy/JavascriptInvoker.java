/*
 * Success callback that, given a ready WebView JavaScript engine, starts a call to a named
 * JavaScript function and ties its result to a future. It registers a JsResultHandler under a
 * fresh id in the shared callback registry, then sends the engine a message holding that id and
 * the arguments. On any exception inside the try block, the future receives the exception and the
 * engine reference is released.
 */
package ads.internal.proxy;

import ads.internal.client.runtime.AdServices;
import ads.internal.client.runtime.js.CallbackRegistry;
import ads.internal.client.runtime.js.JsBridge;
import ads.internal.client.runtime.web.EngineReference;
import ads.internal.client.runtime.web.JavascriptEngine;
import ads.internal.client.runtime.web.WebViewJavascriptEngine;
import ads.internal.logging.AdLog;

import java.util.Objects;

import org.json.JSONObject;

public final class JavascriptInvoker implements SuccessCallback {

    public JsFunctionCall function;

    public EngineReference engineReference;
    public Object args;
    public ResultFuture future;

    public JavascriptInvoker(JsFunctionCall function, EngineReference engineReference, Object args, ResultFuture future) {
        this.function = function;
        this.engineReference = engineReference;
        this.args = args;
        this.future = future;
    }

    @Override
    public final void execute(Object obj) {
        // This cast and the null check below run outside the try, so their exceptions reach the
        // caller instead of the future.
        JavascriptEngine engine = (WebViewJavascriptEngine) obj;
        Objects.requireNonNull(function);
        try {
            AdServices.instance();
            String id = AdUtils.generateId();
            CallbackRegistry registry = JsBridge.callbackRegistry;
            JsResultHandler handler = new JsResultHandler(function, engineReference, future);
            // Register the handler under the call id before the script runs.
            synchronized (registry.lock) {
                registry.callbacks.put(id, handler);
            }
            JSONObject message = new JSONObject();
            message.put("id", id);
            // A wrong encoder type or a null encoder throws here and ends in the catch block
            // below.
            JsonArgumentEncoder encoder = (JsonArgumentEncoder) function.argumentEncoder;
            Objects.requireNonNull(encoder);
            // args must be a JSONObject; any other type throws ClassCastException, which the catch
            // turns into a failed future.
            message.put("args", (JSONObject) args);
            engine.invokeJavascript(function.functionName, message);
        } catch (Exception e) {
            try {
                future.setException(e);
                AdLog.warn("Unable to invokeJavaScript", e);
            } finally {
                // Runs even if setException or the log call throws, so the engine reference is
                // always released on this failure path.
                engineReference.release();
            }
        }
    }
}
