/*
 * Runnable that reports a load failure by handing the loader's stored error code to its failure
 * callback.
 */
package ads.nativead.internal;

public final class AdLoaderNotifier implements Runnable {
    public AdLoaderBase loader;

    public AdLoaderNotifier(AdLoaderBase adLoader) {
        loader = adLoader;
    }

    @Override
    public final void run() {
        // The loader must also be an AdListenerProxy, or the cast throws ClassCastException.
        AdLoaderBase currentLoader = loader;
        ((AdListenerProxy) currentLoader).onAdFailedToLoad(currentLoader.errorCode);
    }
}
