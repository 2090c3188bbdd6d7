/*
 * Runs the main menu in the shared headless game. One test waits for every demo box to vanish
 * while particle effects are live, then for a new MainMenuScreen with a full set of boxes and the
 * same texture and mesh counts. The other test puts a proxy over Gdx.app that records exit, then
 * presses Escape.
 */
package uk.co.almevel.puzzle.moveboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;

import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;
import uk.co.almevel.puzzle.moveboxes.screens.MainMenuScreen;

/**
 * Job 2: the main menu's demo boxes fall, their runs vanish with the effect, and the demo
 * restarts; Escape quits.
 */
public class MainMenuTest {

	@Test
	public void demoClearsItsRunsAndRestarts() {
		GameRig.freshInstall();
		final MoveBoxesGame game = GameRig.launch();
		final Screen first = GameRig.call(() -> game.getScreen());
		// Taken before the restart, so a texture or mesh that the first screen keeps alive shows
		// up as a different string at the end.
		String resources = GameRig.resources();
		final int demoBoxes = GameRig.call(() -> LevelManager.getDemoLevel().getBoxMetas().size());
		assertEquals(demoBoxes, GameRig.call(() -> GameRig.<List<?>>field(first, "boxes").size()).intValue());

		GameRig.waitUntil("the demo to clear", 20000, () -> GameRig.<List<?>>field(first, "boxes").isEmpty());
		assertFalse(GameRig.call(() -> GameRig.<List<?>>field(first, "particleEffects").isEmpty()));

		GameRig.waitUntil("the demo to restart", 10000, () -> game.getScreen() != first);
		Screen second = GameRig.call(() -> game.getScreen());
		assertTrue(second instanceof MainMenuScreen);
		assertNotSame(first, second);
		assertEquals(resources, GameRig.resources());
		assertEquals(demoBoxes, GameRig.call(() -> GameRig.<List<?>>field(second, "boxes").size()).intValue());
	}

	@Test
	public void escapeQuits() {
		GameRig.freshInstall();
		GameRig.launch();
		// An array, so the proxy's lambda can set the flag it captures.
		final boolean[] exited = { false };
		final Application app = Gdx.app;
		GameRig.run(() -> {
			Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Application.class },
					(proxy, method, args) -> {
						if (method.getName().equals("exit")) {
							exited[0] = true;
							return null;
						}
						// Every call but exit goes on to the real application, so the render loop
						// keeps working.
						return method.invoke(app, args);
					});
		});
		try {
			GameRig.key(Input.Keys.ESCAPE);
		} finally {
			// Put back on the render thread even when the key press fails, so later tests in the
			// shared application see the real Gdx.app.
			GameRig.run(() -> Gdx.app = app);
		}
		assertTrue(exited[0]);
	}
}
