/*
 * Gives animation listeners empty start and repeat callbacks and holds a ListChromeClient, so
 * concrete subclasses supply only onAnimationEnd.
 */
package net.dranoto.sdk;

import android.view.animation.Animation;

public abstract class AbstractAnimationListener implements Animation.AnimationListener 
{
	final ListChromeClient chromeClient;
	
	public AbstractAnimationListener(ListChromeClient chromeClient)
	{
		this.chromeClient = chromeClient;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
	
	@Override
	public void onAnimationStart(Animation animation) 
	{
	}
}
