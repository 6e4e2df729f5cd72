/*
 * Completion hook for a BackgroundTask's future that turns its outcome into a message for
 * InternalHandler: code 1 with the result, or code 3 when cancelled.
 */
package app.async;

import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {
    private BackgroundTask owner;

    TaskFuture(BackgroundTask backgroundTask, Callable f) {
        super(f);
        this.owner = backgroundTask;
    }

    protected final void done() {
        Message msg;
        Object res = null;
        try {
            res = get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e2) {
            throw new RuntimeException("An error occured while executing doInBackground()", e2.getCause());
        } catch (CancellationException e3) {
            // The bare null literal becomes the varargs array itself, so data is null; the handler
            // never reads data for code 3.
            msg = BackgroundTask.handler.obtainMessage(3, new TaskResult(this.owner, null));
            msg.sendToTarget();
            return;
        } catch (Throwable t) {
            new RuntimeException("An error occured while executing doInBackground()", t);
        }
        // Reached with res still null when get was interrupted or threw something other than the
        // cases above.
        msg = BackgroundTask.handler.obtainMessage(1, new TaskResult(this.owner, res));
        msg.sendToTarget();
    }
}
