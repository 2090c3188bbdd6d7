package uk.co.almevel.puzzle.moveboxes;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Assume;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import uk.co.almevel.core.screens.AbstractScreen;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.entities.Box;
import uk.co.almevel.puzzle.moveboxes.entities.BoxMeta;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;
import uk.co.almevel.puzzle.moveboxes.screens.PlayScreen;

/**
 * Runs the game in one headless application shared by all tests: the game's own render loop,
 * with a GL that draws nothing, a 320x480 window and an input that the tests press and drag.
 */
public class GameRig {

	public static final int WIDTH = 320, HEIGHT = 480;

	private static HeadlessApplication app;
	private static volatile MoveBoxesGame game;
	private static volatile Throwable failure;
	public static volatile int linesDrawn;

	private static int windowWidth = WIDTH, windowHeight = HEIGHT;
	private static InputProcessor processor;
	private static int mouseX, mouseY;
	private static Set<Integer> pressed = new HashSet<Integer>();

	/*
	 * Starts the shared application once; skips the tests where libGDX has no natives
	 */
	public static synchronized void start() {
		String arch = System.getProperty("os.arch");
		Assume.assumeTrue("libGDX 1.5.5 ships desktop natives for x86 only", arch.contains("86") || arch.contains("amd64"));
		if (app != null)
			return;
		Gdx.gl = Gdx.gl20 = fake(GL20.class, (proxy, m, args) -> {
			if (m.getName().startsWith("glDraw") && args[0].equals(GL20.GL_LINES))
				linesDrawn++;
			// Shaders compile and link, every object gets a name
			if (args != null && args.length == 3 && args[2] instanceof IntBuffer)
				((IntBuffer) args[2]).put(0, 1);
			return m.getReturnType() == int.class ? Integer.valueOf(1) : empty(m.getReturnType());
		});
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.renderInterval = 0.002f;
		app = new HeadlessApplication(new ApplicationAdapter() {
			public void render() {
				try {
					if (game != null && failure == null)
						game.render();
				} catch (Throwable t) {
					failure = t;
				}
			}
		}, config);
		Gdx.graphics = fake(Graphics.class, (proxy, m, args) -> {
			String n = m.getName();
			if (n.equals("getWidth")) return windowWidth;
			if (n.equals("getHeight")) return windowHeight;
			if (n.endsWith("DeltaTime")) return 1 / 60f;
			if (n.equals("getGL20")) return Gdx.gl20;
			return empty(m.getReturnType());
		});
		Gdx.input = fake(Input.class, (proxy, m, args) -> {
			String n = m.getName();
			if (n.equals("setInputProcessor")) processor = (InputProcessor) args[0];
			if (n.equals("getInputProcessor")) return processor;
			if (n.equals("getX")) return mouseX;
			if (n.equals("getY")) return mouseY;
			if (n.equals("isButtonPressed") || n.equals("isKeyPressed")) return pressed.contains(args[0]);
			return empty(m.getReturnType());
		});
	}

	public static void windowSize(int width, int height) {
		windowWidth = width;
		windowHeight = height;
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(GameRig.class.getClassLoader(), new Class[] { type }, handler);
	}

	private static Object empty(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		if (type == String.class) return "";
		return null;
	}

	/*
	 * Forgets every stored value, as a new install does
	 */
	public static void freshInstall() {
		start();
		run(() -> {
			Gdx.app.getPreferences("moveboxes").clear();
			Gdx.app.getPreferences("moveboxes").flush();
			Gdx.app.getPreferences("moveboxes.settings").clear();
			Gdx.app.getPreferences("moveboxes.settings").flush();
			setStatic(LevelManager.class, "levelGroups", null);
		});
	}

	/*
	 * Creates a game as the launcher does and lets the loop render it
	 */
	public static MoveBoxesGame launch() {
		start();
		final MoveBoxesGame newGame = new MoveBoxesGame();
		run(() -> {
			game = null;
			newGame.create();
			game = newGame;
		});
		return newGame;
	}

