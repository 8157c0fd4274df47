/*
 * Asks a WebView for its page's visible body text through JavaScript and hands the JSON-encoded
 * result to the TextResultCallback created from this reader at construction.
 */
package ads.internal.proxy;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class WebViewTextReader implements Runnable {
    public final TextScanner owner;
    public final TextListener listener;
    public final WebView webView;
    public final boolean debugMode;
    public ValueCallback<String> resultCallback;

    public WebViewTextReader(TextScanner textScanner, TextListener textListener, WebView webView, boolean debugMode) {
        this.owner = textScanner;
        this.listener = textListener;
        this.webView = webView;
        this.debugMode = debugMode;
        this.resultCallback = new TextResultCallback(this);
    }

    @Override // java.lang.Runnable
    public final void run() {
        // With JavaScript disabled, nothing is evaluated and the callback is never called.
        if (this.webView.getSettings().getJavaScriptEnabled()) {
            try {
                this.webView.evaluateJavascript("(function() { return  {text:document.body.innerText}})();", this.resultCallback);
            } catch (Throwable th) {
                // If evaluation throws, the callback gets an empty string instead, so the result
                // path still runs.
                this.resultCallback.onReceiveValue("");
            }
        }
    }
}
