// Stand-in for the AdAdapted SDK's entry point: it starts and reports that there are no ads to serve.
package com.adadapted.android.sdk;

import android.content.Context;

import com.adadapted.android.sdk.ui.messaging.AaSdkSessionListener;

public final class AdAdapted {
    public static final AdAdapted INSTANCE = new AdAdapted();

    public enum Env { PROD }

    private AaSdkSessionListener sessionListener;

    public AdAdapted withAppId(String appId) {
        return this;
    }

    public AdAdapted inEnv(Env env) {
        return this;
    }

    public AdAdapted setSdkSessionListener(AaSdkSessionListener listener) {
        sessionListener = listener;
        return this;
    }

    public void start(Context context) {
        sessionListener.onHasAdsToServe(false);
    }
}
