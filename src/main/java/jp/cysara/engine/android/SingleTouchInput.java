/*
 * Single-pointer touch buffer. onTouch turns each down, move, up or cancel into a pooled
 * TouchEvent with scaled coordinates and queues it under this object's lock. consumeEvents hands
 * the queue out in batches, and each batch is freed back to the pool on the following call.
 */
package jp.cysara.engine.android;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.engine.core.ObjectPool;
import jp.cysara.engine.core.PoolFactory;
import jp.cysara.engine.core.TouchEvent;

public class SingleTouchInput implements TouchInput
{
	ObjectPool<TouchEvent> eventPool;
	List readyEvents = new ArrayList();
	List pendingEvents = new ArrayList();
	int lastX;
	int lastY;
	float scaleX;
	float scaleY;
	boolean pressed;

	public SingleTouchInput(View view, float scaleX, float scaleY)
	{
		PoolFactory<TouchEvent> poolFactory = new SingleTouchEventFactory(this);
		eventPool = new ObjectPool<TouchEvent>(poolFactory, 100);
		view.setOnTouchListener(this);
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		synchronized (this)
		{
			// Takes an event from the pool before the action is known and gives it back in the
			// default branch.
			TouchEvent touchEvent = eventPool.newObject();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// 0: down
				touchEvent.type = 0;
				pressed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// 2: drag
				touchEvent.type = 2;
				pressed = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 1: up
				touchEvent.type = 1;
				pressed = false;
				break;
			default:
				// Other actions, such as a second finger's pointer down or up, queue nothing.
				eventPool.free(touchEvent);
				return true;
			}

			// Coordinates are scaled and kept in lastX and lastY for every queued action, including up
			// and cancel.
			touchEvent.x = lastX = (int) (event.getX() * scaleX);
			touchEvent.y = lastY = (int) (event.getY() * scaleY);
			pendingEvents.add(touchEvent);

			return true;
		}
	}

	@Override
	public List consumeEvents()
	{
		synchronized (this)
		{
			// Same double buffering as the multi-touch version: the previous batch is recycled,
			// then the pending events become the returned list.
			int len = readyEvents.size();
			for (int i = 0; i < len; i++)
				eventPool.free((TouchEvent) readyEvents.get(i));
			readyEvents.clear();
			readyEvents.addAll(pendingEvents);
			pendingEvents.clear();
			return readyEvents;
		}
	}
}
