/*
 * Touch listener that buffers events until consumeEvents hands them out.
 */
package jp.cysara.engine.android;

import android.view.View;

import java.util.List;

public interface TouchInput extends View.OnTouchListener
{
	public List consumeEvents();
}
