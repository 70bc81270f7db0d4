/*
 * Hosts the game's drawing surface and its single render thread, which share all state through
 * static fields. Surface callbacks record the holder, size an off-screen landscape RGB_565 bitmap
 * with its canvas `g`, and start the thread on the first usable surface. The thread runs the
 * start-up sequence, then on each tick lets the menu or game draw into `g` according to `task`,
 * and copies that bitmap to the surface with the paint from `Fade`. `renderSync` guards the holder
 * and the visibility flag: the loop blocks while the window is hidden and shows a pause overlay on
 * return.
 */
package org.torvaro.styx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import game.Game;

import logo.Logo;

import menu.Menu;

import sound.Music;
import sound.Sound;

import text.Font;
import text.Text;

import util.Property;

/**
 * A {@link SurfaceView} which draws the game and runs the main loop.
 * 
 */
public final class Screen extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Set by the constructor; `init` falls back to its holder when given null, and it is the
	 * `Runnable` the render thread runs.
	 */
	public static volatile Screen instance;
	public static volatile Activity context;
	
	public Screen(Context context) {
		super(context);
		Screen.instance = this;
		Screen.context = (Activity) context;
		
		// `init` and `paint` lock on this object, so it must exist before the holder callback is
		// registered.
		renderSync = new Object();
		getHolder().addCallback(this);
        setFocusable(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		init(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		System.out.println("surfaceChanged");
		init(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		if (renderSync != null) {
			synchronized (renderSync) {
				// Only visibility is cleared here; the render thread then blocks in `updateUI`
				// until focus returns.
				isVisible = false;
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		System.out.println("onWindowFocusChanged: " + hasWindowFocus);
		if (renderSync != null) {
			synchronized (renderSync) {
				isVisible = hasWindowFocus;
				if (hasWindowFocus) {
					// Wakes the render thread waiting in `updateUI`.
					renderSync.notifyAll();
				}
			}
		}
	}
	
	
	/*
	 * 
	 * PRIVATE DATA
	 * 
	 */
	public static volatile int WIDTH, HEIGHT;
	private static volatile SurfaceHolder surfaceHolder;
	public static volatile Bitmap shadowScreen;
	public static volatile Canvas g;
	public static volatile Object renderSync;
	static volatile Thread thread;
	public static volatile int task;
	public static volatile boolean isRunning;
	
	
	
	private static void init(SurfaceHolder sHolder) {
		synchronized (renderSync) {
			SurfaceHolder holder = (sHolder == null) ? instance.getHolder() : sHolder;
			// A repeated callback with the already stored holder is ignored, so `surfaceChanged`
			// after `surfaceCreated` does nothing.
			if (holder != null && surfaceHolder != holder) {
				Canvas c = holder.lockCanvas();
				if (c != null) {
					Rect rect = holder.getSurfaceFrame();
					WIDTH = rect.width();
					HEIGHT = rect.height();
					// The holder is not stored on a zero size, so a later callback retries.
					if (WIDTH == 0 || HEIGHT == 0) {
						holder.unlockCanvasAndPost(c);
						return;
					}
					// always use landscape orientation
					if (HEIGHT > WIDTH) {
						// The larger side always becomes the width; for example, a 480x800 frame
						// gives WIDTH 800 and HEIGHT 480.
						int t = HEIGHT;
						HEIGHT = WIDTH;
						WIDTH = t;
					}
					System.out.println("Recreating Surface");
					surfaceHolder = holder;

					// The bitmap and `g` are kept when the size is unchanged, so a new holder of
					// equal size reuses the drawn frame.
					if (shadowScreen == null || shadowScreen.getWidth() != WIDTH
							|| shadowScreen.getHeight() != HEIGHT) {
						System.out.println("Recreating Shadow Screen: "
								+ WIDTH + "x" + HEIGHT);
						shadowScreen = Bitmap.createBitmap(WIDTH, HEIGHT,
								Bitmap.Config.RGB_565);
						g = new Canvas(shadowScreen);
						calculateScaleRatio();
					}
					holder.unlockCanvasAndPost(c);
					// start the main loop on first valid surface
					if (task == 0) {
						task = Screen.TASK_INIT;
						thread = new Thread(instance);
						thread.start();
					}
				}
			}
		}
	}
	
	/**** KEYS ****/
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceView#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = false;
		try {
			// Any error from the handler is swallowed and the key is reported as not handled.
			result = Keyboard.keyPressed(keyCode, msg);
		} catch (Throwable e) {
			// ignore any error and just move one
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceView#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean result = false;
		try {
			result = Keyboard.keyReleased(keyCode, msg);
		} catch (Throwable e) {
			// ignore any error and just move one
		}

		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			// A touch arriving before `Touch.init` fails on the missing queue and is dropped here.
			result = Touch.keyPressed(event);
		} catch (Throwable e) {
			// ignore any error and just move one
		}

		return result;
	}
	
	/**** RENDER ****/
	public static volatile boolean pause;
	public static volatile boolean showPause;
	public static volatile boolean isVisible;

	public static void updateUI() throws Exception {
		// This exception ends the loop in `run` through its catch block.
		if (!isRunning) {
			throw new Exception("Thread interrupted.");
		}
		showPause = false;
		synchronized (renderSync) {
			// The loop re-checks after each wake; music stays paused for the whole wait.
			while (!isVisible) {
				showPause = true;
				System.out.println("ON PAUSE");
				Music.pauseAll();
				renderSync.wait();
				Music.resumeAll();
			}
		}
		// The overlay is drawn at most once per `updateUI` call, after visibility returns.
		if (showPause) {
			pause();
		}
		paint();
	}

	/**
	 * Render the current {@link Fade} task.
	 * 
	 */
	private static void paint() {
		synchronized (renderSync) {
			// Nothing is copied before the thread has set a task or before a surface is stored.
			if (task > 0 && surfaceHolder != null) {
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					// A non-zero fade state clears to black first, so the fading bitmap is drawn
					// over black.
					if (Fade.state != 0) {
						canvas.drawColor(Color.BLACK);
					}
					canvas.drawBitmap(shadowScreen, 0, 0, Fade.tick());
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	public static volatile boolean skipPause;
	
	private static void pause() throws Exception {
		// No overlay during start-up (`task` 1) or while `skipPause` is set.
		if(task > 1 && !skipPause) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			// draw pause
			int h = Font.getHeight(1);
			// The frame is darkened, then a black band 2h tall is drawn across the middle; with
			// HEIGHT 480 and h 16 the band spans 224 to 256.
			g.drawColor(0x80000000);
			g.drawRect(0, (HEIGHT >> 1) - h, WIDTH,
					(HEIGHT >> 1) + h, paint);
			Text.drawCenter("PAUSED", WIDTH >> 1,
					(HEIGHT - h) >> 1, 1);
	
			// Clearing both queues first means only input arriving afterwards ends the pause;
			// clearing again stops that input from reaching the game.
			Touch.reset(100);
			Keyboard.reset(100);
			while (isVisible && !Touch.hasEvent()
					&& (Keyboard.get() == 0)) {
				paint();
				Thread.sleep(MILLIS_PER_TICK);
			}
			Keyboard.reset(100);
			Touch.reset(100);
		}
	}
	
	/**
	 * Render the current {@link Fade} task and wait until the current tick
	 * of {@link #MILLIS_PER_TICK} millis has passed.
	 * 
	 * @param delay
	 *            the time in millis at which the current tick started.
	 * @throws Exception 
	 */
	public static void updateUI(long delay) throws Exception {
		updateUI();
		// wait till delay end
		delay = delay - (System.currentTimeMillis() - MILLIS_PER_TICK);
		if (delay > 0) {
			Thread.sleep(delay);
		} else {
			Thread.yield();
		}		
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			isRunning = true;
			util.Random.init();
			Touch.init();
			Fade.init();
			Logo.show();
			Loader.init();
			Fade.out(true);
			Text.init();	

			Text.setLanguage(0);
			Loader.postInit();
			Property.init();
			Sound.init();
			
			// go to menu
			task = TASK_MENU;
	
			// render
			while (task >= 0) {
				// remember the start time of this tick
				long cTime = System.currentTimeMillis();
				switch (task) {
				case Screen.TASK_GAME_INIT:
					Destroy.destroy(Destroy.TYPE_TRANSIENT);
					Game.init();
					Keyboard.reset();
					// `Game.init` may change `task`; only when it has not is the game started and
					// its first frame drawn.
					if(task == TASK_GAME_INIT) {
						task = TASK_GAME;
						Game.draw();
					}
					break;
				case Screen.TASK_GAME:
					Game.draw();
					break;
				case Screen.TASK_MENU:
					// Transient resources are released on every menu tick, not only on entry.
					Destroy.destroy(Destroy.TYPE_TRANSIENT);
					Menu.draw();
					break;
				}
				updateUI(cTime);
			}
	
			// Reached when `task` goes negative, such as `TASK_QUIT`.
			context.finish();
		} catch (Throwable ex) {
			// Any error, including the stop signal from `updateUI`, ends the thread without
			// closing the activity.
			ex.printStackTrace();
		}
	}
	
	public static volatile float aspectRatioX, aspectRatioY;
	
	private static void calculateScaleRatio() {
		// calculate the aspect ratio between base and original screen width
		int w = shadowScreen.getWidth();
		int h = shadowScreen.getHeight();
		// Scale against the 320x240 base; an 800x480 bitmap gives 2.5 and 2.0.
		aspectRatioX = w / (float) BASE_WIDTH;
		aspectRatioY = h / (float) BASE_HEIGHT;
	}
	
	// Render Tasks
	public static final int TASK_QUIT = -1;
	public static final int TASK_INIT = 1;
	public static final int TASK_POST_INIT = 2;
	public static final int TASK_MENU = 3;
	public static final int TASK_GAME_INIT = 4;
	public static final int TASK_GAME = 5;

	// UI
	public static final int BASE_WIDTH = 320;
	public static final int BASE_HEIGHT = 240;
	public static final int MILLIS_PER_TICK = 30;
	
	// DEBUG
	/**
	 * Set the level to start with, default: 0
	 */
	public static final int DEBUG_START_LEVEL = 0;	// 0 for no debug
	
	
	/**
	 * Only a negative type resets the state; other types leave it unchanged.
	 */
	public static void destroy(int type) {
		if(type < 0) { // full
			WIDTH = 0;
			HEIGHT = 0;
			context = null;
			instance = null;
			surfaceHolder = null;
			shadowScreen = null;
			g = null;
			renderSync = null;
			thread = null;
			task = 0;
			pause = false;
			isVisible = false;
			isRunning = false;
			skipPause = false;
			showPause = false;
			aspectRatioX = 0;
			aspectRatioY = 0;
		}
	}

}
