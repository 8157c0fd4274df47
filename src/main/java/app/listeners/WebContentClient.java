package app.listeners;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevo.simplistic.activities.WebActivity;

/**
 * Hides the activity's loading layout once the page has finished loading.
 */
public final class WebContentClient extends WebViewClient {

    public final WebActivity activity;

    public WebContentClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
