/*
 * Reports an ended event to the session's listener and then calls finish on it; a null listener
 * means nothing happens. A non-null listener must be a PlaybackReporter, or the cast throws.
 */
package ads.internal.proxy;

public final class SessionEndTask implements Runnable {
    public PlaybackSession session;

    @Override
    public final void run() {
        PlaybackListener listener = this.session.eventListener;
        if (listener != null) {
            PlaybackReporter reporter = (PlaybackReporter) listener;
            reporter.reportEvent("ended");
            reporter.finish();
        }
    }

    public SessionEndTask(PlaybackSession session) {
        this.session = session;
    }
}
