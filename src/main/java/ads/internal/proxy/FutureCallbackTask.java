/*
 * Waits on a future and passes its value to onResult, or passes the failure to onError. An
 * exception thrown by onResult itself is also reported through onError.
 */
package ads.internal.proxy;

import java.util.concurrent.ExecutionException;

public final class FutureCallbackTask implements Runnable {
    public final CompletionListener callback;
    public final ObservableFuture future;

    public FutureCallbackTask(CompletionListener callback, ObservableFuture future) {
        this.callback = callback;
        this.future = future;
    }

    @Override
    public final void run() {
        Throwable cause;
        try {
            callback.onResult(future.get());
        } catch (ExecutionException e) {
            // The ExecutionException is unwrapped, so the listener sees the exception that the
            // computation threw.
            cause = e.getCause();
            callback.onError(cause);
        } catch (InterruptedException e2) {
            cause = e2;
            // Restores the interrupt flag that the interrupted get cleared, so code further up
            // this thread can still see it.
            Thread.currentThread().interrupt();
            callback.onError(cause);
        } catch (Exception e3) {
            callback.onError(e3);
        }
    }
}
