/*
 * Handles TaskFuture's messages on the Looper of the thread that first loads BackgroundTask.
 */
package app.async;

import android.os.Handler;
import android.os.Message;

final class InternalHandler extends Handler {
    InternalHandler() {
    }

    public final void handleMessage(Message msg) {
        TaskResult obj = (TaskResult) msg.obj;
        switch (msg.what) {
            case 1:
                // Only code 1 calls onResult and sets FINISHED; other codes, such as 3, change
                // nothing.
                obj.task.onResult(obj.data[0]);
                obj.task.state = TaskStatus.FINISHED;
                return;
            default:
                return;
        }
    }
}
