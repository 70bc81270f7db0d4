/*
 * Checks named byte records kept in the SQLite table "record", and text wrapping to a pixel width;
 * record calls need Engine.database set first, so the test installs one from RecordDatabaseHelper
 * and clears it at the end.
 */
package org.torvaro.styx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecordsAndTextsTest extends Host {

	@Test
	public void recordsKeepNamedValues() {
		Engine.database = new RecordDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertNull(Engine.loadRecord("playerName"));
		Engine.saveRecord("playerName", "Alice".getBytes());
		Engine.saveRecord("player", new byte[] { 0, 7 });
		// Saving an existing name replaces its value: the count of 2 below shows no extra row was
		// added.
		Engine.saveRecord("playerName", "Bob".getBytes());
		assertArrayEquals("Bob".getBytes(), Engine.loadRecord("playerName"));
		assertArrayEquals(new byte[] { 0, 7 }, Engine.loadRecord("player"));
		// "play" is a prefix of both saved names yet loads null, so lookup matches whole names
		// only.
		assertNull(Engine.loadRecord("play"));
		Cursor rows = Engine.database.rawQuery("select count(*) from record", null);
		rows.moveToFirst();
		assertEquals(2, rows.getInt(0));
		rows.close();
		Engine.database.close();
		Engine.database = null;
	}

	@Test
	public void wrapTextKeepsLinesWithinTheWidth() {
		Engine.screenHeight = 480;
		Engine.initFonts(0);
		// One pixel over "one two three", so those three words fit a line but adding "four" does
		// not, giving the three-word lines expected.
		int width = (int) Engine.fontPaints[0].measureText("one two three") + 1;
		byte[][] lines = Engine.wrapText(new byte[][] { "one two three four five six seven".getBytes(), new byte[0], "unbreakableword".getBytes() }, width, 0);
		String[] expected = { "one two three", "four five six", "seven", "", "unbreakableword" };
		assertEquals(expected.length, lines.length);
		for (int i = 0; i < lines.length; i++) {
			assertEquals(expected[i], new String(lines[i]));
		}
		assertTrue(Engine.fontHeight(1) > Engine.fontHeight(0));
	}
}
