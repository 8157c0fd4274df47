// Stand-in for the ad SDK's internal type.
package com.google.ads.mediation;

import ads.internal.proxy.TemplateAd;

public abstract class AbstractAdViewAdapter {
    public interface OnTemplateAdLoadedListener {
        void onTemplateAdLoaded(TemplateAd templateAd, String str);
    }
}
