/*
 * Plays levels on a freshly installed game through GameRig and checks what the play screen does. A
 * level cleared within its turn limit is saved as completed, adds to the score and unlocks the
 * next level, while one cleared too late offers only retry. Undo puts back every box that
 * vanished, reset builds a new screen, and a held box shows the green texture. On the first level,
 * the training picture and the paid hint are also checked. World 0, level 0 has six boxes that
 * GameRig.solve clears in one move, and most of the tests build on that.
 */
package uk.co.almevel.puzzle.moveboxes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

import java.util.List;

import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.GameRig;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.Box;
import uk.co.almevel.puzzle.moveboxes.entities.BoxMeta;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

/**
 * Jobs 5, 6 and 7: playing a level by dragging boxes, undo and reset, hints and training.
 */
public class PlayTest {

	/**
	 * A button counts as shown when its x is zero or more; the done and retry checks rely on
	 * hidden buttons sitting at a negative x.
	 */
	private static boolean shown(Actor button) {
		return GameRig.call(() -> button.getX() >= 0);
	}

	/**
	 * Returns the first box entry at the given row and column. A missing cell fails with an
	 * AssertionError that names it, rather than with a null later on.
	 */
	private static BoxMeta cell(Level level, int row, int column) {
		for (BoxMeta bm : level.getBoxMetas())
			if (bm.getRowIndex() == row && bm.getColumnIndex() == column)
				return bm;
		throw new AssertionError("no box at " + row + "," + column);
	}

	@Test
	public void clearingTheBoardWithinTheLimitCompletesTheLevelAndOpensTheNext() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		Screen play = GameRig.play(game, 0, 0);
		Level level = GameRig.field(play, "level");
		assertEquals(6, GameRig.count(play, "boxes"));

		GameRig.solve(play);
		assertEquals(0, GameRig.count(play, "boxes"));
		assertEquals(1, GameRig.count(play, "movements"));
		assertTrue(shown(GameRig.field(play, "doneBtn")));
		assertFalse(shown(GameRig.field(play, "retryBtn")));
		// Status and score are read back from GameData, so these checks see what completion saved,
		// not just what the screen shows.
		assertEquals(Level.LevelStatus.COMPLETED, GameRig.call(() -> GameData.getLevelStatus(level)));
		assertEquals(10, (int) GameRig.call(() -> GameData.getScore()));
		assertEquals(Level.LevelStatus.NORMAL, GameRig.call(() -> GameData.getLevelStatus(LevelManager.getNextLevel(level))));

