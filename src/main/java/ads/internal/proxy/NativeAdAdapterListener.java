/*
 * Adapts remote native template ads to an adapter callback. On each load it converts the
 * RemoteTemplateAd with TemplateAd.from and passes the result, with the accompanying string, to
 * the wrapped listener.
 */
package ads.internal.proxy;

import ads.internal.client.formats.TemplateAdCallbacks;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.common.internal.Hide;

@SdkComponent
@Hide
public final class NativeAdAdapterListener extends TemplateAdLoadedListener {

    /**
     * Set once in the constructor and never replaced.
     */
    public final TemplateAdCallbacks.OnAdLoadedListener listener;

    public NativeAdAdapterListener(TemplateAdCallbacks.OnAdLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onNativeAdLoaded(RemoteTemplateAd remoteAd, String str) {
        // The cast assumes an AbstractAdViewAdapter.OnTemplateAdLoadedListener; any other listener
        // type throws ClassCastException when an ad loads.
        TemplateAd templateAd = TemplateAd.from(remoteAd);
        ((AbstractAdViewAdapter.OnTemplateAdLoadedListener) this.listener).onTemplateAdLoaded(templateAd, str);
    }
}
