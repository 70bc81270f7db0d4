/*
 * Checks registration and the online high-score table against the local server from Host.serve,
 * which the program reaches through Engine.serverUrl. Scores are packed as level << 16 | points
 * and shown as "points (level LVL)". Some tests drive the screen, while others call a loader's run
 * on the test thread and read the static Engine rows it fills.
 */
package org.torvaro.styx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import game.generator.GenItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HighScoresTest extends Host {

	/** Starts with no server to reach, gives a name, and waits for the dialog that asks whether to go on. */
	void registerWithoutServer() throws Exception {
		serve(1 << 16);
		// url keeps the port, so the program's calls find nothing listening, and the null leaves
		// end() nothing to stop.
		server.stop(0);
		server = null;
		start();
		type("Alice");
		tap(690, 445);
		// The game draws this dialog on its surface, so its frame colour shows that it is up.
		assertTrue(until(() -> pixel(24, 200) == DIALOG_FRAME));
		pause(400);
	}

	@Test
	public void theTableLoadsFromTheServer() throws Exception {
		serve(1 << 16);
		// (1 << 16) | 50 is 65586, shown as "50 (1 LVL)". Bob's higher entry comes first, and only
		// two rows are filled.
		ask("submit?name=Eve&score=" + ((1 << 16) | 50));
		ask("submit?name=Bob&score=" + ((3 << 16) | 100));
		toMenu("Alice");
		tap(400, 261);
		assertTrue(until(() -> Engine.topScore != null && !Engine.workerBusy()));
		assertEquals("BOB", new String(Engine.topNameUpper));
		assertEquals("100 (3 LVL)", new String(Engine.topScore));
		assertEquals("EVE", new String(Engine.nameRows[1]));
		assertEquals("50 (1 LVL)", new String(Engine.scoreRows[1]));
		assertNull(Engine.nameRows[2]);
		pause(300);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(until(() -> pixel(400, 189) == MENU_BUTTON));
	}

	@Test
	public void anUnreachableServerAsksAtTheSplashAndShowsTheErrorForTheTable() throws Exception {
		registerWithoutServer();
		// A failed registration leaves a negative result. The left choice at (330, 250) goes on to
		// the menu anyway.
		assertTrue(Engine.registrationResult < 0);
		tap(330, 250);
		assertTrue(until(() -> Engine.state == 4));
		pause(300);
		tap(400, 261);
		assertTrue(until(() -> alertShows("Can't connect to online high scores table.\n\nPlease check your internet connection.")));
		button(1);
		assertTrue(until(() -> pixel(400, 189) == MENU_BUTTON));
	}

	@Test
	public void refusingToGoOnWithoutRegistrationFinishes() throws Exception {
		registerWithoutServer();
		// The right choice finishes the activity, which Host.step then destroys.
		tap(470, 250);
		assertTrue(until(this::finished));
	}

	@Test
	public void aNameIsAskedForOnceThenTheStoredOneIsRegistered() throws Exception {
		serve(1 << 16);
		start();
		type("");
		tap(690, 445);
		assertTrue(until(() -> alertShows("Please enter a name.")));
		// dialogActive holds while the alert shows and clears once it closes, so the name field is
		// back.
		assertTrue(Engine.dialogActive);
		button(1);
		assertTrue(!Engine.dialogActive && Engine.nameField.isShown());
		type("Alice");
		tap(690, 445);
		assertTrue(until(() -> Engine.state == 4));
		assertArrayEquals("Alice".getBytes(), Engine.loadRecord("playerName"));
		stop();
		assertEquals("1", ask("register?name=Zed&version=65536"));
		// On the second start the stored name is used without asking, so no name field is built
		// and the result is 0.
		start();
		assertTrue(until(() -> Engine.state == 4));
		assertNull(Engine.nameField);
		assertEquals(0, Engine.registrationResult);
	}

	@Test
	public void theEntryAfterAGameStoresTheNameSubmitsAndShowsTheScore() throws Exception {
		serve(1 << 16);
		toMenu("Alice");
		tap(400, 189);
		assertTrue(until(() -> Engine.state == 5 && Engine.blocks != null));
		pause(300);
		GenItem key = Engine.blocks.get(0);
		// One cell right solves level 1, so leaving at level 2 scores 95, one level's points less
		// one move.
		drag(PlayTest.x(key), PlayTest.y(key), PlayTest.x(key) + Engine.cell, PlayTest.y(key));
		assertTrue(until(() -> Engine.level == 2));
		key(KeyEvent.KEYCODE_BACK);
		pause(600);
		tap(330, 255);
		assertTrue(until(() -> Engine.highScoreNameField != null && Engine.highScoreNameField.isShown()));
		pause(300);
		type("");
		tap(690, 445);
		assertTrue(until(() -> alertShows("Please enter a name.")));
		button(1);
		assertTrue(Engine.highScoreNameField.isShown());
		type("Carol");
		tap(690, 445);
		assertTrue(until(() -> Engine.nameRows[0] != null && !Engine.workerBusy()));
		assertEquals("CAROL", new String(Engine.nameRows[0]));
		assertEquals("95 (2 LVL)", new String(Engine.scoreRows[0]));
		// The server keeps the packed (2 << 16) | 95, and the typed name replaces the stored
		// player name.
		assertEquals("Carol\n" + ((2 << 16) | 95), ask("top"));
		assertArrayEquals("Carol".getBytes(), Engine.loadRecord("playerName"));
		assertTrue(until(() -> Engine.highScoreLayout.getParent() == null));
	}

	@Test
	public void aListWithoutArrowsBuildsBeforeAnyArrowsAreLoaded() throws Exception {
		serve(1 << 16);
		start();
		Engine.arrowBitmaps = null;
		// One row needs no scrolling, so maxScroll is 0 and the arrow bitmaps stay unloaded.
		ScrollMenu list = new ScrollMenu(new byte[][] { "Alice".getBytes() }, 400, 100, 600, 200, 0, 0, false);
		assertNull(Engine.arrowBitmaps);
		assertEquals(0, list.maxScroll);
	}

	@Test
	public void pagingReadsFullPagesAndStopsOnAShortOne() throws Exception {
		serve(1 << 16);
		for (int i = 1; i <= 30; i++) {
			ask("submit?name=P" + i + "&score=" + i);
		}
		// The loader fills these from the top score down, so TABLE_ROWS must exceed 30 for the
		// null check at index 30.
		Engine.nameRows = new byte[Engine.TABLE_ROWS][];
		Engine.scoreRows = new byte[Engine.TABLE_ROWS][];
		new HighScoresLoader().run();
		assertEquals("P30", new String(Engine.nameRows[0]));
		assertEquals("P1", new String(Engine.nameRows[29]));
		assertNull(Engine.nameRows[30]);
	}

	@Test
	public void aStoredNameIsRegisteredOnlyWhenTheServerIsNotNewer() throws Exception {
		Engine.database = new RecordDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Engine.saveRecord("playerName", "Alice".getBytes());
		// This is client version 1.0, run against servers started at 2 << 16 and then 1 << 16. A
		// later register query answers "0" after the newer server and "1" after the equal one.
		Engine.versionMajor = 1;
		Engine.versionMinor = 0;
		serve(2 << 16);
		new PlayerNameLoader().run();
		assertEquals("0", ask("register?name=Zed&version=65536"));
		server.stop(0);
		serve(1 << 16);
		new PlayerNameLoader().run();
		assertEquals("1", ask("register?name=Zed&version=65536"));
		// Engine.database is static, so it is closed and cleared here to keep it away from later
		// tests.
		Engine.database.close();
		Engine.database = null;
	}
}
