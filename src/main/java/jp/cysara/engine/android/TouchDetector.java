/*
 * Stores the view and nothing else; it registers no listener on it.
 */
package jp.cysara.engine.android;

import android.view.View;

/**
 * Holds the view that touches arrive on. MultiTouchInput and SingleTouchInput read the touches.
 */
class TouchDetector
{
	final View view;

	TouchDetector(View view)
	{
		this.view = view;
	}
}
