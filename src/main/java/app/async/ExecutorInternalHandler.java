/*
 * Runs on the Looper of the thread that first loads ExecutorTask and finishes each task from its
 * posted result.
 */
package app.async;

import android.os.Handler;
import android.os.Message;

final class ExecutorInternalHandler extends Handler {
    ExecutorInternalHandler() {
    }

    public final void handleMessage(Message msg) {
        ExecutorResult obj = (ExecutorResult) msg.obj;
        switch (msg.what) {
            case 1:
                // A cancelled task still ends FINISHED, but its onResult is skipped.
                if (!obj.task.cancelled.get()) {
                    obj.task.onResult(obj.data[0]);
                }
                obj.task.state = ExecutorTaskStatus.FINISHED;
                return;
            default:
                return;
        }
    }
}
