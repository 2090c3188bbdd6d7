package uk.co.calnera.puzzle.moveboxes.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import java.util.Arrays;
import java.util.List;

import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.screens.MainMenuScreen;

/**
 * Starts the game in a desktop window, with the stand-ins for the ad, billing and game services.
 * Options: --editor opens the level editor, --test-mode draws the Box2D debug view.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		List<String> options = Arrays.asList(args);
		MainMenuScreen.canCreationStart = options.contains("--editor");
		AppSettings.setTestMode(options.contains("--test-mode"));

		MoveBoxesGame.setAdmob(new AdmobStandIn());
		MoveBoxesGame.setActionResolver(new GameServicesStandIn());

		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Move Boxes";
		config.width = 640;
		config.height = 960;
		config.resizable = false;
		new LwjglApplication(new MoveBoxesGame(), config);
	}
}
