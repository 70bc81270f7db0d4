package org.torvaro.styx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.admob.android.ads.AdView;

import game.generator.GenItem;
import game.generator.LevelGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The game's engine, shared by the activity, the view and its helpers: display, texts, sprites,
 * records, sounds, the worker thread, the screens (splash, menu, play, high scores, donate), the
 * ad banner and the online high-score client.
 */
public final class Engine {

	// Host.
	public static volatile Activity activity;
	public static volatile GameView gameView;
	public static volatile Handler handler;
	public static volatile FrameLayout rootLayout;
	public static volatile Object lock;
	public static volatile Thread mainThread, workerThread;
	public static volatile boolean running, windowFocused, workerRunning;
	public static volatile int state;
	public static volatile int versionMajor, versionMinor;

	// Display: the back buffer that every screen draws into, posted to the surface each frame.
	public static volatile Canvas canvas;
	public static volatile int screenWidth, screenHeight;
	static volatile Bitmap screen;
	static volatile SurfaceHolder surfaceHolder;
	/**
	 * About 33 frames a second.
	 */
	static final int FRAME_MILLIS = 30;

	// Texts, fonts, sprites and settings from the assets.
	static HashMap<String, byte[][]> texts;
	static HashMap<String, String> spriteInfo;
	static Paint[] fontPaints;
	static int[] fontHeights, fontAscents;

	// Input state of the scrolling list.
	public static volatile VelocityTracker velocityTracker;
	public static volatile int lastTouchY, flingVelocity;
	public static volatile Bitmap[] arrowBitmaps;
	public static volatile MenuButton backButton;

	// The two-button dialog.
	public static SpriteSheet dialogFrameSprite, dialogButtonSprite;
	public static byte[][] dialogButtonLabels;
	public static int dialogTileWidth, dialogTileCount, dialogLineHeight, dialogTextWidth;

	// Records.
	static volatile SQLiteDatabase database;

	// Sounds.
	public static final Object soundLock = new Object();
	public static volatile ArrayList<MediaPlayer> activePlayers;
	static volatile boolean soundEnabled;

	// Worker: tasks the game thread hands on, run one after another.
	static final ArrayList<Runnable> tasks = new ArrayList<Runnable>();
	static int pendingTasks;

	// Screens.
	static MenuButton[] menuButtons;
	static MenuButton okButton;
	static long splashStart;
	static final int SPLASH_MILLIS = 3000;
	static final int MENU_COLOR = 0xFF102040;

	// Play: the blocks of the level, the block being dragged, level, points and moves.
	static ArrayList<GenItem> blocks;
	/**
	 * Inclusive cell bounds of the whole grid. moveBlock uses it to keep blocks on the board.
	 */
	static final GenItem board = new GenItem(0, 0, LevelGenerator.GRID_WIDTH - 1, LevelGenerator.GRID_HEIGHT - 1);
	static GenItem dragged;
	static int dragX, dragY, dragLeft, dragTop;
	static int cell, boardX, boardY;
	static int level, levelId, points, moves;
	static SpriteSheet boardSprite, blockSprite;
	static final int LEVEL_POINTS = 100, MOVE_POINTS = 5;
	/** The packed score of the game that was left last, for the name entry; 0 for none. */
	static volatile int pendingScore;

	// Online high scores.
	public static final Object dialogLock = new Object();
	public static volatile boolean dialogActive;
	public static volatile byte[] topName, topNameUpper, topScore;
	public static volatile byte[][] nameRows, scoreRows;
	public static volatile int baseHeight;
	public static volatile int registrationResult;
	public static volatile LinearLayout nameLayout, highScoreLayout;
	public static volatile EditText nameField, highScoreNameField;
	static volatile String serverUrl;
	static volatile boolean serverFailed, askPending, askAnswer, nameEntry;
	static final int TABLE_ROWS = 200, ENTRY_ROWS = 5;

	// Donate.
	public static final BigDecimal[] donateAmounts = { new BigDecimal(1), new BigDecimal(2), new BigDecimal(5), new BigDecimal(10) };
	public static volatile boolean paymentInProgress;
	public static volatile ProgressDialog progressDialog;
	public static volatile Dialog waitDialog;

	// Ad banner.
	public static final Object adLock = new Object();
	public static volatile AdView adView;
	public static volatile RelativeLayout adLayout;
	public static volatile boolean adClosed;
	public static volatile int adGravity;
	public static volatile float density;
	static volatile AdHandler adHandler;
	static volatile int adState;
	static final int AD_HEIGHT = 48;

	private Engine() {
	}

	/*
	 * HOST
	 */

	/** Runs on the UI thread at the end of the activity's onCreate. */
	public static void postCreate() {
		// Touches may arrive as soon as the view is in the window, before the game thread runs.
		Touch.init();
		// Kept for sizing the banner in pixels.
		density = activity.getResources().getDisplayMetrics().density;
		adGravity = Gravity.CENTER_HORIZONTAL;
	}

