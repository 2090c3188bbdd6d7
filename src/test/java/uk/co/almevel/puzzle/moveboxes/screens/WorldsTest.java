/*
 * Walks the world list and level grid screens of a freshly installed game through GameRig. The
 * first test goes from the main menu's New Game button to the ten worlds, into world 3's grid and
 * back out with Escape. The second marks one level completed, then checks each grid button's
 * label, texture and touch state, the buttons that step between worlds, and that a level button
 * opens play. PlayScreen.currentLevelGroup holds the zero-based world a grid shows, and the test
 * sets it directly before building some grids.
 */
package uk.co.almevel.puzzle.moveboxes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;

import java.util.List;

import uk.co.almevel.puzzle.moveboxes.GameRig;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

/**
 * Jobs 3 and 4: the world list and each world's level grid.
 */
public class WorldsTest {

	@Test
	public void worldListOpensAWorldsGridAndGoesBack() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		GameRig.click(GameRig.button(GameRig.screen(game), "New Game"));
		Screen worlds = GameRig.screen(game);
		assertTrue(worlds instanceof LevelSizeSelectionScreen);
		// Each world button reads the world's name and the levels done out of twenty, with two
		// spaces between; a fresh install shows 0/20 for all ten.
		for (int n = 1; n <= 10; n++)
			assertNotNull(GameRig.button(worlds, "World " + n + "  0/20"));

		GameRig.click(GameRig.button(worlds, "World 3  0/20"));
		assertTrue(GameRig.screen(game) instanceof LevelSelectionScreen);
		// World 3 is group 2, because group indices count from zero.
		assertEquals(2, PlayScreen.currentLevelGroup);
		GameRig.key(Input.Keys.ESCAPE);
		assertTrue(GameRig.screen(game) instanceof LevelSizeSelectionScreen);
		GameRig.key(Input.Keys.ESCAPE);
		assertTrue(GameRig.screen(game) instanceof MainMenuScreen);
	}

	@Test
	public void gridShowsEachLevelsStatusAndMovesBetweenWorlds() {
		GameRig.freshInstall();
		final MoveBoxesGame game = GameRig.launch();
		GameRig.run(() -> {
			// The status and the group are set inside one GameRig.run before the grid is built, so
			// the new grid is created with them already in place.
			GameData.setLevelStatus(LevelManager.getLevel(0, 1), Level.LevelStatus.COMPLETED);
			PlayScreen.currentLevelGroup = 0;
			game.setScreen(new LevelSelectionScreen(game, "Level Screen"));
		});
		Screen grid = GameRig.screen(game);
		assertEquals("World 1", GameRig.field(grid, "worldName"));
		List<TextButton> buttons = GameRig.field(grid, "buttons");
		// Twenty levels and the next world button; world 1 has no previous one
		assertEquals(21, buttons.size());
		assertEquals("1", buttons.get(0).getText().toString());
		// Level 0, not completed, gets the red texture, and level 1, completed above, gets the
		// blue one. Level 2 has no label and cannot be touched, so clicking it leaves the same
		// grid shown.
		assertSame(Assets.levelRedBtn, ((TextureRegionDrawable) buttons.get(0).getStyle().up).getRegion().getTexture());
		assertSame(Assets.levelBlueBtn, ((TextureRegionDrawable) buttons.get(1).getStyle().up).getRegion().getTexture());
		assertEquals("", buttons.get(2).getText().toString());
		assertEquals(Touchable.disabled, buttons.get(2).getTouchable());
		GameRig.click(buttons.get(2));
		assertSame(grid, GameRig.screen(game));

		// Index 20, right after the twenty levels, is the next world button. World 2's grid has
		// both a next and a previous button, 22 in all, with previous at index 21.
		GameRig.click(buttons.get(20));
		Screen world2 = GameRig.screen(game);
		assertEquals(1, PlayScreen.currentLevelGroup);
		List<TextButton> world2Buttons = GameRig.field(world2, "buttons");
		assertEquals(22, world2Buttons.size());
		GameRig.click(world2Buttons.get(21));
		assertEquals(0, PlayScreen.currentLevelGroup);

		GameRig.run(() -> {
			// Group 9 is world 10, the last. Its 21 buttons are the twenty levels and the previous
			// world button, with no level labelled 21.
			PlayScreen.currentLevelGroup = 9;
			game.setScreen(new LevelSelectionScreen(game, "Level Screen"));
		});
		assertEquals(21, GameRig.count(GameRig.screen(game), "buttons"));
		assertNull(GameRig.button(GameRig.screen(game), "21"));

		// Level 1 of the last world opens play at index 0 on a fresh install. Escape then steps
		// back to the grid, and a second Escape returns to the world list.
		GameRig.click(GameRig.button(GameRig.screen(game), "1"));
		assertTrue(GameRig.screen(game) instanceof PlayScreen);
		assertEquals(0, PlayScreen.currentLevelIndex);
		GameRig.key(Input.Keys.ESCAPE);
		assertTrue(GameRig.screen(game) instanceof LevelSelectionScreen);
		GameRig.key(Input.Keys.ESCAPE);
		assertTrue(GameRig.screen(game) instanceof LevelSizeSelectionScreen);
	}
}
