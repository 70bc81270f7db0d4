/*
 * Checks block sliding, solving and scoring, both by dragging on the running program and by
 * calling Engine on a hand-set board. x and y give a GenItem's pixel centre for drags. Tests that
 * set the static Engine.blocks clear it afterwards.
 */
package org.torvaro.styx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import game.generator.GenItem;
import game.generator.LevelGenerator;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PlayTest extends Host {

	static final int KEY_BLOCK = 0xFFD32F2F;

	static int x(GenItem block) {
		// Centre in pixels: for left 3, right 4, cell 10 and boardX 0, (3 + 4 + 1) * 10 / 2 is 40.
		return Engine.boardX + (block.left + block.right + 1) * Engine.cell / 2;
	}

	static int y(GenItem block) {
		return Engine.boardY + (block.top + block.bottom + 1) * Engine.cell / 2;
	}

	@Test
	public void dragsSolveALevelAndLeavingHandsTheScoreOn() throws Exception {
		serve(1 << 16);
		toMenu("Alice");
		tap(400, 189);
		assertTrue(until(() -> Engine.state == 5 && Engine.blocks != null));
		GenItem key = Engine.blocks.get(0);
		int cell = Engine.cell;
		assertEquals(1, Engine.level);
		assertEquals(3, key.left);
		assertTrue(until(() -> pixel(x(key), y(key)) == KEY_BLOCK));
		// Across its axis and into the block on its left, the key block stays.
		drag(x(key), y(key), x(key), y(key) + 2 * cell);
		// The key block slides only sideways, and a block on its left stops it, so neither drag
		// moves it or counts as a move.
		drag(x(key), y(key), x(key) - 2 * cell, y(key));
		assertEquals(3, key.left);
		assertEquals(2, key.top);
		assertEquals(0, Engine.moves);
		drag(x(key), y(key), x(key) + cell, y(key));
		assertTrue(until(() -> Engine.level == 2));
		assertEquals(Engine.LEVEL_POINTS - Engine.MOVE_POINTS, Engine.points);
		GenItem next = Engine.blocks.get(0);
		assertTrue(until(() -> pixel(x(next), y(next)) == KEY_BLOCK));
		key(KeyEvent.KEYCODE_BACK);
		pause(600);
		// The prompt's right choice keeps play going.
		tap(470, 255);
		pause(600);
		assertEquals(5, Engine.state);
		key(KeyEvent.KEYCODE_BACK);
		pause(600);
		tap(330, 255);
		// The name entry takes the game's score, with the stored name in its field.
		assertTrue(until(() -> Engine.highScoreNameField != null && Engine.highScoreNameField.isShown()));
		assertEquals("Alice", Engine.highScoreNameField.getText().toString());
		assertEquals(4, Engine.state);
	}

	@Test
	public void blocksSlideAlongTheirAxisUntilABlockOrAnEdge() {
		GenItem flat = new GenItem(0, 0, 1, 0), upright = new GenItem(3, 0, 3, 1);
		Engine.blocks = new ArrayList<GenItem>(Arrays.asList(flat, upright));
		// flat lies in row 0 over columns 0-1, and upright fills column 3, so flat stops at right
		// 2, then at the left edge.
		Engine.moveBlock(flat, 5);
		assertEquals(2, flat.right);
		Engine.moveBlock(flat, -9);
		assertEquals(0, flat.left);
		assertEquals(0, flat.top);
		// Only column 3 lies in upright's path, so it falls to rows 4-5.
		Engine.moveBlock(upright, 9);
		assertEquals(4, upright.top);
		assertEquals(5, upright.bottom);
		assertEquals(3, upright.left);
		Engine.blocks = null;
	}

	@Test
	public void aSolvedLevelScoresFewerPointsForMoreMovesButNeverNone() {
		Engine.cell = 10;
		Engine.boardX = Engine.boardY = 0;
		Engine.level = Engine.levelId = 0;
		Engine.points = 0;
		Engine.blocks = new ArrayList<GenItem>(Arrays.asList(new GenItem(3, 2, 4, 2)));
		Engine.moves = 40;
		Touch down = new Touch(), up = new Touch();
		down.action = Touch.ACTION_DOWN;
		up.action = Touch.ACTION_UP;
		down.x = 40;
		up.x = 50;
		down.y = up.y = 25;
		// Down at x 40 lands in column 4, and up at 50 slides the block one cell right. Even with
		// 40 moves already counted, the solve adds 1 point, sets level 1 and resets moves.
		Engine.dragTouch(down);
		Engine.dragTouch(up);
		assertEquals(1, Engine.points);
		assertEquals(1, Engine.level);
		assertEquals(0, Engine.moves);
		assertFalse(Engine.blocks.get(0).right == LevelGenerator.GRID_WIDTH - 1);
		Engine.blocks = null;
	}

	@Test
	public void theGeneratorKeepsEveryBlockOnTheBoardApart() {
		GenItem board = new GenItem(0, 0, LevelGenerator.GRID_WIDTH - 1, LevelGenerator.GRID_HEIGHT - 1);
		// Every pair of blocks in level ids 0 to 59 is checked once.
		for (int id = 0; id < 60; id++) {
			ArrayList<GenItem> blocks = LevelGenerator.get(id);
			for (int i = 0; i < blocks.size(); i++) {
				assertTrue("level " + id, board.contains(blocks.get(i)));
				for (int k = i + 1; k < blocks.size(); k++) {
					assertFalse("level " + id, blocks.get(i).intersect(blocks.get(k)));
				}
			}
		}
	}
}
