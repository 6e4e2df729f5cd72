/*
 * Builds the shared pool: one core thread, up to 10, idle extras stopped after 10 seconds, with
 * BackgroundTask's bounded queue and thread factory.
 */
package app.async;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPoolHolder extends ThreadLocal {
    ThreadPoolHolder() {
    }

    protected final Object initialValue() {
        return new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS, BackgroundTask.poolQueue, BackgroundTask.threadFactory);
    }
}
