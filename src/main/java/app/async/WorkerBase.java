/*
 * Callable base holding, in params, the arguments a BackgroundTask's execute stores before
 * submitting.
 */
package app.async;

import java.util.concurrent.Callable;

abstract class WorkerBase implements Callable {
    Object[] params;

    WorkerBase() {
    }
}
