/*
 * Callable for ExecutorTask that first flags the task as invoked, then runs the work at background
 * priority and posts the result itself.
 */
package app.async;

final class ExecutorWorker extends ExecutorWorkerBase {
    private ExecutorTask owner;

    ExecutorWorker(ExecutorTask executorTask) {
        super();
        this.owner = executorTask;
    }

    public final Object call() {
        this.owner.taskInvoked.set(true);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return this.owner.postResult(this.owner.runInBackground(this.params));
    }
}
