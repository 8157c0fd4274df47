// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {
    public int contentHeight;

    public AdWebView(Context context) {
        super(context);
    }
}
