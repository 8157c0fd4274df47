package ads.internal.proxy;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs the listener with the future's result. run() blocks in get() until the future completes, so
 * it belongs after completion or on a worker thread.
 */
public final class FutureCallbackTask implements Runnable {
    public final CompletionListener callback;
    public final ObservableFuture future;

    public FutureCallbackTask(CompletionListener callback2, ObservableFuture future2) {
        this.callback = callback2;
        this.future = future2;
    }

    @Override
    public final void run() {
        Throwable cause;
        CompletionListener callback2 = this.callback;
        Future future2 = this.future;
        try {
            callback2.onResult(future2.get());
        } catch (ExecutionException e) {
            // Unwraps ExecutionException so the listener receives the task's own failure, not the
            // wrapper.
            cause = e.getCause();
            callback2.onError(cause);
        } catch (InterruptedException e2) {
            cause = e2;
            // get() clears the interrupt flag when it throws, so it is set again before reporting.
            Thread.currentThread().interrupt();
            callback2.onError(cause);
        } catch (Exception e3) {
            callback2.onError(e3);
        }
    }
}
