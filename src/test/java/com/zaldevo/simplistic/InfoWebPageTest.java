/*
 * Opens WebActivity with a title and URL in its extras, then checks several things in order: the
 * header text, the URL the WebView was asked to load with JavaScript on, the loading overlay
 * hiding once the page-finished callback runs, and the back arrow finishing the activity.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zaldevo.simplistic.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InfoWebPageTest {

    @Test
    public void webPageShowsTitleLoadsUrlAndBackCloses() {
        // The activity takes its header and page from the "title" and "url" extras, and both
        // strings are compared verbatim below, so changing one here means changing the matching
        // assertion.
        Bundle bundle = new Bundle();
        bundle.putString("title", "Vision");
        bundle.putString("url", "https://www.shoplist.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtras(bundle);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("Vision", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
        WebView webView = activity.findViewById(R.id.wv_content);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://www.shoplist.example", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        View loading = activity.findViewById(R.id.ll_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Robolectric loads no pages, so the test invokes the activity's own WebViewClient
        // directly; the overlay must be visible before this call and gone after it.
        shadow.getWebViewClient().onPageFinished(webView, "https://www.shoplist.example");
        assertEquals(View.GONE, loading.getVisibility());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
