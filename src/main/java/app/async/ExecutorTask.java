/*
 * Runs runInBackground through the executor field, a SerialExecutor by default, so tasks run one
 * after another on BackgroundTask's pool, and delivers the result on the Handler's thread unless
 * cancelled. ExecutorWorker marks the task invoked and posts the result itself, while
 * ExecutorFuture posts null only when the work never started.
 */
package app.async;

import android.os.Message;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ExecutorTask {
    private static Executor defaultExecutor = new SerialExecutor();
    private static final ExecutorInternalHandler handler = new ExecutorInternalHandler();
    private static volatile Executor executor = defaultExecutor;
    /**
     * Set by cancel before the future is cancelled, so the handler sees it when the result
     * arrives.
     */
    final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Becomes true once the worker starts; it decides whether the worker or the future posts the
     * result.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final ExecutorWorkerBase worker = new ExecutorWorker(this);
    private final FutureTask future = new ExecutorFuture(this, this.worker);
    volatile int state = ExecutorTaskStatus.PENDING;

    /**
     * Returns its argument so the worker can post and return the same value in one step.
     */
    Object postResult(Object obj) {
        Message message = handler.obtainMessage(1, new ExecutorResult(this, obj));
        message.sendToTarget();
        return obj;
    }

    protected abstract Object runInBackground(Object... params);

    protected void onResult(Object result) {
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final boolean cancel(boolean checkExit) {
        this.cancelled.set(true);
        return this.future.cancel(true);
    }

    public final ExecutorTask execute(Object... args) {
        Executor targetExecutor = executor;
        if (this.state != ExecutorTaskStatus.PENDING) {
            if (this.state == ExecutorTaskStatus.RUNNING) {
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            } else if (this.state == ExecutorTaskStatus.FINISHED) {
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        this.state = ExecutorTaskStatus.RUNNING;
        this.worker.params = args;
        targetExecutor.execute(this.future);
        return this;
    }
}
