package app.async;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Wraps each runnable so that finishing it advances the queue; a new one becomes active only when
 * none is.
 */
final class SerialExecutor implements Executor {
    private Runnable active;
    private ArrayDeque tasks = new ArrayDeque();

    SerialExecutor() {
    }

    // Takes the next queued runnable as the active one and runs it on the pool.
    protected final synchronized void scheduleNext() {
        // Leaves active null when the queue is empty.
        this.active = (Runnable) this.tasks.poll();
        if (this.active != null) {
            BackgroundTask.pool.execute(this.active);
        }
    }

    public final synchronized void execute(Runnable r) {
        this.tasks.offer(new SerialRunnable(this, r));
        if (this.active == null) {
            scheduleNext();
        }
    }
}
