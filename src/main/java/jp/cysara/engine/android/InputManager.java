/*
 * Supplies the game's touch events from a buffer chosen by platform level: SingleTouchInput below
 * API level 5 (ECLAIR), which lacks the multi-pointer calls, and MultiTouchInput otherwise.
 */
package jp.cysara.engine.android;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.List;

import jp.cysara.engine.core.InputSource;

public class InputManager implements InputSource
{
	TouchDetector touchDetector;
	TouchInput touchInput;
	Preferences prefs;
	
	public InputManager(Context context, View view, float scaleX, float scaleY)
	{
		prefs = new Preferences(context);
		touchDetector = new TouchDetector(view);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
		{
			touchInput = new SingleTouchInput(view, scaleX, scaleY);
		}
		else
		{
			touchInput = new MultiTouchInput(view, scaleX, scaleY);
		}
	}

	@Override
	public List getTouchEvents()
	{
		return touchInput.consumeEvents();				
	}
	
}
