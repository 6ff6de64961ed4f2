/*
 * Turns MotionEvents, including several pointers at once, into pooled TouchEvents of type 0
 * (down), 1 (up) or 2 (drag), with coordinates multiplied by the scale factors. onTouch on the UI
 * thread appends to pendingEvents, and consumeEvents from the game moves them to readyEvents; both
 * lock this object. Events handed out are returned to the pool on the next consumeEvents call.
 */
package jp.cysara.engine.android;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.engine.core.ObjectPool;
import jp.cysara.engine.core.PoolFactory;
import jp.cysara.engine.core.TouchEvent;

public class MultiTouchInput implements TouchInput
{
	float scaleX;
	float scaleY;
	
	ObjectPool<TouchEvent> eventPool;
	/**
	 * Last position and down flag for each pointer id, indexed directly by id, with 20 slots.
	 */
	boolean[] pointerDown = new boolean[20];
	int[] pointerX = new int[20];
	int[] pointerY = new int[20];
	/**
	 * readyEvents is the list last returned to the caller; pendingEvents collects what arrives
	 * before the next consumeEvents.
	 */
	List readyEvents = new ArrayList();
	List pendingEvents = new ArrayList();
	
	public MultiTouchInput(View view, float scaleX, float scaleY)
	{
		PoolFactory<TouchEvent> poolFactory = new MultiTouchEventFactory(this);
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
			// The low byte holds the action and the next byte the pointer index. A second finger
			// going down reports 0x0105, which gives action 5 (ACTION_POINTER_DOWN) and index
			// (0x0105 & 0xff00) >> 8 = 1.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerId = event.getPointerId(pointerIndex);			
			TouchEvent touchEvent; 

			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				touchEvent = eventPool.newObject();
				// 0: down
				touchEvent.type = 0;
				touchEvent.pointer = pointerId;
				
				pointerX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
				pointerY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
				touchEvent.x = pointerX[pointerId];
				touchEvent.y = pointerY[pointerId];
				pointerDown[pointerId] = true;
				pendingEvents.add(touchEvent);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:			
				// A cancel ends every pointer it carries, from index 0; the others end only theirs.
				int lastIndex = action == MotionEvent.ACTION_CANCEL ? event.getPointerCount() - 1 : pointerIndex;
				// A three-pointer cancel, for example, queues up events for indices 0, 1 and 2.
				for (; pointerIndex <= lastIndex; pointerIndex++)
				{
					pointerId = event.getPointerId(pointerIndex);

					touchEvent = eventPool.newObject();
					// 1: up
					touchEvent.type = 1;
					touchEvent.pointer = pointerId;

					pointerX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
					pointerY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
					touchEvent.x = pointerX[pointerId];
					touchEvent.y = pointerY[pointerId];				
					pointerDown[pointerId] = false;
					pendingEvents.add(touchEvent);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				int pointerCount = event.getPointerCount();
				
				// Queues one drag event for every pointer in the event, whether it moved or not.
				for (int i = 0; i < pointerCount; i++)
				{
					pointerIndex = i;
					pointerId = event.getPointerId(pointerIndex);
					
					touchEvent = eventPool.newObject();
					// 2: drag
					touchEvent.type = 2;
					touchEvent.pointer = pointerId;

					pointerX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
					pointerY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
					touchEvent.x = pointerX[pointerId];
					touchEvent.y = pointerY[pointerId];								
					pendingEvents.add(touchEvent);				
				}

				break;
			}
	
			return true;			
		}
	}

	@Override
	public List consumeEvents()
	{		
		synchronized (this)
		{
			// Events returned last time go back to the pool first, so the caller must finish with
			// a batch before calling again. The same list object is returned every time.
			int len = readyEvents.size();
			
			for (int i = 0; i < len; i++)
			{
				eventPool.free((TouchEvent) readyEvents.get(i));
			}
			
			readyEvents.clear();
			readyEvents.addAll(pendingEvents);
			pendingEvents.clear();
			return readyEvents;
		}
	}
}