	/**
	 * The first holder that gives a canvas and a non-zero frame sizes the back buffer in landscape
	 * and starts the game thread; a later one only becomes the surface that frames are posted to.
	 */
	public static void setSurface(SurfaceHolder holder) {
		synchronized (lock) {
			if (holder == null || holder == surfaceHolder) return;
			Canvas c = holder.lockCanvas();
			if (c == null) return;
			Rect rect = holder.getSurfaceFrame();
			int w = rect.width(), h = rect.height();
			if (w != 0 && h != 0) {
				surfaceHolder = holder;
				// The back buffer is made only once. A later surface of another size keeps the
				// first buffer and its sizes.
				if (screen == null) {
					// always use landscape orientation
					screenWidth = Math.max(w, h);
					screenHeight = Math.min(w, h);
					screen = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
					canvas = new Canvas(screen);
				}
			}
			// Every canvas that lockCanvas gave is posted, even when the frame is zero-sized and
			// the holder is not taken.
			holder.unlockCanvasAndPost(c);
			// The game thread starts only once, and only after a holder has been taken.
			if (surfaceHolder == holder && mainThread == null) {
				mainThread = new Thread(gameView);
				mainThread.start();
			}
		}
	}

	/**
	 * Posts the back buffer and sleeps out the rest of the frame that began at start. While the
	 * window has no focus it waits on lock; once running is cleared it throws to end the loop.
	 */
	public static void waitFrame(long start) throws Exception {
		synchronized (lock) {
			// The condition is checked again after each wake, so a wake for any other reason just
			// waits again.
			while (running && !windowFocused) {
				lock.wait();
			}
			if (!running) {
				throw new InterruptedException("Engine stopped");
			}
			Canvas c = surfaceHolder.lockCanvas();
			if (c != null) {
				c.drawBitmap(screen, 0, 0, null);
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
		// With a frame that began at 1000 and a post done by 1012, this sleeps 18 ms. A frame
		// already longer than 30 ms only yields.
		long delay = start + FRAME_MILLIS - System.currentTimeMillis();
		if (delay > 0) {
			Thread.sleep(delay);
		} else {
			Thread.yield();
		}
	}

	/*
	 * INIT CHAIN, run by GameView on the game thread
	 */

	public static void initialize() throws Exception {
		String[] version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName.split("\\.");
		versionMajor = Integer.parseInt(version[0]);
		// "2.5" gives 2 and 5, and "3" gives 3 and 0.
		versionMinor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
	}

	public static void initDisplay() throws Exception {
		// Nothing from an earlier run shows before the splash.
		canvas.drawColor(0xFF000000);
		waitFrame(System.currentTimeMillis());
	}

	public static void initStorage() {
		database = new RecordDatabaseHelper(activity).getWritableDatabase();
	}

	public static void initResources() throws IOException {
		texts = new HashMap<String, byte[][]>();
		HashMap<String, String> table = readTable("texts.txt");
		for (String name : table.keySet()) {
			// The limit of -1 keeps trailing empty parts, so "a||" gives three lines: "a", "" and
			// "".
			String[] lines = table.get(name).split("\\|", -1);
			byte[][] bytes = new byte[lines.length][];
			for (int i = lines.length; --i >= 0;) {
				bytes[i] = lines[i].getBytes();
			}
			texts.put(name, bytes);
		}
		spriteInfo = readTable("sprites.txt");
		boardSprite = loadSprite("game.board");
		blockSprite = loadSprite("game.blocks");
	}

	public static void initInput() {
		Keyboard.reset();
		Touch.reset();
	}

	/** Sets whether sounds play, and takes the high-score server's address from settings.txt. */
	public static void initOptions(boolean sound) throws IOException {
		soundEnabled = sound;
		if (serverUrl == null) {
			// An address set before the start stands.
			serverUrl = readTable("settings.txt").get("highscores");
		}
	}

	public static void initSounds() {
		activePlayers = new ArrayList<MediaPlayer>();
	}

	/** Builds the text styles: 0 for body text, 1 for titles, in the given typeface style. */
	public static void initFonts(int typefaceStyle) {
		Typeface face = Typeface.create(Typeface.DEFAULT, typefaceStyle);
		// A 480-pixel-high screen gives 24-pixel body text and 48-pixel titles.
		int[] sizes = { screenHeight / 20, screenHeight / 10 };
		fontPaints = new Paint[sizes.length];
		fontHeights = new int[sizes.length];
		fontAscents = new int[sizes.length];
		for (int i = sizes.length; --i >= 0;) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(face);
			paint.setTextSize(sizes[i]);
			paint.setColor(0xFFFFFFFF);
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			fontPaints[i] = paint;
			// The ascent is negative above the baseline. Adding its negation in drawText turns a
			// top y into a baseline.
			fontAscents[i] = -metrics.ascent;
			fontHeights[i] = metrics.descent - metrics.ascent;
		}
	}

	public static void startWorker() {
		workerRunning = true;
		workerThread = new Thread(new TaskRunner());
		workerThread.start();
	}

	public static void initMenus() throws IOException {
		SpriteSheet sheet = loadSprite("button.main.menu");
		byte[][] labels = getText("menu.items");
		int w = sheet.frames[0].getWidth(), h = sheet.frames[0].getHeight();
		int step = h + (h >> 1);
		int titleHeight = fontHeight(1) << 1;
		// This centres the buttons between two title heights at the top and the banner's height at
		// the bottom. The steps are one and a half button heights apart.
		int top = titleHeight + (screenHeight - titleHeight - (int) (AD_HEIGHT * density) - labels.length * step) / 2;
		menuButtons = new MenuButton[labels.length];
		for (int i = 0; i < labels.length; i++) {
			menuButtons[i] = new MenuButton(sheet, ((screenWidth - w) >> 1) + sheet.offsetsX[0], top + i * step + sheet.offsetsY[0], labels[i], 0);
		}
		okButton = new MenuButton(sheet, screenWidth, screenHeight, getText("ok")[0], 0);
	}

	public static void initState() {
		splashStart = 0;
		pendingScore = 0;
		blocks = null;
		// The board takes seven eighths of the screen's height, centred.
		cell = (screenHeight * 7 / 8) / LevelGenerator.GRID_HEIGHT;
		boardX = (screenWidth - cell * LevelGenerator.GRID_WIDTH) >> 1;
		boardY = (screenHeight - cell * LevelGenerator.GRID_HEIGHT) >> 1;
	}

	/*
	 * WORKER
	 */

	/** Hands a task to the worker thread. */
	static void runInBackground(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
			// pendingTasks counts both queued and running tasks, so workerBusy stays true until
			// the last task has returned, not just until it has been taken.
			pendingTasks++;
			tasks.notifyAll();
		}
	}

