/*
 * Runs tasks on one shared background HandlerThread, which is started when the class loads. It
 * also formats the current local time with milliseconds for preference timestamps.
 */
package net.dranoto.sdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BackgroundThread {
	private static HandlerThread thread = new HandlerThread("OCThread");

	static {
		if (thread == null) {
			thread = new HandlerThread("OCThread");
		}
		thread.start();
	}

	static final void postToBackground(Runnable task) {
		try {
			new Handler(thread.getLooper()).post(task);
		} catch (Exception e) {
		}
	}

	/**
	 * Hops twice: the task is queued on the background thread, which then posts it to the main
	 * looper.
	 */
	static final void postToMain(Runnable task) {
		try {
			new Handler(thread.getLooper()).post(new MainThreadRunnable(task));
		} catch (Exception e) {
		}
	}

	@SuppressLint("SimpleDateFormat")
	static final String formatTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
