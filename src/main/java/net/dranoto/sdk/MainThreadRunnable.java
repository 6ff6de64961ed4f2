/*
 * Wraps a task so that running the wrapper posts the task to the main looper;
 * BackgroundThread.postToMain relies on this.
 */
package net.dranoto.sdk;

import android.os.Handler;
import android.os.Looper;

class MainThreadRunnable implements Runnable {

	private final Runnable runnable;

	MainThreadRunnable(Runnable task) {
		this.runnable = task;
	}

	@Override
	public void run() {
		new Handler(Looper.getMainLooper()).post(this.runnable);
	}
}