	/** True while a task handed to the worker has not finished. */
	static boolean workerBusy() {
		synchronized (tasks) {
			return pendingTasks > 0;
		}
	}

	/** The worker thread's loop: runs the tasks handed to it until workerRunning is cleared. */
	public static void runBackgroundTask() {
		try {
			// This is only checked between tasks. A worker waiting on an empty queue only leaves
			// through the interrupt.
			while (workerRunning) {
				Runnable task;
				synchronized (tasks) {
					while (tasks.isEmpty()) {
						tasks.wait();
					}
					task = tasks.remove(0);
				}
				try {
					task.run();
				} finally {
					// The count drops in finally, so a task that throws still lets workerBusy turn
					// false. The exception then ends the worker's loop.
					synchronized (tasks) {
						pendingTasks--;
					}
				}
			}
		} catch (InterruptedException ex) {
			// onDestroy interrupts the worker to end it.
		}
	}

	/*
	 * SPLASH AND MENU
	 */

	/**
	 * One frame of the splash. It registers the stored player name on the worker, or first asks for
	 * a name, and leaves for the menu after a tap, a key or a short time once that is done.
	 */
	public static void runSplash() throws Exception {
		if (splashStart == 0) {
			splashStart = System.currentTimeMillis();
			Keyboard.reset(200);
			Touch.reset(200);
			if (loadRecord("playerName") == null) {
				nameEntry = true;
				handler.post(new NameFieldHeightRunnable(screenHeight / 2));
			} else {
				runInBackground(new PlayerNameLoader());
			}
		}
		drawSplash();
		if (askPending) {
			boolean answer = new MenuScreen("register.failed").runMenu();
			// The answer is set before askPending is cleared, both under lock, so the worker in
			// askToContinue reads the new answer when its wait ends.
			synchronized (lock) {
				askAnswer = answer;
				askPending = false;
				lock.notifyAll();
			}
		}
		int keys = Keyboard.get();
		if (nameEntry) {
			String name = nameGiven(nameField, keys);
			if (name != null) {
				saveRecord("playerName", name.getBytes());
				handler.post(new RemoveDialogViewRunnable());
				nameEntry = false;
				runInBackground(new PlayerNameLoader());
			}
			// While a name is being entered, the splash cannot be left.
			return;
		}
		boolean go = keys != 0;
		while (Touch.hasEvent()) {
			if (Touch.get().action == Touch.ACTION_DOWN) go = true;
		}
		// Even after a tap, the splash stays until the worker has finished registering.
		if (!workerBusy() && (go || System.currentTimeMillis() - splashStart > SPLASH_MILLIS)) {
			state = 4;
		}
	}

	public static void drawSplash() {
		canvas.drawColor(0xFF000000);
		// Outside name entry, the first splash line is the title drawn above it, so the list
		// starts at the second line.
		byte[][] lines = getText(nameEntry ? "name.prompt" : "splash");
		int y = screenHeight / 5;
		drawTextCentered(getText("splash")[0], screenWidth >> 1, y, 1, null);
		y += fontHeight(1) + fontHeight(0);
		for (int i = nameEntry ? 0 : 1; i < lines.length; i++, y += fontHeight(0)) {
			drawTextCentered(lines[i], screenWidth >> 1, y, 0, null);
		}
		if (nameEntry) {
			okButton.draw(null);
		}
	}

	/**
	 * Reads the OK button and the centre key for a name field. Returns the name once one is given;
	 * an empty one is refused with a message, and the field stays.
	 */
	static String nameGiven(EditText field, int keys) {
		boolean given = (keys & Keyboard.KEY_FIRE_PRESSED) != 0;
		while (Touch.hasEvent()) {
			if (okButton.handleEvent(Touch.get())) given = true;
		}
		// The press is cleared every frame, so it never stays lit.
		okButton.pressed = false;
		// While the empty-name alert is up, presses are taken but ignored.
		if (!given || dialogActive || field == null) return null;
		playSound("sound.click");
		String name = field.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces is refused as empty.
		if (name.length() > 0) return name;
		dialogActive = true;
		handler.post(new AlertMessageRunnable(new String(getText("name.empty")[0])));
		return null;
	}

