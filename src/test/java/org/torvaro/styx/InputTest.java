package org.torvaro.styx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

public class InputTest extends Host {

	/**
	 * Calls Keyboard directly, with no activity.
	 */
	static void press(int code, boolean down) {
		KeyEvent event = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
		if (down) Keyboard.keyPressed(code, event);
		else Keyboard.keyReleased(code, event);
	}

	static boolean touch(int action, int x, int y) {
		return Touch.keyPressed(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void keyboardKeepsPressesReleasesAndTheBackFlag() {
		Keyboard.reset();
		press(KeyEvent.KEYCODE_DPAD_UP, true);
		press(KeyEvent.KEYCODE_DPAD_UP, false);
		// A press and a release between two reads are both seen.
		assertEquals(Keyboard.KEY_UP_PRESSED, Keyboard.get());
		assertEquals(0, Keyboard.get());
		// A held key repeats; the back flag is added once.
		press(KeyEvent.KEYCODE_DPAD_DOWN, true);
		Keyboard.isBackEvent = true;
		assertEquals(Keyboard.KEY_DOWN_PRESSED | Keyboard.KEY_BACK_PRESSED, Keyboard.get());
		assertEquals(Keyboard.KEY_DOWN_PRESSED, Keyboard.get());
		// Keys outside the game's set are not taken, so they pass on.
		assertFalse(Keyboard.keyPressed(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// Paused input reads as nothing, and what came meanwhile is dropped.
		Keyboard.reset(10000);
		Keyboard.isMenuEvent = true;
		press(KeyEvent.KEYCODE_DPAD_CENTER, true);
		assertEquals(0, Keyboard.get());
		// The centre key is still held, so once the pause ends it reads as fire only.
		Keyboard.timeOut = 0;
		assertEquals(Keyboard.KEY_FIRE_PRESSED, Keyboard.get());
	}

	@Test
	public void touchQueueKeepsOrderAndRepeatsTheLastEntry() {
		Touch.init();
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 30, 40);
		// hasEvent is false once one entry remains. The move stays out of the loop, and the third
		// slot stays 0.
		int[] actions = new int[3];
		for (int i = 0; Touch.hasEvent(); i++) {
			actions[i] = Touch.get().action;
		}
		// The queue starts with the empty entry Touch.init puts there.
		assertArrayEquals(new int[] { Touch.ACTION_NONE, Touch.ACTION_DOWN, 0 }, actions);
		// Once the queue is empty, get gives the last entry again.
		Touch last = Touch.get();
		assertEquals(Touch.ACTION_MOVE, last.action);
		assertEquals(30, last.x);
		assertEquals(40, last.y);
		assertEquals(last, Touch.get());
		assertEquals(30f, Touch.parseTouch(last).getX(), 0f);
		// An up is followed by an empty entry, so nothing repeats after it.
		touch(MotionEvent.ACTION_UP, 50, 60);
		while (Touch.hasEvent()) {
			last = Touch.get();
		}
		assertEquals(Touch.ACTION_UP, last.action);
		assertNull(Touch.parseTouch(Touch.get()));
	}

	@Test
	public void touchQueueDropsWhenFullAndWhilePaused() {
		Touch.init();
		// 31 moves fill the queue after init; the next one is refused.
		for (int i = 0; i < 31; i++) {
			assertTrue(touch(MotionEvent.ACTION_MOVE, i, i));
		}
		assertFalse(touch(MotionEvent.ACTION_MOVE, 99, 99));
		// While paused, events are queued as empty entries.
		Touch.reset(10000);
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		while (Touch.hasEvent()) {
			assertEquals(Touch.ACTION_NONE, Touch.get().action);
		}
	}
}
