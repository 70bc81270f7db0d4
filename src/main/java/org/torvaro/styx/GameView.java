/*
 * Serves as the game's drawing surface and runs the game loop on whatever thread executes run. The
 * constructor registers itself, the activity and a fresh lock in Engine. Surface callbacks pass
 * the holder to Engine.setSurface, focus changes set windowFocused under that lock, and key and
 * touch events go to Keyboard and Touch. run initializes the engine subsystems in a fixed order,
 * then steps a state machine once per frame until the state goes negative. It finishes the
 * activity on a normal exit and on any throwable.
 */
package org.torvaro.styx;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public GameView(Context context) {
		super(context);

		// Set surface view internal references.
		Engine.gameView = this;
		Engine.activity = (Activity) context;

		// Create synchronization object.
		Engine.lock = new Object();

		// Add callbacks and make the view focusable.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		this.setFocusable(true);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return Keyboard.keyPressed(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return Keyboard.keyReleased(keyCode, event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return Touch.keyPressed(event);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		System.out.println("onWindowFocusChanged: " + hasWindowFocus);
		if (Engine.lock != null) {
			synchronized (Engine.lock) {
				Engine.windowFocused = hasWindowFocus;
				if (hasWindowFocus) {
					// Only gaining focus wakes waiters on the lock; losing focus just sets the
					// flag.
					Engine.lock.notifyAll();
				}
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		System.out.println("surfaceChanged");
		Engine.setSurface(holder);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		Engine.setSurface(holder);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		if (Engine.lock != null) {
			synchronized (Engine.lock) {
				// Clears focus without notifying, so this callback wakes no thread waiting on the
				// lock.
				Engine.windowFocused = false;
			}
		}
	}

	@Override
	public final void run() {
		try {
			// Set game status to running.
			Engine.running = true;

			// Init game.
			Engine.initialize();
			Engine.initDisplay();
			Engine.initStorage();
			Engine.initResources();
			Engine.initInput();
			Engine.initOptions(true);
			Engine.initSounds();
			Engine.initFonts(0);
			Engine.startWorker();
			Engine.initMenus();

			long time;
			Engine.initState();
			// Starts the loop at state 3 whatever initState left in the field.
			Engine.state = 3;
			while (Engine.state >= 0) {
				time = System.currentTimeMillis();
				switch (Engine.state) {
					case 3:
						Engine.setAdState(1);
						Engine.runSplash();
						break;
					case 4:
						Engine.setAdState(1);
						Engine.enterMenu();
						Engine.runMenu();
						// If the menu left the state at 4, switch to state 5 and run the game
						// within this same iteration.
						if (Engine.state == 4) {
							Engine.state = 5;
							Engine.runGame();
						}
						break;
					case 5:
						Engine.runGame();
						break;
				}
				// Paces each iteration using the time taken at its start.
				Engine.waitFrame(time);
			}
			Engine.activity.finish();
		} catch (Throwable thrw) {
			thrw.printStackTrace();
			// A failure ends the game too, so the activity does not stay frozen.
			Engine.activity.finish();
		}
	}
}
