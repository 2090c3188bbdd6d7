/*
 * Checks start-up in the headless game. A fresh install gives a 320x480 world, 3 hints, the ad
 * counter at its threshold and the main menu, and a relaunch keeps a changed hint count.
 * AppSettings.setUp picks the 640-wide world only for a window of at least 640x960.
 */
package uk.co.almevel.puzzle.moveboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.screens.MainMenuScreen;

/**
 * Job 1: the start writes the first-launch defaults once and opens the main menu.
 */
public class StartTest {

	@Test
	public void firstLaunchWritesDefaultsAndLaterLaunchesKeepStoredValues() {
		GameRig.freshInstall();
		final MoveBoxesGame game = GameRig.launch();
		assertEquals(320f, AppSettings.WORLD_WIDTH, 0f);
		assertEquals(480f, AppSettings.WORLD_HEIGHT, 0f);
		assertEquals(3, (int) GameRig.call(() -> GameData.getHintCount()));
		assertEquals(GameData.AD_COUNT, (int) GameRig.call(() -> GameData.getAdCount()));
		assertTrue(GameRig.call(() -> game.getScreen()) instanceof MainMenuScreen);

		GameRig.run(() -> GameData.setHintCount(7));
		GameRig.launch();
		assertEquals(7, (int) GameRig.call(() -> GameData.getHintCount()));
	}

	@Test
	public void worldIsHdOnlyInAWindowOfAtLeast640By960() {
		GameRig.start();
		try {
			GameRig.windowSize(640, 960);
			GameRig.run(() -> AppSettings.setUp());
			assertEquals(640f, AppSettings.WORLD_WIDTH, 0f);
			// 640 pixels at 40 per meter give the 16 m width.
			assertEquals(40, AppSettings.PIXELS_PER_METER);
			assertEquals(16f, AppSettings.WORLD_WIDTH_METER, 0f);
			// Reset before each setUp, as the finally block also does, so every run starts from
			// the same ratio.
			AppSettings.viewportRatio = 1f;
			GameRig.windowSize(639, 960);
			GameRig.run(() -> AppSettings.setUp());
			assertEquals(320f, AppSettings.WORLD_WIDTH, 0f);
			// One pixel short falls back to the 320x480 world, 24 m tall, so 20 pixels to the
			// meter.
			assertEquals(24f, AppSettings.WORLD_HEIGHT_METER, 0f);
		} finally {
			AppSettings.viewportRatio = 1f;
			GameRig.windowSize(GameRig.WIDTH, GameRig.HEIGHT);
			GameRig.run(() -> AppSettings.setUp());
		}
	}
}
