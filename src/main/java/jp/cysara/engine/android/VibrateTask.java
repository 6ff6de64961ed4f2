/*
 * Maps a pattern code to a vibration, always cancelling the current one first.
 */
package jp.cysara.engine.android;

class VibrateTask implements Runnable
{
	final GameActivity activity;
	private final int pattern;
	VibrateTask(GameActivity activity, int pattern)
	{
		this.activity = activity;
		this.pattern = pattern;
	}

	@Override
	public void run()
	{
		activity.vibrator.cancel();
		
		switch(pattern)
		{
		case -1:
			activity.vibrator.cancel();
			break;
			
		case 1:
			activity.vibrator.vibrate(100);
			break;
			
		case 2:
			activity.vibrator.vibrate(1500);
			break;
			
		case 3:
			// Pattern values alternate wait and on times: wait 1500, buzz 75, pause 200, buzz 75.
			// Repeat index 0 loops this until it is cancelled.
			activity.vibrator.vibrate(new long[] {1500,75,200,75}, 0);
			break;
			
		case 4:
			activity.vibrator.vibrate(2000);
			break;
			
		case 5:
			// Fifteen values of 50 ms with no repeat give seven 50 ms pulses, played once.
			activity.vibrator.vibrate(new long[] {50,50,50,50,50,50,50,50,50,50,50,50,50,50, 50}, -1);
			break;
				
		default:
			break;
		}
	}
}
