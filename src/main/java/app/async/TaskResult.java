/*
 * Pairs a BackgroundTask with its posted values; InternalHandler reads data[0] as the result.
 */
package app.async;

final class TaskResult {
    final Object[] data;
    final BackgroundTask task;

    TaskResult(BackgroundTask backgroundTask, Object... data) {
        this.task = backgroundTask;
        this.data = data;
    }
}