	/**
	 * Called on the worker when registration failed: the game thread asks with the dialog over the
	 * splash. True for the first button, go on.
	 */
	public static boolean askToContinue() throws InterruptedException {
		synchronized (lock) {
			askPending = true;
			while (askPending) {
				lock.wait();
			}
			return askAnswer;
		}
	}

	public static void enterMenu() {
		for (MenuButton button : menuButtons) {
			button.pressed = false;
		}
		Keyboard.reset(200);
		Touch.reset(200);
	}

	static void drawMenu() {
		canvas.drawColor(MENU_COLOR);
		drawTextCentered(getText("splash")[0], screenWidth >> 1, fontHeight(1) >> 1, 1, null);
		for (MenuButton button : menuButtons) {
			button.draw(null);
		}
	}

	/**
	 * Runs the main menu until Play is chosen (the state stays at 4) or quitting is confirmed (a
	 * negative state). High scores and Donate run from here and come back to it.
	 */
	public static void runMenu() throws Exception {
		for (;;) {
			if (pendingScore != 0) {
				// The score is taken and cleared before the table runs, so it is offered only
				// once.
				int score = pendingScore;
				pendingScore = 0;
				runHighScores(score);
				enterMenu();
			}
			long time = System.currentTimeMillis();
			drawMenu();
			int chosen = -1;
			while (Touch.hasEvent()) {
				Touch event = Touch.get();
				// When several buttons take the same event, the lowest index wins, because the
				// loop runs downward.
				for (int i = menuButtons.length; --i >= 0;) {
					if (menuButtons[i].handleEvent(event)) chosen = i;
				}
			}
			if (chosen >= 0) {
				playSound("sound.click");
				drawMenu();
				waitFrame(time);
				if (chosen == 0) return;
				if (chosen == 1) runHighScores(0);
				if (chosen == 2) runDonate();
				enterMenu();
				continue;
			}
			if ((Keyboard.get() & (Keyboard.KEY_BACK_PRESSED | Keyboard.KEY_MENU_PRESSED)) != 0
					&& new MenuScreen("menu.quit").runMenu()) {
				state = -1;
				return;
			}
			waitFrame(time);
		}
	}

	/*
	 * PLAY: slide the blocks along their axes until the key block, item 0, reaches the right edge.
	 */

	/** One tick of play; a new game starts when there are no blocks. */
	public static void runGame() throws Exception {
		if (blocks == null) {
			// The banner is hidden for the whole game.
			setAdState(-1);
			level = levelId = points = 0;
			nextLevel();
			Keyboard.reset(200);
			Touch.reset(200);
		}
		while (Touch.hasEvent()) {
			dragTouch(Touch.get());
		}
		drawGame();
		if ((Keyboard.get() & (Keyboard.KEY_BACK_PRESSED | Keyboard.KEY_MENU_PRESSED)) != 0
				&& new MenuScreen("game.leave").runMenu()) {
			// The score of the game left goes on to the name entry.
			pendingScore = points > 0 ? (level << 16) | points : 0;
			blocks = null;
			state = 4;
		}
	}

	/** Loads the next layout that is not solved already: mix leaves the key block at the edge when it is blocked in. */
	static void nextLevel() {
		level++;
		moves = 0;
		dragged = null;
		do {
			blocks = LevelGenerator.get(levelId++);
		} while (blocks.get(0).right == LevelGenerator.GRID_WIDTH - 1);
	}

	static void dragTouch(Touch event) {
		if (event.action == Touch.ACTION_DOWN) {
			// floorDiv makes a touch left of or above the board give a negative cell. Plain
			// division would round -0.4 to 0 and pick column or row 0.
			int x = Math.floorDiv(event.x - boardX, cell), y = Math.floorDiv(event.y - boardY, cell);
			dragged = null;
			for (GenItem block : blocks) {
				if (x >= block.left && x <= block.right && y >= block.top && y <= block.bottom) {
					dragged = block;
					dragX = event.x;
					dragY = event.y;
					dragLeft = block.left;
					dragTop = block.top;
				}
			}
		} else if (dragged != null && event.action != Touch.ACTION_NONE) {
			// Only the finger's motion along the block's own axis counts.
			int target = dragged.isVertical ? dragTop + Math.round((event.y - dragY) / (float) cell)
					: dragLeft + Math.round((event.x - dragX) / (float) cell);
			// The block moves by the difference from where it is now, so repeated move events do
			// not add up.
			moveBlock(dragged, target - (dragged.isVertical ? dragged.top : dragged.left));
			if (event.action == Touch.ACTION_UP) {
				// A drag that ends where it began counts no move.
				if (dragged.left != dragLeft || dragged.top != dragTop) {
					moves++;
					if (blocks.get(0).right == LevelGenerator.GRID_WIDTH - 1) {
						// A solved level scores 100 less 5 for each move, and never less than 1.
						// Four moves give 80, and 20 or more give 1. The total stops at 0xFFFF so
						// it cannot spill into the level half of the packed score.
						points = Math.min(0xFFFF, points + Math.max(1, LEVEL_POINTS - MOVE_POINTS * moves));
						nextLevel();
					}
				}
				dragged = null;
			}
		}
	}