		GameRig.click(GameRig.field(play, "doneBtn"));
		assertTrue(GameRig.screen(game) instanceof PlayScreen);
		// Done stays in the same world and opens a new PlayScreen at level index 1.
		assertEquals(1, PlayScreen.currentLevelIndex);
	}

	@Test
	public void doneAfterAWorldsLastLevelOpensTheWorldList() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		// Level 19 of world 3 is the last of a world's twenty, so done leaves play for the world
		// list instead of opening another level.
		Screen play = GameRig.play(game, 3, 19);
		GameRig.solve(play);
		GameRig.click(GameRig.field(play, "doneBtn"));
		assertTrue(GameRig.screen(game) instanceof LevelSizeSelectionScreen);
	}

	@Test
	public void clearingPastTheLimitGivesRetry() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		Screen play = GameRig.play(game, 0, 0);
		Level level = GameRig.field(play, "level");
		// The first tap only starts this training level.
		GameRig.tap(1, 1);
		// Swap two boxes of one column and back: two turns that clear nothing
		GameRig.move(play, cell(level, 0, 3), cell(level, 1, 3));
		GameRig.move(play, cell(level, 0, 3), cell(level, 1, 3));
		assertEquals(6, GameRig.count(play, "boxes"));
		// Both swaps count as movements even though they clear nothing, so the hint move that
		// clears the board is the third one, past this level's limit.
		assertEquals(2, GameRig.count(play, "movements"));
		GameRig.move(play, level.getHintList().get(0), level.getHintList().get(1));

		assertEquals(0, GameRig.count(play, "boxes"));
		assertTrue(shown(GameRig.field(play, "retryBtn")));
		assertFalse(shown(GameRig.field(play, "doneBtn")));
		// Clearing too late leaves the saved status at NORMAL, and retry builds a different screen
		// with all six boxes back.
		assertEquals(Level.LevelStatus.NORMAL, GameRig.call(() -> GameData.getLevelStatus(level)));
		GameRig.click(GameRig.field(play, "retryBtn"));
		assertNotSame(play, GameRig.screen(game));
		assertEquals(6, GameRig.count(GameRig.screen(game), "boxes"));
	}

	@Test
	public void undoBringsBackTheBoxesThatVanishedAndResetRestarts() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		Screen play = GameRig.play(game, 0, 0);
		Level level = GameRig.field(play, "level");
		GameRig.solve(play);
		assertTrue(shown(GameRig.field(play, "doneBtn")));

		// Undoing the clearing move hides done again, empties the movement list, and must return
		// each box to its level position within 0.1 metres.
		GameRig.click(GameRig.field(play, "undoBtn"));
		GameRig.waitForRest(play);
		assertFalse(shown(GameRig.field(play, "doneBtn")));
		assertEquals(0, GameRig.count(play, "movements"));
		List<Box> boxes = GameRig.field(play, "boxes");
		assertEquals(6, boxes.size());
		for (BoxMeta bm : level.getBoxMetas()) {
			boolean found = false;
			for (Box box : boxes)
				found |= box.getBoxType() == bm.getType() && box.body.getPosition().dst(bm.getPosition()) < 0.1f;
			assertTrue("box back at " + bm.getRowIndex() + "," + bm.getColumnIndex(), found);
		}

		GameRig.move(play, cell(level, 0, 3), cell(level, 1, 3));
		assertEquals(1, GameRig.count(play, "movements"));
		// One move is made first so reset has something to undo. The resources text must match
		// before and after reset, and the new screen starts with no movements at level index 0.
		String resources = GameRig.resources();
		GameRig.click(GameRig.field(play, "resetBtn"));
		Screen again = GameRig.screen(game);
		assertNotSame(play, again);
		assertEquals(resources, GameRig.resources());
		assertEquals(0, GameRig.count(again, "movements"));
		assertEquals(0, PlayScreen.currentLevelIndex);
	}

	@Test
	public void aDraggedBoxShowsTheActiveSpriteUntilItIsLetGo() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		Screen play = GameRig.play(game, 0, 0);
		Level level = GameRig.field(play, "level");
		GameRig.tap(1, 1);
		// The box's level position is converted from metres to pixels. The five drag steps each
		// cover a tenth of a box height, half a box in all, so the box moves less than a row while
		// it is held.
		Vector2 from = cell(level, 0, 3).getPosition().cpy().scl(AppSettings.PIXELS_PER_METER);
		GameRig.touchDown(from.x, from.y, Input.Buttons.LEFT);
		for (int i = 1; i <= 5; i++)
			GameRig.touchDragged(from.x, from.y + i * LevelManager.boxSize * AppSettings.PIXELS_PER_METER / 10);
		Box active = GameRig.field(play, "activeBox");
		// While held, the box shows Assets.boxGreen; after touchUp and rest, it must show some
		// other texture.
		assertSame(Assets.boxGreen, GameRig.call(() -> active.getSprite().getTexture()));
		GameRig.touchUp(Input.Buttons.LEFT);
		GameRig.waitForRest(play);
		assertNotSame(Assets.boxGreen, GameRig.call(() -> active.getSprite().getTexture()));
	}

	@Test
	public void trainingPictureShowsUntilTheFirstTapAndAHintFramesTheNextMove() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		Screen play = GameRig.play(game, 0, 0);
		Level level = GameRig.field(play, "level");
		BoxMeta first = level.getHintList().get(0);
		// isTrainingTextureShowed is false until the first tap and true after it. That tap lands
		// on the first hint box, yet activeBox stays null, so the box is not picked up.
		assertFalse(GameRig.<Boolean>field(play, "isTrainingTextureShowed"));
		float x = first.getPosition().x * AppSettings.PIXELS_PER_METER, y = first.getPosition().y * AppSettings.PIXELS_PER_METER;
		GameRig.tap(x, y);
		assertTrue(GameRig.<Boolean>field(play, "isTrainingTextureShowed"));
		assertNull(GameRig.field(play, "activeBox"));

		// On a fresh install, one hint press leaves the hint count at 2. hintSprite is a Rectangle
		// in pixels that must contain both cells of the hint move.
		GameRig.click(GameRig.field(play, "hintBtn"));
		assertEquals(2, (int) GameRig.call(() -> GameData.getHintCount()));
		Rectangle frame = GameRig.field(play, "hintSprite");
		BoxMeta second = level.getHintList().get(1);
		assertTrue(frame.contains(x, y));
		assertTrue(frame.contains(second.getPosition().x * AppSettings.PIXELS_PER_METER, second.getPosition().y * AppSettings.PIXELS_PER_METER));
		// A hint already on screen is not shown, nor paid, again
		GameRig.click(GameRig.field(play, "hintBtn"));
		assertEquals(2, (int) GameRig.call(() -> GameData.getHintCount()));
	}
}
