/*
 * Callable that the task's future runs on a pool thread: it lowers the thread to background
 * priority and returns runInBackground applied to the stored params.
 */
package app.async;

final class BackgroundWorker extends WorkerBase {
    private BackgroundTask owner;

    BackgroundWorker(BackgroundTask backgroundTask) {
        super();
        this.owner = backgroundTask;
    }

    public final Object call() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return this.owner.runInBackground(this.params);
    }
}
