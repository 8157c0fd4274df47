/*
 * Shows a web page in a WebView with JavaScript enabled. The page title and address come from the
 * intent extras "title" and "url", and WebContentClient handles the view's events. The back icon
 * closes the screen with a slide-out transition, and lifecycle events are forwarded to the
 * application.
 */
package com.zaldevo.simplistic.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.WebContentClient;
import app.util.AppUtils;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.application.SimpListicApplication;

import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity implements
        View.OnClickListener {

    public LinearLayout loadingLayout;
    public ImageView backButton;

    public SimpListicApplication app;

    /*
    * START ACTIVITY AND LIFECYCLE EVENTS
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        /* START initialize fields */

        loadingLayout = findViewById(R.id.ll_loading);

        /* START initialize ui */

        backButton = findViewById(R.id.iv_back);
        TextView headerText = findViewById(R.id.tv_header);
        WebView webView = findViewById(R.id.wv_content);
        // JavaScript must be enabled before loadUrl for scripted pages to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebContentClient(this));

        Bundle b = getIntent().getExtras();

        // Without extras, no page loads and the header keeps its layout text.
        if (!AppUtils.isNull(b)) {
            headerText.setText(b.getString("title"));
            webView.loadUrl(b.getString("url"));
        }

        backButton.setOnClickListener(this);

        /* END initialize ui */

        /* END initialize fields */

        app = (SimpListicApplication) getApplication();
        // Forwarded last, after the views are set up.
        app.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        app.onActivityResumed(this);
    }

    @Override
    public void finish() {
        super.finish();

        //Overriding Transition
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {

        // mis-clicking prevention
        if (!AppUtils.isClickAllowed()) {
            // Ignores taps that AppUtils.isClickAllowed rejects as too rapid.
            return;
        }

        //Checking on which component was clicked
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the onActivityCreated call in onCreate.
        app.onActivityDestroyed(this);
        super.onDestroy();
    }

    /*
    * END ACTIVITY AND LIFECYCLE EVENTS
    */

}
