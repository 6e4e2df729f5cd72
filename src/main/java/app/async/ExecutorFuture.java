/*
 * Completion hook for an ExecutorTask's future that posts only when the worker never started, so
 * each task reports its outcome once.
 */
package app.async;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class ExecutorFuture extends FutureTask {
    private ExecutorTask owner;

    ExecutorFuture(ExecutorTask executorTask, Callable f) {
        super(f);
        this.owner = executorTask;
    }

    protected final void done() {
        try {
            if (!this.owner.taskInvoked.get()) {
                this.owner.postResult(get());
            }
        } catch (InterruptedException e) {
        } catch (ExecutionException e2) {
            // A failure inside runInBackground is rethrown on the pool thread with its original
            // cause.
            throw new RuntimeException("An error occured while executing doInBackground()", e2.getCause());
        } catch (CancellationException e3) {
            // Cancelled before call ran: null is posted so the handler still marks the task
            // finished.
            if (!this.owner.taskInvoked.get()) {
                this.owner.postResult(null);
            }
        }
    }
}