	/**
	 * Slides a block by up to cells along its axis, one cell at a time, as far as the board's edges
	 * and the other blocks let it.
	 */
	static void moveBlock(GenItem block, int cells) {
		int step = cells > 0 ? 1 : -1;
		int dx = block.isVertical ? 0 : step, dy = block.isVertical ? step : 0;
		for (; cells != 0; cells -= step) {
			// The block steps one cell at a time, so it cannot jump over another block. It is
			// tested in its new place and stepped back on the first overlap or when it leaves the
			// board.
			block.set(block.left + dx, block.top + dy, block.right + dx, block.bottom + dy);
			boolean free = board.contains(block);
			for (int i = blocks.size(); free && --i >= 0;) {
				// The block is skipped in the overlap test against itself.
				free = blocks.get(i) == block || !blocks.get(i).intersect(block);
			}
			if (!free) {
				block.set(block.left - dx, block.top - dy, block.right - dx, block.bottom - dy);
				return;
			}
		}
	}

	public static void drawGame() {
		canvas.drawColor(0xFF000000);
		int w = LevelGenerator.GRID_WIDTH * cell, h = LevelGenerator.GRID_HEIGHT * cell;
		Rect rect = new Rect(boardX, boardY, boardX + w, boardY + h);
		canvas.drawBitmap(boardSprite.frames[0], null, rect, null);
		// The exit, beside the key block's row.
		rect.set(boardX + w, boardY + 2 * cell + (cell >> 2), boardX + w + (cell >> 2), boardY + 3 * cell - (cell >> 2));
		canvas.drawBitmap(blockSprite.frames[1], null, rect, null);
		for (int i = blocks.size(); --i >= 0;) {
			GenItem block = blocks.get(i);
			// A 2-pixel inset leaves a gap between neighbouring blocks.
			rect.set(boardX + block.left * cell + 2, boardY + block.top * cell + 2,
					boardX + (block.right + 1) * cell - 2, boardY + (block.bottom + 1) * cell - 2);
			canvas.drawBitmap(blockSprite.frames[i == 0 ? 1 : 0], null, rect, null);
		}
		// Each hud line is paired with a value, so game.hud may have at most three lines.
		byte[][] labels = getText("game.hud");
		int[] values = { level, points, moves };
		int y = boardY;
		for (int i = 0; i < labels.length; i++, y += fontHeight(0) << 1) {
			drawTextLeft(labels[i], fontHeight(0) >> 1, y, 0, null);
			drawTextLeft(String.valueOf(values[i]).getBytes(), fontHeight(0) >> 1, y + fontHeight(0), 0, null);
		}
	}

	/*
	 * HIGH SCORES
	 */

	/**
	 * The online table. With a score from a game, the top rows come first with a name field under
	 * them; the name given is stored and the score submitted before the table shows.
	 */
	static void runHighScores(int score) throws Exception {
		loadScores();
		if (score != 0 && !serverFailed) {
			String name = enterName(score);
			// Leaving the name entry with back submits nothing and shows no table.
			if (name == null) return;
			// The submit is queued ahead of the loader that the next loadScores queues. The worker
			// runs tasks in order, so the reload only starts once the submit is done.
			runInBackground(new Runnable() {
				public void run() {
					submitScore(name, score);
				}
			});
			loadScores();
		}
		if (serverFailed) {
			// dialogLock is held while posting, so a runnable that notifies under the same lock
			// cannot do it before this wait has begun.
			synchronized (dialogLock) {
				handler.post(new ConnectionErrorRunnable());
				dialogLock.wait();
			}
			return;
		}
		int top = fontHeight(1) + 3 * fontHeight(0);
		ScrollMenu list = new ScrollMenu(tableRows(TABLE_ROWS), screenWidth >> 1, top, screenWidth * 3 / 4,
				screenHeight - top - getBottomHeight(), 0, 0, true);
		list.reset();
		Keyboard.reset(200);
		Touch.reset(200);
		do {
			long time = System.currentTimeMillis();
			drawScoresHeader(null);
			list.draw(null);
			waitFrame(time);
		} while (list.processInput());
	}

	/** Fetches the table on the worker, showing that it loads. */
	static void loadScores() throws Exception {
		// The rows are cleared first, so a failed load leaves an empty table rather than the last
		// one.
		nameRows = new byte[TABLE_ROWS][];
		scoreRows = new byte[TABLE_ROWS][];
		topName = topNameUpper = topScore = null;
		serverFailed = false;
		runInBackground(new HighScoresLoader());
		while (workerBusy()) {
			long time = System.currentTimeMillis();
			canvas.drawColor(MENU_COLOR);
			drawTextCentered(getText("scores.loading")[0], screenWidth >> 1, screenHeight >> 1, 0, null);
			waitFrame(time);
		}
	}

	/** Up to count rows of the table as "RANK. NAME  SCORE". */
	static byte[][] tableRows(int count) {
		ArrayList<byte[]> rows = new ArrayList<byte[]>();
		// The rows end at the first null row. Ranks start at 1.
		for (int i = 0; i < count && nameRows[i] != null; i++) {
			rows.add(((i + 1) + ". " + new String(nameRows[i]) + "  " + new String(scoreRows[i])).getBytes());
		}
		return rows.isEmpty() ? getText("scores.empty") : rows.toArray(new byte[rows.size()][]);
	}

	static void drawScoresHeader(byte[] line) {
		canvas.drawColor(MENU_COLOR);
		drawTextCentered(getText("scores.title")[0], screenWidth >> 1, 0, 1, null);
		if (line == null && topNameUpper != null) {
			line = (new String(getText("scores.top")[0]) + " " + new String(topNameUpper) + "  " + new String(topScore)).getBytes();
		}
		if (line != null) {
			drawTextCentered(line, screenWidth >> 1, fontHeight(1) + (fontHeight(0) >> 1), 0, null);
		}
	}

