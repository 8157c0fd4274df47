// Stand-in for the ad SDK's internal type.
package com.google.ads.mediation;

import ads.internal.proxy.TemplateAd;

public abstract class AbstractAdViewAdapter {
    public interface f_2 {
        void h(TemplateAd templateAd, String str);
    }
}
