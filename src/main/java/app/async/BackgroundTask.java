/*
 * Runs a subclass's runInBackground on a shared pool and delivers the result through a Handler.
 * execute checks the state, calls onStart on the calling thread, stores the arguments in the
 * worker and submits the future; the worker does the work, the future's done posts the outcome,
 * and InternalHandler calls onResult and marks the task finished.
 */
package app.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public abstract class BackgroundTask {
    static final InternalHandler handler = new InternalHandler();
    static final ThreadFactory threadFactory = new BackgroundThreadFactory();
    /**
     * Holds at most 10 waiting runnables; pool reads this queue and threadFactory when it is
     * built, so pool must stay declared after both.
     */
    static final BlockingQueue poolQueue = new LinkedBlockingQueue(10);
    private final WorkerBase worker = new BackgroundWorker(this);
    private final FutureTask future = new TaskFuture(this, this.worker);
    volatile int state = TaskStatus.PENDING;

    /**
     * The pool every task runs on, taken once from the holder; SerialExecutor runs its queue on it too.
     */
    static final Executor pool = (Executor) new ThreadPoolHolder().get();

    protected abstract Object runInBackground(Object... params);

    protected void onStart() {
    }

    protected void onResult(Object result) {
    }

    public final boolean cancel(boolean checkExit) {
        return this.future.cancel(true);
    }

    public final int getState() {
        return this.state;
    }

    // Marks the task as running, stores its arguments and submits the future to the pool.
    public final BackgroundTask execute(Object... args) {
        if (this.state != TaskStatus.PENDING) {
            if (this.state == TaskStatus.RUNNING) {
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            } else if (this.state == TaskStatus.FINISHED) {
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        this.state = TaskStatus.RUNNING;
        onStart();
        // Stored before submission so the worker reads these arguments when the pool runs it.
        this.worker.params = args;
        pool.execute(this.future);
        return this;
    }
}
