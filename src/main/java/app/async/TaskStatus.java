package app.async;

/**
 * States of a BackgroundTask.
 */
public final class TaskStatus {
    /**
     * These are plain ints, so nothing checks that a status is one of them.
     */
    public static final int PENDING = 0;
    public static final int RUNNING = 1;
    public static final int FINISHED = 2;
}
