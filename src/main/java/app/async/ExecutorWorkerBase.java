/*
 * Callable base whose params field holds the arguments execute stores before submission.
 */
package app.async;

import java.util.concurrent.Callable;

abstract class ExecutorWorkerBase implements Callable {
    Object[] params;

    ExecutorWorkerBase() {
    }
}
