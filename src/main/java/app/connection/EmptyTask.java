/*
 * A Runnable whose run does nothing, for callers that need a no-op task.
 */
package app.connection;

public final class EmptyTask implements Runnable {

    @Override
    public void run() { }
}
