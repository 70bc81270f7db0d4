package org.torvaro.styx;

import android.view.MotionEvent;

/**
 * Gives app information of on screen touch to drive the UI.
 * 
 */
public final class Touch {

	// touch actions
	public static final int ACTION_NONE = 0x0;
	public static final int ACTION_UP = 0x1;
	public static final int ACTION_DOWN = 0x2;
	public static final int ACTION_MOVE = 0x4;

	// screen position of touch event
	public int x;
	public int y;

	// action
	public int action;
	
	// hidden info
	private long downTime;
	private long eventTime;
	private int metaState;
	private int motionEventAction;

	/*
	 * 
	 * PRIVATE DATA
	 * 
	 */
	private static final int KEY_STACK_SIZE = 32;

	/**
	 * A ring buffer of preallocated entries. The size must stay a power of two for the & masking
	 * to wrap, and one slot is always left empty to tell full from empty.
	 */
	private static volatile Touch[] keyStack;

	// current free location in stack
	private static volatile int keyStackPos = 0;

	// current key in stack to be returned
	private static volatile int keyStackPosGet = 0;

	// time out for the keys
	private static volatile long timeOut = 0;

	public static void init() {
		keyStack = new Touch[KEY_STACK_SIZE];
		for (int i = keyStack.length; --i >= 0;) {
			keyStack[i] = new Touch();
		}
		reset();
	}

	/**
	 * Checks if there is a touch event waiting for processing. This method does
	 * not lock or thrown any exceptions.
	 * 
	 * @return True if there is a touch event waiting for processing, otherwise
	 *         false.
	 */
	public static boolean hasEvent() {
		// Equal read and write positions mean the queue is empty.
		return keyStackPosGet != keyStackPos;
	}

	/**
	 * Get next {@link Touch} in the touch queue for processing. Note: the maximum
	 * number of {@link Touch} that are stored in the queue are limited.
	 * 
	 * @return a {@link Touch} instance stored in the queue.
	 */
	public static Touch get() {
		// get last key
		Touch t = keyStack[keyStackPosGet];

		// move to next entry
		if (keyStackPosGet != keyStackPos) {
			keyStackPosGet = (keyStackPosGet + 1) & (KEY_STACK_SIZE - 1);
		}

		// purge the key if not in time window
		if (timeOut > System.currentTimeMillis()) {
			t.action = ACTION_NONE;
		}
		return t;
	}

	/**
	 * Reset the touch queue to empty.
	 * 
	 */
	public static void reset() {
		keyStackPos = 0;
		keyStackPosGet = 0;
		keyStack[0].action = ACTION_NONE;
	}

	/**
	 * Reset the touch queue to empty and ignore touch events returned by
	 * {@link #get()} for the next timeOff millis.
	 * 
	 * @param timeOff
	 *            the number of millis to ignore touch events.
	 */
	public static void reset(int timeOff) {
		reset();
		timeOut = System.currentTimeMillis() + timeOff;
	}

	/**
	 * Touch event from the {@link Screen} to add a {@link MotionEvent} to the
	 * queue.
	 * 
	 * @param event
	 *            An instance of {@link MotionEvent}.
	 * @return True if the event was successfully added, otherwise false.
	 */
	protected static boolean keyPressed(MotionEvent event) {
		// Entries are written one past keyStackPos, so the first event goes to slot 1.
		boolean result = true;

		// next free location
		int mainKeyStackPos = (keyStackPos + 1) & (KEY_STACK_SIZE - 1);

		// check stack is full
		if (mainKeyStackPos == keyStackPosGet) {
			// stack is full - skip key
			result = false;
		} else {
			// parse data
			keyStackPos = mainKeyStackPos;

			// get the instance of the key in the stack to be edited
			final Touch touch = keyStack[mainKeyStackPos];
			// store the position
			touch.x = (int) event.getX();
			touch.y = (int) event.getY();

			// store the info
			touch.downTime = event.getDownTime();
			touch.eventTime = event.getEventTime();
			touch.metaState = event.getMetaState();

			// is a down or up press
			touch.motionEventAction = event.getAction();
			switch (touch.motionEventAction) {
			// Up and cancel take two slots. The extra ACTION_NONE entry after the up separates it
			// from later moves. If no second slot is free, the up is blanked and false is
			// returned, but it stays queued.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// mark as up even - move main key stack pos to ignore the move
				// event
				touch.action = ACTION_UP;

				// next free location
				mainKeyStackPos = (keyStackPos + 1) & (KEY_STACK_SIZE - 1);

				// check stack is full
				if (mainKeyStackPos == keyStackPosGet) {
					// stack is full - skip key
					touch.action = ACTION_NONE;
					result = false;
				} else {
					keyStackPos = mainKeyStackPos;
					keyStack[mainKeyStackPos].action = ACTION_NONE;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				touch.action = ACTION_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				touch.action = ACTION_MOVE;
				break;
			}
		}

		// return result
		return result;
	}

	public static MotionEvent parseTouch(Touch event) {
		// Returns null for ACTION_NONE entries, so callers must check. Otherwise a new MotionEvent
		// is obtained from the stored fields.
		return (event.action == ACTION_NONE) ? null : MotionEvent.obtain(
				event.downTime, event.eventTime, event.motionEventAction, event.x,
				event.y, event.metaState);
	}

	public static void destroy(int type) {
		if(type < 0) { // full
			keyStack = null;
			keyStackPos = 0;
			keyStackPosGet = 0;
			timeOut = 0;
		}
	}
}
