package org.torvaro.styx;

/**
 * One queued pointer event, copied out of the platform event.
 */
public final class TouchEvent {

	/**
	 * Input event coordinates.
	 */
	public int pointerX;
	public int pointerY;

	/**
	 * Input event action code: 1 up, 2 down, 4 move.
	 */
	public int action;

	/**
	 * Input event times, expressed in milliseconds.
	 */
	public long eventTime, downTime;

	public int flags;

	public int pointerIndex;
}