	public static <T> T call(Callable<T> task) {
		if (failure != null)
			throw new AssertionError("the render loop failed", failure);
		FutureTask<T> future = new FutureTask<T>(task);
		Gdx.app.postRunnable(future);
		try {
			return future.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void run(final Runnable task) {
		call(() -> {
			task.run();
			return null;
		});
	}

	/*
	 * Lets the game run until the condition holds, or fails after the timeout
	 */
	public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			pause(20);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/*
	 * Presses at a point of the world, in world pixels
	 */
	public static void touchDown(final float x, final float y, final int button) {
		run(() -> {
			moveMouse(x, y);
			pressed.add(button);
			processor.touchDown(mouseX, mouseY, 0, button);
		});
	}

	public static void touchDragged(final float x, final float y) {
		run(() -> {
			moveMouse(x, y);
			processor.touchDragged(mouseX, mouseY, 0);
		});
	}

	public static void touchUp(final int button) {
		run(() -> {
			pressed.remove(button);
			processor.touchUp(mouseX, mouseY, 0, button);
		});
	}

	private static void moveMouse(float x, float y) {
		mouseX = Math.round(x * windowWidth / AppSettings.WORLD_WIDTH);
		mouseY = Math.round(windowHeight - y * windowHeight / AppSettings.WORLD_HEIGHT);
	}

	public static void tap(float x, float y) {
		touchDown(x, y, Input.Buttons.LEFT);
		touchUp(Input.Buttons.LEFT);
	}

	/*
	 * Drags with the mouse from one point to another in small steps, letting frames pass
	 */
	public static void drag(Vector2 from, Vector2 to) {
		touchDown(from.x, from.y, Input.Buttons.LEFT);
		for (int i = 1; i <= 10; i++) {
			touchDragged(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
			pause(30);
		}
		pause(300);
		touchUp(Input.Buttons.LEFT);
	}

	/*
	 * Drags the box of one cell onto the other, a little past its centre as a finger does, and
	 * waits until the board rests again
	 */
	public static void move(Screen screen, BoxMeta from, BoxMeta to) {
		Vector2 a = from.getPosition().cpy().scl(AppSettings.PIXELS_PER_METER);
		Vector2 b = to.getPosition().cpy().scl(AppSettings.PIXELS_PER_METER);
		drag(a, b.sub(a).scl(1.2f).add(a));
		waitForRest(screen);
	}

	/*
	 * Waits until no box moves and no drag is waiting to count, twice, so a match found in the
	 * last frame has been removed too
	 */
	public static void waitForRest(final Screen screen) {
		Callable<Boolean> resting = () -> {
			for (Box box : GameRig.<List<Box>>field(screen, "boxes"))
				if (box.body.isAwake())
					return false;
			return GameRig.<List<?>>field(screen, "tempMovements").isEmpty();
		};
		for (int i = 0; i < 2; i++) {
			waitUntil("the boxes to rest", 30000, resting);
			pause(100);
		}
	}

	public static Screen screen(final MoveBoxesGame game) {
		return call(() -> game.getScreen());
	}

	/*
	 * The text button of the screen that reads the text, or null
	 */
	public static TextButton button(final Screen screen, final String text) {
		return call(() -> find(((AbstractScreen) screen).getStage().getRoot(), text));
	}

	private static TextButton find(Group group, String text) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text))
				return (TextButton) actor;
			if (actor instanceof Group && find((Group) actor, text) != null)
				return find((Group) actor, text);
		}
		return null;
	}

	/*
	 * Opens a level as the level grid's click does, once its boxes rest
	 */
	public static Screen play(final MoveBoxesGame game, final int group, final int index) {
		run(() -> {
			PlayScreen.currentLevelGroup = group;
			PlayScreen.currentLevelIndex = index;
			game.setScreen(new PlayScreen(game, "Play Screen"));
		});
		waitForRest(screen(game));
		return screen(game);
	}

	/*
	 * Plays the level's hint moves, which are its solution
	 */
	public static void solve(Screen screen) {
		Level level = field(screen, "level");
		if (level.isTraining())
			tap(1, 1);
		for (int i = 0; i < level.getHintList().size(); i += 2)
			move(screen, level.getHintList().get(i), level.getHintList().get(i + 1));
	}

	/*
	 * The live textures and meshes; a screen that is left must release its own
	 */
	public static String resources() {
		return call(() -> Texture.getNumManagedTextures() + " " + Mesh.getManagedStatus());
	}

	public static int count(final Screen screen, final String listField) {
		return call(() -> GameRig.<List<?>>field(screen, listField).size());
	}

	public static void click(final Actor actor) {
		pause(50);
		Vector2 centre = call(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		tap(centre.x, centre.y);
	}

	public static void key(final int keycode) {
		run(() -> {
			pressed.add(keycode);
			processor.keyDown(keycode);
			processor.keyUp(keycode);
			pressed.remove(keycode);
		});
	}

	public static void hold(int keycode) {
		pressed.add(keycode);
	}

	public static void letGo(int keycode) {
		pressed.remove(keycode);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void setStatic(Class<?> owner, String name, Object value) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
