package app.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads in the order they are made.
 */
final class BackgroundThreadFactory implements ThreadFactory {
    /**
     * Numbering starts at 1, and getAndIncrement keeps names unique when threads are made
     * concurrently.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "BackgroundTask #" + this.count.getAndIncrement());
    }
}