	/** The name entry for a finished game's score; null when left with the back key. */
	static String enterName(int score) throws Exception {
		byte[][] rows = tableRows(ENTRY_ROWS);
		int rowHeight = fontHeight(0) + (fontHeight(0) >> 2);
		baseHeight = fontHeight(1) + 2 * fontHeight(0);
		// 196858 shows as "250 (3 LVL)".
		byte[] line = (new String(getText("scores.yours")[0]) + " " + (score & 0xFFFF) + " (" + (score >> 16) + " LVL)").getBytes();
		handler.post(new HighScoreNameFieldRunnable(rows, rowHeight, screenWidth * 3 / 5));
		Keyboard.reset(200);
		Touch.reset(200);
		for (;;) {
			long time = System.currentTimeMillis();
			drawScoresHeader(line);
			for (int i = 0; i < rows.length; i++) {
				drawTextCentered(rows[i], screenWidth >> 1, baseHeight + i * rowHeight, 0, null);
			}
			okButton.draw(null);
			int keys = Keyboard.get();
			String name = nameGiven(highScoreNameField, keys);
			if (name != null || (keys & Keyboard.KEY_BACK_PRESSED) != 0) {
				if (name != null) saveRecord("playerName", name.getBytes());
				handler.post(new RemoveNameFieldRunnable());
				return name;
			}
			waitFrame(time);
		}
	}

	/*
	 * ONLINE HIGH-SCORE CLIENT: plain GET requests to the server named in settings.txt, each
	 * answered with lines of text.
	 */

