/*
 * Reads a height value from a message map and stores it as the ad web view's content height,
 * requesting a new layout only when the value changes.
 */
package ads.internal.proxy;

import android.text.TextUtils;

import ads.sdk.internal.messaging.MessageHandler;
import ads.util.Utils;

import java.util.Map;

public final class HeightListener implements MessageHandler {
    public AdWebView webView;

    public HeightListener(AdWebView adWebView) {
        this.webView = adWebView;
    }

    @Override // ads.sdk.internal.messaging.MessageHandler
    public final void onMessage(Object obj, Map map) {
        if (map != null) {
            String value = (String) map.get("height");
            // Missing or empty heights are ignored. A non-numeric value makes parseInt throw; the
            // exception is logged and the height stays as it was.
            if (!TextUtils.isEmpty(value)) {
                try {
                    int height = Integer.parseInt(value);
                    synchronized (this.webView) {
                        if (this.webView.contentHeight != height) {
                            this.webView.contentHeight = height;
                            this.webView.requestLayout();
                        }
                    }
                } catch (Exception e) {
                    Utils.logError("Exception occurred while getting webview content height", e);
                }
            }
        }
    }
}
