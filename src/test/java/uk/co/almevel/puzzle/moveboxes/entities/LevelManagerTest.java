/*
 * Runs LevelManager inside the headless game, since levels take loaded textures. It covers parsing
 * one level line into hint and box cells, and the level indexes and the next-level link inside a
 * world. It also covers the status of each world's first two levels after a fresh install, and a
 * texture for every box type from -9 to 9.
 */
package uk.co.almevel.puzzle.moveboxes.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.co.almevel.puzzle.moveboxes.GameRig;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;

/**
 * The rules the screens rest on: the level line format, the cell positions, the order of levels
 * and the first level of every world being open on a new install.
 */
public class LevelManagerTest {

	@Test
	public void readsTheSavedLineFormatIntoCellsOfTheGrid() {
		GameRig.launch();
		// The line holds the turn count, then hint cells, then, after a lone space, box cells;
		// each cell is type,row,column ended by ":,".
		Level level = GameRig.call(() -> LevelManager.readLevel(2, 7, "3 -1,0,2:,1,0,1:, 1,0,0:,4,7,6:,"));
		assertEquals(3, level.getTurnCount());
		// The index is the group times 100 plus the id, here 2*100+7; the test below gets 4*100+1
		// for group 4's first level, whose id counts from 1.
		assertEquals(207, level.getIndex());
		assertSame(Assets.stages[2], level.getBackgroundTexture());

		assertEquals(2, level.getHintList().size());
		BoxMeta emptyCell = level.getHintList().get(0);
		assertEquals(-1, emptyCell.getType());
		assertEquals(2, emptyCell.getColumnIndex());

		assertEquals(2, level.getBoxMetas().size());
		BoxMeta corner = level.getBoxMetas().get(1);
		assertEquals(4, corner.getType());
		assertEquals(7, corner.getRowIndex());
		assertEquals(6, corner.getColumnIndex());
		assertSame(LevelManager.getTexture(4), corner.getBoxTexture());
		// The top right cell: seven cells fill the 16 m width, eight rows stand on the land at 3.5 m
		assertEquals(16f - LevelManager.LINE_WIDTH - LevelManager.boxSize / 2, corner.getPosition().x, 0.001f);
		assertEquals(3.5f + 7.5f * LevelManager.boxSize, corner.getPosition().y, 0.001f);
		assertTrue(corner.getPosition().y + LevelManager.boxSize / 2 < 23f);

		// Two spaces leave the hint part empty, so the single cell is a box.
		Level noHints = GameRig.call(() -> LevelManager.readLevel(0, 5, "2  0,0,0:,"));
		assertTrue(noHints.getHintList().isEmpty());
		assertEquals(1, noHints.getBoxMetas().size());
	}

	@Test
	public void nextLevelStaysInItsWorld() {
		GameRig.launch();
		Level first = GameRig.call(() -> LevelManager.getLevel(4, 0));
		assertEquals(1, first.getId());
		assertEquals(401, first.getIndex());
		assertSame(LevelManager.getLevel(4, 1), LevelManager.getNextLevel(first));
		Level last = GameRig.call(() -> LevelManager.getLevel(4, LevelManager.getLevelGroupSize(4) - 1));
		// A world's last level has no next level, rather than the first level of the following
		// world.
		assertNull(LevelManager.getNextLevel(last));
	}

	@Test
	public void firstLevelOfEveryWorldIsOpenOnANewInstall() {
		GameRig.freshInstall();
		GameRig.launch();
		for (int group = 0; group < 10; group++) {
			final int g = group;
			assertEquals(Level.LevelStatus.NORMAL, GameRig.call(() -> GameData.getLevelStatus(LevelManager.getLevel(g, 0))));
			assertEquals(Level.LevelStatus.LOCKED, GameRig.call(() -> GameData.getLevelStatus(LevelManager.getLevel(g, 1))));
		}
	}

	@Test
	public void everyBoxTypeTheEditorReachesHasATexture() {
		GameRig.launch();
		for (int type = -9; type <= 9; type++) {
			// Includes the negative types, such as the -1 of an empty hint cell.
			assertTrue(LevelManager.getTexture(type) != null);
		}
		assertTrue(LevelManager.getTexture(0) != LevelManager.getTexture(1));
	}
}
