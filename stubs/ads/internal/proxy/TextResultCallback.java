// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.webkit.ValueCallback;

public class TextResultCallback implements ValueCallback<String> {
    public final WebViewTextReader reader;

    public TextResultCallback(WebViewTextReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceiveValue(String value) {
    }
}
