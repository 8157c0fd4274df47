/*
 * A task that, when run, closes the ResourceOwner given to its constructor.
 */
package ads.internal.proxy;

public final class CloseTask implements TaskRunnable {
    public ResourceOwner task;

    public CloseTask(ResourceOwner owner) {
        this.task = owner;
    }

    @Override
    public final void run() {
        this.task.close();
    }
}
