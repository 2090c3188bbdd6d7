/*
 * Checks stored progress in the headless game. Solving a level and setting hints, then launching a
 * new game, must keep the status, score and hint count. Recounting after writing statuses directly
 * must build the per-world counts and the score from those statuses, not from the stored score.
 */
package uk.co.almevel.puzzle.moveboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

/**
 * Job 11: level statuses, hints and score survive a restart, and the counts are rebuilt from the
 * stored statuses.
 */
public class ProgressTest {

	@Test
	public void progressSurvivesARestart() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		// The assertions after the relaunch expect this one clear to be worth 10 points and to
		// leave the world's second level NORMAL.
		GameRig.solve(GameRig.play(game, 0, 0));
		GameRig.run(() -> GameData.setHintCount(1));

		game = GameRig.launch();
		assertEquals(Level.LevelStatus.COMPLETED, GameRig.call(() -> GameData.getLevelStatus(LevelManager.getLevel(0, 0))));
		assertEquals(Level.LevelStatus.NORMAL, GameRig.call(() -> GameData.getLevelStatus(LevelManager.getLevel(0, 1))));
		assertEquals(10, (int) GameRig.call(() -> GameData.getScore()));
		assertEquals(1, (int) GameRig.call(() -> GameData.getHintCount()));
		// The first world's button then reads 1 of its 20 levels done.
		GameRig.click(GameRig.button(GameRig.screen(game), "New Game"));
		assertNotNull(GameRig.button(GameRig.screen(game), "World 1  1/20"));
	}

	@Test
	public void countsAndScoreAreRebuiltFromStoredStatuses() {
		GameRig.freshInstall();
		GameRig.launch();
		int[] done = GameRig.call(() -> {
			GameData.setScore(999);
			for (int i = 0; i < 3; i++)
				GameData.setLevelStatus(LevelManager.getLevel(1, i), Level.LevelStatus.COMPLETED);
			GameData.setLevelStatus(LevelManager.getLevel(9, 19), Level.LevelStatus.COMPLETED);
			GameData.retrieveLevelCompletedData();
			return new int[] { GameData.getLevelCompletedCount(0), GameData.getLevelCompletedCount(1), GameData.getLevelCompletedCount(9), GameData.getScore() };
		});
		assertEquals(0, done[0]);
		assertEquals(3, done[1]);
		assertEquals(1, done[2]);
		// Four completed levels at 10 points each give 40; the recount discards the 999 written
		// before it.
		assertEquals(40, done[3]);
	}
}
