package org.torvaro.styx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.paypal.android.MEP.PayPalActivity;
import com.sun.net.httpserver.HttpServer;

import highscores.HighScoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part for the game under Robolectric, whose SurfaceView gives no canvas: builds
 * MainActivity, hands GameView a surface over a landscape bitmap, and passes on taps, drags, keys,
 * text and dialog buttons as a user would, running the main looper as it goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class Host {

	/**
	 * The qualifiers make dp equal px at 800 by 480, the bitmap's size. Every tap coordinate in
	 * the tests assumes this size.
	 */
	static final int WIDTH = 800, HEIGHT = 480;
	static final int MENU_BUTTON = 0xFF2E7D32, DIALOG_FRAME = 0xFFD4A017;

	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * One bitmap lasts the whole test. Each lockCanvas draws into it, so screen() sees the last
	 * frame the game thread drew.
	 */
	final BitmapHolder holder = new BitmapHolder(WIDTH, HEIGHT);
	final Bitmap surface = holder.bitmap;

	/** A surface holder over a bitmap of the given size. */
	static final class BitmapHolder implements SurfaceHolder {
		final Bitmap bitmap;

		BitmapHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		/**
		 * Callbacks are ignored; start() calls surfaceCreated itself.
		 */
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * Each lock returns a new canvas over the same bitmap. Nothing needs posting, because the
		 * bitmap is the screen.
		 */
		public Canvas lockCanvas() { return new Canvas(bitmap); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		public Surface getSurface() { return null; }
	}

	HttpServer server;
	String url;
	Intent payment;

	/** Starts a high-score stand-in that gives the packed version, for the program to use. */
	void serve(int version) throws IOException {
		// Port 0 lets the system pick a free port.
		server = HighScoreServer.start(0, version);
		url = Engine.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Asks the stand-in directly. */
	String ask(String query) throws IOException {
		try (InputStream in = new URL(url + query).openStream()) {
			// Answers are trimmed so a trailing newline does not matter.
			return new String(in.readAllBytes()).trim();
		}
	}

	/** Starts the program, gives the name it asks for, and waits for the menu. */
	void toMenu(String name) {
		start();
		giveName(name);
	}

	/** Gives the name the splash asks for, and waits for the menu. */
	void giveName(String name) {
		type(name);
		tap(690, 445);
		assertTrue(until(() -> Engine.state == 4));
		pause(300);
	}

	/** Starts the program and waits until the game thread draws. */
	void start() {
		// Every media source reads as 80 ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
		// Set before the activity is built, since the program may contact the server at once. It
		// also replaces a URL left by an earlier test.
		Engine.serverUrl = url;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The surface and window focus are handed over as the system would do on a device.
		Engine.gameView.surfaceCreated(holder);
		Engine.gameView.onWindowFocusChanged(true);
		// State 3 is the splash. If the wait times out, the pause below still runs.
		until(() -> Engine.state == 3);
		// The splash holds input off for its first moments.
		pause(300);
	}

	/** Runs the program for ms milliseconds, then until the UI thread has nothing due. */
	void pause(long ms) {
		// The loop runs on wall-clock time, because the game thread runs in real time.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			step();
		}
		// One last step, so even pause(0) runs the looper once.
		step();
	}

	/** Runs the program until the condition holds; false if it did not within ten seconds. */
	boolean until(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			if (condition.getAsBoolean()) return true;
			step();
		}
		// The condition is checked once more after the deadline, so a change in the last step is
		// not missed.
		return condition.getAsBoolean();
	}

	private void step() {
		try {
			// The sleep lets the game thread run. The main looper clock then moves 10 ms, so
			// delayed messages come due.
			Thread.sleep(10);
		} catch (InterruptedException ex) {
			throw new IllegalStateException(ex);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		ShadowActivity.IntentForResult started = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
		if (started != null) {
			// The payment activity runs, and its answer goes back to the activity that asked.
			payment = started.intent;
			Activity paying = Robolectric.buildActivity(PayPalActivity.class, payment).setup().get();
			// The payment activity is built and finished within this step, and its result code and
			// intent go straight back.
			shadowOf(activity).receiveResult(payment, shadowOf(paying).getResultCode(), shadowOf(paying).getResultIntent());
		}
		// The finishing activity is destroyed here, which makes finished() true.
		if (activity != null && activity.isFinishing()) {
			stop();
		}
	}

	/** Ends the program as the system would once the activity finishes. */
	void stop() {
		if (controller != null) {
			// The controller is cleared before the lifecycle calls, so a second stop(), such as
			// the one from end(), does nothing.
			ActivityController<MainActivity> ending = controller;
			controller = null;
			ending.pause().stop().destroy();
		}
	}

	@After
	public void end() {
		stop();
		if (server != null) {
			server.stop(0);
		}
	}

	boolean finished() {
		return controller == null;
	}

	void touch(int action, int x, int y, long downTime, long eventTime) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(int x, int y) {
		long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, time, time);
		// The up comes 50 ms after the down at the same point.
		touch(MotionEvent.ACTION_UP, x, y, time, time + 50);
		pause(100);
	}

	void drag(int x1, int y1, int x2, int y2) {
		long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, time, time);
		for (int i = 1; i <= 10; i++) {
			// There are ten moves 16 ms apart. For example, from x 100 to 200, move 3 is at x 130.
			// The up follows at 176 ms.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, time, time + i * 16);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, time, time + 176);
		pause(100);
	}

	void key(int code) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, code);
			// A key the activity does not handle goes straight to the game view.
			if (!activity.dispatchKeyEvent(event)) {
				if (action == KeyEvent.ACTION_DOWN) {
					Engine.gameView.onKeyDown(code, event);
				} else {
					Engine.gameView.onKeyUp(code, event);
				}
			}
			pause(50);
		}
	}

	/** Sets the text of the focused text field, or else of the one that shows. */
	void type(String text) {
		View focus = activity.getCurrentFocus();
		ArrayList<View> fields = new ArrayList<View>();
		// Waits up to ten seconds for a shown field, since the program may add it late.
		until(() -> {
			collect(Engine.rootLayout, EditText.class, fields);
			return !fields.isEmpty();
		});
		// A focused field is used first.
		EditText field = focus instanceof EditText ? (EditText) focus : (EditText) fields.get(0);
		field.setText(text);
		pause(50);
	}

	/** Clicks the nth button, spinner or list row of the dialog that shows last. */
	void button(int n) {
		Dialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// The dialog shown last that still shows is the one used.
			if (shown.isShowing()) dialog = shown;
		}
		ArrayList<View> views = new ArrayList<View>();
		ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
		if (list != null && list.getAdapter() != null) {
			// List rows are chosen by position; n counts from 1.
			list.performItemClick(null, n - 1, n - 1);
		} else {
			collect(dialog.getWindow().getDecorView(), Button.class, views);
			collect(dialog.getWindow().getDecorView(), Spinner.class, views);
			// Views are ordered top to bottom, then left to right. 10000 exceeds any x here, so y
			// decides: (5, 100) sorts as 1000005.
			views.sort((a, b) -> Integer.compare(top(a), top(b)));
			views.get(n - 1).performClick();
		}
		pause(100);
	}

	private static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1] * 10000 + at[0];
	}

	private static void collect(View view, Class<?> type, ArrayList<View> found) {
		if (type.isInstance(view) && view.isShown()) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The surface with the root layout's other views, and any dialogs, drawn over it. */
	Bitmap screen() {
		Bitmap shot;
		Object lock = Engine.lock;
		// The copy is taken under the engine's lock so no half-drawn frame is captured. Before the
		// lock exists, this object is used instead.
		synchronized (lock == null ? this : lock) {
			shot = surface.copy(Bitmap.Config.ARGB_8888, true);
		}
		Canvas canvas = new Canvas(shot);
		for (int i = 0; i < Engine.rootLayout.getChildCount(); i++) {
			View child = Engine.rootLayout.getChildAt(i);
			// The game view is skipped because its content is the bitmap itself.
			if (child != Engine.gameView && child.getVisibility() == View.VISIBLE) {
				canvas.save();
				canvas.translate(child.getLeft(), child.getTop());
				child.draw(canvas);
				canvas.restore();
			}
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View view = dialog.getWindow().getDecorView();
				// Dialogs are laid out at most 640 by 480 and centred. For example, a 600-wide
				// dialog starts at x 100.
				view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH * 4 / 5, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				canvas.save();
				canvas.translate((WIDTH - view.getWidth()) >> 1, (HEIGHT - view.getHeight()) >> 1);
				view.draw(canvas);
				canvas.restore();
			}
		}
		return shot;
	}

	void shot(String name) throws Exception {
		File file = new File("target/shots/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** True while an alert with the message shows. */
	static boolean alertShows(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getMessage gives a CharSequence, so it is turned into a String before comparing.
		return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	/** The colour at a point of what shows. */
	int pixel(int x, int y) {
		return screen().getPixel(x, y);
	}
}
