/*
 * Clears the owning activity's isProcessing flag each time it runs.
 */
package tool.beauty.plus.beautycamplus.photoactivity;

final class ResetBusyRunnable implements Runnable {
	private PhotoActivity activity;

	ResetBusyRunnable(final PhotoActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.isProcessing = false;
	}
}
