/*
 * A callable that passes a pending load's input and options to its loader, or returns null if the
 * load was already cancelled.
 */
package ads.internal.proxy;

import java.util.concurrent.Callable;

public final class ConditionalCallable implements Callable<Object> {
    public PendingLoad request;
    public ContentLoader worker;

    public ConditionalCallable(PendingLoad pendingLoad, ContentLoader contentLoader) {
        this.request = pendingLoad;
        this.worker = contentLoader;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        PendingLoad pending;
        // Cancellation is checked under the request's lock, but the load runs after the lock is
        // released, so other holders of the lock are not blocked while it runs.
        synchronized (this.request.lock) {
            pending = this.request;
            if (pending.cancelled) {
                return null;
            }
        }
        return this.worker.load(pending.input, pending.options);
    }
}
