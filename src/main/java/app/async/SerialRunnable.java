/*
 * Wraps a runnable for SerialExecutor so that, whether it ends normally or by throwing, the next
 * queued runnable is scheduled.
 */
package app.async;

final class SerialRunnable implements Runnable {
    private SerialExecutor owner;
    private Runnable runnable;

    SerialRunnable(SerialExecutor serialExecutor, Runnable runnable) {
        this.owner = serialExecutor;
        this.runnable = runnable;
    }

    public final void run() {
        try {
            this.runnable.run();
        } finally {
            this.owner.scheduleNext();
        }
    }
}
