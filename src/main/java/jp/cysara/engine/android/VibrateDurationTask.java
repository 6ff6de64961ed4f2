/*
 * Runs on the UI thread and replaces any current vibration with one lasting duration milliseconds.
 */
package jp.cysara.engine.android;

class VibrateDurationTask implements Runnable
{
	final GameActivity activity;
	private final int duration;
	VibrateDurationTask(GameActivity activity, int duration)
	{
		this.activity = activity;
		this.duration = duration;
	}

	@Override
	public void run()
	{
		activity.vibrator.cancel();
		activity.vibrator.vibrate(duration);
	}
}
