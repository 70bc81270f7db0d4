/*
 * Hosts the game. onCreate sets up a fullscreen landscape window whose frame layout holds a
 * GameView, and records the activity and a Handler in Engine. Once the game view exists, back and
 * menu keys become Keyboard flags instead of reaching the default handling. onDestroy clears
 * running and focus and interrupts the main thread under Engine.lock, then joins it. It then stops
 * and joins the worker thread, shuts down and releases the engine, removes the views and calls
 * setAdState(-1). Each step ignores its own failure, so the later steps still run.
 */
package org.torvaro.styx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MainActivity extends Activity {

	/**
	 * Requests exit from the application. Invoked on the back key.
	 */
	public static void requestExit() {
		Keyboard.isBackEvent = true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println(event);
		if (Engine.gameView != null) {
			// Counts only the first down event, so a held key raises its flag once instead of on
			// every repeat.
			boolean down = (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0);
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					if (down) requestExit();
					// Returning true for both down and up keeps the platform's default back
					// handling from running.
					return true;
				case KeyEvent.KEYCODE_MENU:
					if (down) Keyboard.isMenuEvent = true;
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only this request code is passed to Engine; results for other codes are ignored.
			case 258456:
				Engine.handleActivityResult(this, resultCode, data);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			System.out.println("onCreate");
			Engine.setAdState(-1);
			Engine.activity = this;
			Engine.handler = new Handler();

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			Engine.rootLayout = new FrameLayout(this);
			Engine.rootLayout.addView(new GameView(this));
			setContentView(Engine.rootLayout);

			Engine.postCreate();
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ON DESTROY");

		try {
			// Sets both flags under the lock before the interrupt, so the game thread sees them
			// when it wakes.
			synchronized (Engine.lock) {
				Engine.windowFocused = false;
				Engine.running = false;
				Engine.mainThread.interrupt();
			}
			Engine.mainThread.join();
			System.out.println("Main Thread destroyed.");
		} catch (Throwable thrw) {
			// ignore
		}

		try {
			Engine.workerRunning = false;
			Engine.workerThread.interrupt();
			Engine.workerThread.join();
		} catch (Throwable thrw) {
			// ignore
		}

		try {
			Engine.shutdown();
		} catch (Throwable thrw) {
			// ignore
		}

		try {
			Engine.release();
		} catch (Throwable thrw) {
			// ignore
		}

		if (Engine.rootLayout != null) {
			Engine.rootLayout.removeAllViews();
		}

		try {
			Engine.setAdState(-1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
