/*
 * Uses GONE rather than INVISIBLE, so a hidden inputLayout also takes up no room in the layout.
 */
package jp.cysara.engine.android;

import android.view.View;

/**
 * Shows or hides the name box.
 */
class ShowNameInputTask implements Runnable
{
	final GameActivity activity;
	private final boolean visible;

	ShowNameInputTask(GameActivity activity, boolean visible)
	{
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void run()
	{
		activity.inputLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
