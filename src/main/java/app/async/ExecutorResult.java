/*
 * Pairs a task with the values posted for it; the handler reads data[0] as the result.
 */
package app.async;

final class ExecutorResult {
    final Object[] data;
    final ExecutorTask task;

    ExecutorResult(ExecutorTask executorTask, Object... data) {
        this.task = executorTask;
        this.data = data;
    }
}
