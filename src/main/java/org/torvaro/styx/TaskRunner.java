package org.torvaro.styx;

/**
 * Runs the engine's background task.
 */
public final class TaskRunner implements Runnable {

	@Override
	public final void run() {
		Engine.runBackgroundTask();
	}
}