	static ArrayList<String> request(String query) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + query).openConnection();
			// A connect or read timeout is an IOException, so it also ends in serverFailed and
			// null.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				ArrayList<String> lines = new ArrayList<String>();
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
				in.close();
				return lines;
			} finally {
				// The connection is released whether or not reading succeeded.
				connection.disconnect();
			}
		} catch (IOException ex) {
			serverFailed = true;
			return null;
		}
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Major, minor and packed version of the server, or null. */
	public static ArrayList<String> loadVersionInfo() {
		return request("version");
	}

	/** The player's number on the server; negative on failure. */
	public static int registerPlayer(String name, int version) {
		ArrayList<String> answer = request("register?name=" + encode(name) + "&version=" + version);
		// Any answer other than a single line gives -1.
		return answer == null || answer.size() != 1 ? -1 : Integer.parseInt(answer.get(0));
	}

	/** Name, name and packed score of the table's first entry, or null. */
	public static ArrayList<String> readTopScoreHeader() {
		ArrayList<String> answer = request("top");
		if (answer == null || answer.size() != 2) return null;
		// The first line is repeated so the list holds name, name and score. ["ann", "1234"]
		// becomes ["ann", "ann", "1234"].
		answer.add(1, answer.get(0));
		return answer;
	}

	/** Name/score pairs of ranks from to to, at most to - from + 1 of them. */
	public static ArrayList<String> readHighScores(int from, int to) {
		ArrayList<String> answer = request("scores?from=" + from + "&to=" + to);
		// A failed read gives an empty list, and serverFailed is still set by request.
		return answer == null ? new ArrayList<String>() : answer;
	}

	/** Submits a finished game's packed score. */
	static void submitScore(String name, int score) {
		request("submit?name=" + encode(name) + "&score=" + score);
	}

	/*
	 * DONATE
	 */

	/**
	 * Shows the spinner while the donate view is built, then the view in waitDialog, and waits until
	 * that dialog is gone.
	 */
	static void runDonate() throws Exception {
		synchronized (lock) {
			// progressDialog is cleared first, so a dialog from an earlier run cannot end this
			// wait.
			progressDialog = null;
			handler.post(new ProgressDialogRunnable(activity));
			while (progressDialog == null) {
				lock.wait();
			}
		}
		View view = donateView();
		synchronized (lock) {
			waitDialog = null;
			handler.post(new DismissProgressRunnable(view, activity));
			// The wait goes on until the dialog exists and is no longer showing, whether it was
			// dismissed or cancelled.
			while (waitDialog == null || waitDialog.isShowing()) {
				lock.wait();
			}
		}
	}

	static View donateView() {
		byte[][] labels = getText("donate.view");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] amounts = new String[donateAmounts.length];
		for (int i = amounts.length; --i >= 0;) {
			amounts[i] = "$" + donateAmounts[i];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, amounts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = new Spinner(activity, Spinner.MODE_DIALOG);
		spinner.setAdapter(adapter);
		layout.addView(spinner);
		Button donate = new Button(activity);
		donate.setText(new String(labels[0]));
		donate.setOnClickListener(new DonateClickListener(activity, spinner));
		layout.addView(donate);
		Button back = new Button(activity);
		back.setText(new String(labels[1]));
		back.setOnClickListener(new DismissAndNotifyClickListener());
		layout.addView(back);
		return layout;
	}

	/** Runs on the UI thread: shows the view in waitDialog; cancelling it ends the wait too. */
	public static void showMainView(View view, Activity activity) {
		waitDialog = new Dialog(activity);
		waitDialog.setContentView(view);
		waitDialog.setOnCancelListener(new DismissAndNotifyCancelListener());
		waitDialog.show();
	}

	/** The payment activity's answer: the payment is over, and its result is told. */
	public static void handleActivityResult(Activity activity, int resultCode, Intent data) {
		paymentInProgress = false;
		String message = new String(getText(resultCode == Activity.RESULT_OK ? "donate.thanks" : "donate.unpaid")[0]);
		handler.post(new MessageDialogRunnable(message));
	}

	/*
	 * TEXTS
	 */

	/** Reads an asset of name=value lines; '#' starts a comment line. */
	static HashMap<String, String> readTable(String asset) throws IOException {
		HashMap<String, String> table = new HashMap<String, String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(asset), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				int eq = line.indexOf('=');
				// Lines with no '=' or with '=' first are skipped. The value is everything after
				// the first '=', so it may hold more '='. A later line with the same name replaces
				// an earlier one.
				if (eq > 0 && !line.startsWith("#")) {
					table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			in.close();
		}
		return table;
	}

	/** The lines of a named text. */
	public static byte[][] getText(String name) {
		return texts.get(name);
	}

	/** Wraps each line at spaces so that no line is wider than width in the given style. */
	public static byte[][] wrapText(byte[][] lines, int width, int style) {
		Paint paint = fontPaints[style];
		ArrayList<byte[]> wrapped = new ArrayList<byte[]>();
		for (byte[] bytes : lines) {
			String line = "";
			for (String word : new String(bytes).split(" ")) {
				String longer = line.length() == 0 ? word : line + " " + word;
				// A line always takes at least one word, so a single word wider than width stands
				// on its own line unbroken.
				if (line.length() > 0 && paint.measureText(longer) > width) {
					wrapped.add(line.getBytes());
					line = word;
				} else {
					line = longer;
				}
			}
			// An empty input line stays as one empty line.
			wrapped.add(line.getBytes());
		}
		return wrapped.toArray(new byte[wrapped.size()][]);
	}

	public static int fontHeight(int style) {
		return fontHeights[style];
	}

	/** Draws text whose top is at y, centred on x; the paint gives the alpha. */
	public static void drawTextCentered(byte[] text, int x, int y, int style, Paint paint) {
		drawText(text, x, y, style, paint, Paint.Align.CENTER);
	}

	public static void drawTextLeft(byte[] text, int x, int y, int style, Paint paint) {
		drawText(text, x, y, style, paint, Paint.Align.LEFT);
	}

	public static void drawTextRight(byte[] text, int x, int y, int style, Paint paint) {
		drawText(text, x, y, style, paint, Paint.Align.RIGHT);
	}

	private static void drawText(byte[] text, int x, int y, int style, Paint paint, Paint.Align align) {
		Paint font = fontPaints[style];
		// The font paints are shared, so the alignment and alpha are set again on every call.
		font.setTextAlign(align);
		font.setAlpha(paint == null ? 255 : paint.getAlpha());
		canvas.drawText(new String(text), x, y + fontAscents[style], font);
	}

	/*
	 * SPRITES
	 */

	/**
	 * Loads sprites/NAME.png, a strip of equal frames; sprites.txt gives the frame count and the
	 * offset that drawing subtracts from each frame's position.
	 */
	public static SpriteSheet loadSprite(String name) throws IOException {
		String[] info = spriteInfo.get(name).split(" +");
		Bitmap strip = BitmapFactory.decodeStream(activity.getAssets().open("sprites/" + name + ".png"));
		int count = Integer.parseInt(info[0]);
		// Frames share one width, and pixels left over on the right are dropped. A 100-pixel strip
		// of 3 frames gives 33-pixel frames.
		int width = strip.getWidth() / count;
		SpriteSheet sheet = new SpriteSheet();
		sheet.frames = new Bitmap[count];
		sheet.offsetsX = new short[count];
		sheet.offsetsY = new short[count];
		for (int i = 0; i < count; i++) {
			sheet.frames[i] = Bitmap.createBitmap(strip, i * width, 0, width, strip.getHeight());
			// Every frame of a sheet gets the same offset from sprites.txt.
			sheet.offsetsX[i] = Short.parseShort(info[1]);
			sheet.offsetsY[i] = Short.parseShort(info[2]);
		}
		return sheet;
	}

	/** Loads the dialog's frame, buttons and labels once, and fits the frame to the screen. */
	public static void loadDialogResources() throws IOException {
		// A second call does nothing, so the fit to the screen is worked out once.
		if (dialogFrameSprite != null) return;
		dialogFrameSprite = loadSprite("dialog.frame");
		dialogButtonSprite = loadSprite("dialog.button");
		dialogButtonLabels = getText("dialog.buttons");
		dialogTileWidth = dialogFrameSprite.frames[1].getWidth();
		// The middle tiles fill what is left of the width after two tile widths and the end frames
		// 0 and 2. An 800-pixel screen with 16-pixel tiles and 24-pixel ends gives (800 - 32 - 48)
		// / 16 = 45 tiles.
		dialogTileCount = (screenWidth - (dialogTileWidth << 1) - dialogFrameSprite.frames[0].getWidth()
				- dialogFrameSprite.frames[2].getWidth()) / dialogTileWidth;
		dialogLineHeight = fontHeight(0) + (fontHeight(0) >> 2);
		dialogTextWidth = dialogTileCount * dialogTileWidth;
	}

	/** Height at the bottom of the screen taken by the ad banner while it shows. */
	public static int getBottomHeight() {
		// Rounded to the nearest pixel: 48 at density 1.33 gives 64.
		return adState > 0 && !adClosed ? (int) (AD_HEIGHT * density + 0.5f) : 0;
	}

	/*
	 * RECORDS: one row a name, holding the name's bytes, a zero byte, then the value.
	 */

	private static Cursor findRecord(byte[] key) {
		Cursor cursor = database.rawQuery("select _id, dat from record", null);
		while (cursor.moveToNext()) {
			byte[] data = cursor.getBlob(1);
			// The zero byte ends the name, so the key "ab" does not match a record named "abc".
			// The first matching row wins.
			if (data.length >= key.length && Arrays.equals(Arrays.copyOf(data, key.length), key)) {
				// The cursor is left open on the matching row, and the caller closes it.
				return cursor;
			}
		}
		cursor.close();
		return null;
	}

	public static byte[] loadRecord(String name) {
		byte[] key = (name + '\0').getBytes();
		Cursor cursor = findRecord(key);
		if (cursor == null) return null;
		try {
			byte[] data = cursor.getBlob(1);
			return Arrays.copyOfRange(data, key.length, data.length);
		} finally {
			cursor.close();
		}
	}

	public static void saveRecord(String name, byte[] value) {
		byte[] key = (name + '\0').getBytes();
		byte[] data = Arrays.copyOf(key, key.length + value.length);
		System.arraycopy(value, 0, data, key.length, value.length);
		Cursor cursor = findRecord(key);
		// The record is updated in place when it exists, so each name keeps a single row.
		if (cursor == null) {
			database.execSQL("insert into record (dat) values (?)", new Object[] { data });
		} else {
			long id = cursor.getLong(0);
			cursor.close();
			database.execSQL("update record set dat = ? where _id = ?", new Object[] { data, id });
		}
	}

	/*
	 * SOUNDS
	 */

	/** Plays sounds/NAME.wav; SoundCompletionListener releases the player when it ends. */
	public static void playSound(String name) {
		if (!soundEnabled) return;
		try {
			AssetFileDescriptor file = activity.getAssets().openFd("sounds/" + name + ".wav");
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			player.setOnCompletionListener(new SoundCompletionListener());
			player.prepare();
			// Added under soundLock because shutdown releases the list under the same lock.
			synchronized (soundLock) {
				activePlayers.add(player);
			}
			player.start();
		} catch (Exception ex) {
			// A sound that fails to load or play is only logged, and the game goes on.
			ex.printStackTrace();
		}
	}

	/*
	 * ADS
	 */

	/** 1 shows the banner, -1 hides it; a banner closed by a tap stays hidden. */
	public static void setAdState(int state) {
		if (adHandler == null) {
			// The first call comes from the activity's onCreate, so the handler runs on the UI thread.
			adHandler = new AdHandler();
		}
		// An unchanged state sends nothing. Once closed, the banner cannot be shown again until
		// release clears adClosed.
		if (state == adState || (state > 0 && adClosed)) return;
		adState = state;
		// The message's what is the new state, 1 or -1.
		adHandler.sendEmptyMessage(state);
	}

	/*
	 * TEARDOWN, as onDestroy calls it
	 */

	public static void shutdown() {
		if (database != null) {
			database.close();
		}
		synchronized (soundLock) {
			if (activePlayers != null) {
				for (MediaPlayer player : activePlayers) {
					player.release();
				}
				activePlayers.clear();
			}
		}
	}

	/** Clears the engine's statics; rootLayout stays for the activity to empty. */
	public static void release() throws InterruptedException {
		Keyboard.destroy(-1);
		Touch.destroy(-1);
		LevelGenerator.destroy(-1);
		if (handler != null) handler.removeCallbacksAndMessages(null);
		if (adHandler != null) adHandler.removeCallbacksAndMessages(null);
		if (velocityTracker != null) velocityTracker.recycle();
		synchronized (tasks) {
			tasks.clear();
			pendingTasks = 0;
		}
		activity = null;
		gameView = null;
		handler = null;
		lock = null;
		mainThread = workerThread = null;
		running = windowFocused = workerRunning = false;
		state = 0;
		canvas = null;
		screen = null;
		surfaceHolder = null;
		screenWidth = screenHeight = 0;
		texts = null;
		spriteInfo = null;
		fontPaints = null;
		fontHeights = fontAscents = null;
		velocityTracker = null;
		arrowBitmaps = null;
		backButton = null;
		dialogFrameSprite = dialogButtonSprite = null;
		dialogButtonLabels = null;
		database = null;
		activePlayers = null;
		menuButtons = null;
		okButton = null;
		blocks = null;
		dragged = null;
		boardSprite = blockSprite = null;
		pendingScore = 0;
		dialogActive = askPending = nameEntry = serverFailed = false;
		topName = topNameUpper = topScore = null;
		nameRows = scoreRows = null;
		nameLayout = highScoreLayout = null;
		nameField = highScoreNameField = null;
		serverUrl = null;
		paymentInProgress = false;
		progressDialog = null;
		waitDialog = null;
		adView = null;
		adLayout = null;
		adClosed = false;
		adHandler = null;
		adState = 0;
	}
}
