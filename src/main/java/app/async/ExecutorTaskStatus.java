/*
 * Three int constants, 0 to 2, naming pending, running and finished.
 */
package app.async;

/**
 * States of an ExecutorTask.
 */
public final class ExecutorTaskStatus {
    public static final int PENDING = 0;
    public static final int RUNNING = 1;
    public static final int FINISHED = 2;
}
