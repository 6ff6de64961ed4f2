/*
 * Pool factory for SingleTouchInput: createObject allocates a new blank TouchEvent through
 * createEvent whenever the pool asks for one.
 */
package jp.cysara.engine.android;

import jp.cysara.engine.core.PoolFactory;
import jp.cysara.engine.core.TouchEvent;

class SingleTouchEventFactory implements PoolFactory<TouchEvent>
{
	final SingleTouchInput owner;

	SingleTouchEventFactory(SingleTouchInput owner)
	{
		this.owner = owner;
	}
	
	@Override
	public TouchEvent createObject()
	{
		return createEvent();
	}

	public TouchEvent createEvent()
	{
		return new TouchEvent();
	}
}
