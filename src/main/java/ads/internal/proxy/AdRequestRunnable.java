/*
 * Runnable that, when run, passes the stored result to handler.delegate.onResult; delegate is read
 * at run time, not at construction.
 */
package ads.internal.proxy;

public final class AdRequestRunnable implements Runnable {

    public AdRequestHandler handler;

    public AdResult result;

    public AdRequestRunnable(AdRequestHandler handler, AdResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void run() {
        this.handler.delegate.onResult(this.result);
    }
}
