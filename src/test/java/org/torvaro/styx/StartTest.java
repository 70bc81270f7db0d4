/*
 * Drives MainActivity through Host helpers and checks surface pixels: the quit-dialog flow,
 * holding the draw loop on lost focus, and how setSurface sizes the screen and starts the main
 * thread.
 */
package org.torvaro.styx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends Host {

	@Test
	public void splashMenuAndQuitDialog() throws Exception {
		serve(1 << 16);
		start();
		assertEquals(3, Engine.state);
		assertEquals(0xFF000000, pixel(10, 10));
		type("Alice");
		tap(690, 445);
		// Typing a name and tapping (690, 445) leads to the menu, checked at three buttons 72
		// pixels apart.
		assertTrue(until(() -> pixel(400, 189) == MENU_BUTTON && pixel(400, 261) == MENU_BUTTON && pixel(400, 333) == MENU_BUTTON));
		pause(300);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(until(() -> pixel(24, 200) == DIALOG_FRAME));
		pause(400);
		// This dialog button returns to the menu; the one at (330, 232) below finishes the
		// activity.
		tap(470, 232);
		assertTrue(until(() -> pixel(400, 189) == MENU_BUTTON));
		pause(600);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(until(() -> pixel(24, 200) == DIALOG_FRAME));
		pause(400);
		// Back while the dialog shows dismisses it without finishing the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(until(() -> pixel(400, 189) == MENU_BUTTON));
		assertFalse(activity.isFinishing());
		pause(600);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(until(() -> pixel(24, 200) == DIALOG_FRAME));
		pause(400);
		tap(330, 232);
		assertTrue(until(this::finished));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void losingFocusHoldsTheLoopAndDestroyEndsBothThreads() throws Exception {
		start();
		Engine.gameView.onWindowFocusChanged(false);
		pause(100);
		surface.eraseColor(0xFF00FF00);
		pause(300);
		// The green survives 300 ms, so no frame was drawn while focus was lost.
		assertEquals(0xFF00FF00, surface.getPixel(10, 10));
		Engine.gameView.onWindowFocusChanged(true);
		assertTrue(until(() -> surface.getPixel(10, 10) != 0xFF00FF00));
		// Kept before stop, since stop sets Engine.mainThread to null.
		Thread main = Engine.mainThread, worker = Engine.workerThread;
		stop();
		assertFalse(main.isAlive());
		assertFalse(worker.isAlive());
		assertNull(Engine.canvas);
		assertNull(Engine.mainThread);
	}

	@Test
	public void surfaceIsSizedInLandscapeOnlyByAHolderWithACanvas() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Robolectric's own holder gives no canvas.
		Engine.setSurface(((SurfaceView) Engine.gameView).getHolder());
		assertNull(Engine.mainThread);
		// A portrait holder still yields WIDTH by HEIGHT, so setSurface turns the size to
		// landscape and starts the main thread.
		SurfaceHolder portrait = new BitmapHolder(HEIGHT, WIDTH);
		Engine.setSurface(portrait);
		assertEquals(WIDTH, Engine.screenWidth);
		assertEquals(HEIGHT, Engine.screenHeight);
		Thread main = Engine.mainThread;
		assertNotEquals(null, main);
		// Another holder with a canvas leaves the running main thread in place.
		Engine.setSurface(holder);
		assertEquals(main, Engine.mainThread);
	}
}
