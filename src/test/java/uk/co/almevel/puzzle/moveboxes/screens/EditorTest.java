/*
 * Drives a launched game through GameRig to test the level editor. The first test places and
 * removes boxes by mouse, changes the box type and the turn count, records a hint pair, saves the
 * level as one printed line and parses it back, then simulates, undoes, resets and leaves for the
 * main menu. A second test checks that undo restores a box that was removed and placed again,
 * after simulate has been pressed several times. The third captures what opening the editor
 * prints, and the last compares the Box2D debug lines drawn with test mode off and on. Every test
 * starts from GameRig.freshInstall, and screen state is read through field names given as strings.
 */
package uk.co.almevel.puzzle.moveboxes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.GameRig;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.entities.Box;
import uk.co.almevel.puzzle.moveboxes.entities.BoxMeta;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

/**
 * Jobs 12, 13 and 14: the level editor, the level distribution it prints when it opens, and the
 * Box2D debug view.
 */
public class EditorTest {

	/**
	 * Captures everything written to System.out while the action runs. The original stream is
	 * restored in finally, so a check that fails inside the action does not leave later output
	 * captured. The bytes become text in the platform default charset.
	 */
	private static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/**
	 * Gives the pixel centre of a grid cell. In metres, x steps by cellSize per column and adds
	 * LINE_WIDTH plus half a box, while y starts 3.5 up and steps by boxSize per row. For row 1,
	 * column 2 the metre point is (2*cellSize + LINE_WIDTH + boxSize/2, 3.5 + 1.5*boxSize), and it
	 * is then scaled by PIXELS_PER_METER.
	 */
	private static Vector2 cellCentre(int row, int column) {
		return new Vector2(column * LevelManager.cellSize + LevelManager.LINE_WIDTH + LevelManager.boxSize / 2,
				3.5f + row * LevelManager.boxSize + LevelManager.boxSize / 2).scl(AppSettings.PIXELS_PER_METER);
	}

	/**
	 * Taps the cell centre, then waits for the editor to come to rest before returning, so the
	 * count and field checks that follow see the result of the tap.
	 */
	private static void leftClick(int row, int column, Screen editor) {
		Vector2 at = cellCentre(row, column);
		GameRig.tap(at.x, at.y);
		GameRig.waitForRest(editor);
	}

	@Test
	public void editorBuildsSavesAndSimulatesALevel() {
		GameRig.freshInstall();
		// The flag is set before launch; the assertion below checks that the first screen shown is
		// then the editor.
		MainMenuScreen.canCreationStart = true;
		final MoveBoxesGame game = GameRig.launch();
		final Screen editor = GameRig.screen(game);
		assertTrue(editor instanceof LevelCreationScreen);

		// Boxes of type 0 at row 0, columns 0, 1 and 3; type 1 at row 0 column 2 and row 1 columns 1 and 2
		leftClick(0, 0, editor);
		leftClick(0, 1, editor);
		leftClick(0, 3, editor);
		// Column 5 uses separate touchDown and touchUp calls so the mouse button can be chosen. A
		// left press adds a fourth box, and a right press on the same spot removes it, bringing
		// the count back to three.
		Vector2 extra = cellCentre(0, 5);
		GameRig.touchDown(extra.x, extra.y, Input.Buttons.LEFT);
		GameRig.touchUp(Input.Buttons.LEFT);
		assertEquals(4, GameRig.count(editor, "boxes"));
		GameRig.touchDown(extra.x, extra.y, Input.Buttons.RIGHT);
		GameRig.touchUp(Input.Buttons.RIGHT);
		assertEquals(3, GameRig.count(editor, "boxes"));
		// One press moves the current type from 0 to 1, so the next three clicks place type 1
		// boxes.
		GameRig.click(GameRig.field(editor, "incBTBtn"));
		assertEquals(1, (int) GameRig.<Integer>field(editor, "currentBoxType"));
		leftClick(0, 2, editor);
		leftClick(1, 1, editor);
		leftClick(1, 2, editor);

		Level level = GameRig.field(editor, "level");
		int turns = level.getTurnCount();
		// Two raises and one lower leave the turn count one above its start.
		GameRig.click(GameRig.field(editor, "incTCBtn"));
		GameRig.click(GameRig.field(editor, "incTCBtn"));
		GameRig.click(GameRig.field(editor, "lowerTCBtn"));
		assertEquals(turns + 1, level.getTurnCount());

		// Ctrl+click records the two cells of a hint, the second one empty; a click in a cell's
		// lower left quarter counts for that cell
		GameRig.hold(Input.Keys.CONTROL_LEFT);
		// This is a quarter of a cell's width and of a box's height, in pixels. Subtracting it
		// from a cell centre moves the tap halfway toward the cell's lower left corner, while
		// staying inside the same cell.
		Vector2 quarter = new Vector2(LevelManager.cellSize, LevelManager.boxSize).scl(AppSettings.PIXELS_PER_METER / 4f);
		Vector2 hintFirst = cellCentre(0, 3).sub(quarter), hintSecond = cellCentre(1, 3).sub(quarter);
		GameRig.tap(hintFirst.x, hintFirst.y);
		GameRig.tap(hintSecond.x, hintSecond.y);
		GameRig.letGo(Input.Keys.CONTROL_LEFT);
		// Still six boxes: recording a hint adds none, not even for its empty second cell.
		assertEquals(6, GameRig.count(editor, "boxes"));

		// The line holds the turn count, then the hint as type,row,column triples, with type -1
		// for the empty cell at row 1, column 3, then every box as a triple; each triple ends in
		// ":,". The boxes are listed here in row then column order, not in the order they were
		// placed, and the indices used further down rely on that.
		String line = printed(() -> GameRig.click(GameRig.field(editor, "saveBtn"))).trim();
		assertEquals((turns + 1) + " 0,0,3:,-1,1,3:, 0,0,0:,0,0,1:,1,0,2:,0,0,3:,1,1,1:,1,1,2:,", line);
		Level saved = GameRig.call(() -> LevelManager.readLevel(0, 1, line));
		assertEquals(turns + 1, saved.getTurnCount());
		assertEquals(6, saved.getBoxMetas().size());
		// Each parsed entry must match some live box of its type within 0.2 metres. Matching by
		// search makes the order of the editor's own list irrelevant.
		for (BoxMeta bm : saved.getBoxMetas()) {
			boolean found = false;
			for (Box box : GameRig.<List<Box>>field(editor, "boxes"))
				found |= box.getBoxType() == bm.getType() && box.body.getPosition().dst(bm.getPosition()) < 0.2f;
			assertTrue(found);
		}

		// Simulate: swapping columns 2 and 3 makes a run of 0s, then the 1s fall into a run
		GameRig.click(GameRig.field(editor, "simulateBtn"));
		// The editor's level is world 1's first, a training level: the first tap only starts it
		GameRig.tap(1, 1);
		// In the saved order, entries 2 and 3 are row 0, columns 2 and 3, of types 1 and 0.
		// Swapping them makes row 0 read 0 0 0 1, and the one movement then clears all six boxes.
		BoxMeta left = saved.getBoxMetas().get(2), right = saved.getBoxMetas().get(3);
		GameRig.move(editor, right, left);
		assertEquals(0, GameRig.count(editor, "boxes"));
		assertEquals(1, GameRig.count(editor, "movements"));
		assertTrue(GameRig.call(() -> GameRig.<Actor>field(editor, "doneBtn").getX() >= 0));

		// Undo takes the board back to the six placed boxes with no movement recorded.
		GameRig.click(GameRig.field(editor, "undoBtn"));
		GameRig.waitForRest(editor);
		assertEquals(6, GameRig.count(editor, "boxes"));
		assertEquals(0, GameRig.count(editor, "movements"));

		// The resources text must be the same before and after reset, and the rebuilt editor
		// starts with no boxes.
		String resources = GameRig.resources();
		GameRig.click(GameRig.field(editor, "resetBtn"));
		assertTrue(GameRig.screen(game) instanceof LevelCreationScreen);
		assertEquals(resources, GameRig.resources());
		assertEquals(0, GameRig.count(GameRig.screen(game), "boxes"));
		// Leaving the editor does not open it again by itself
		GameRig.key(Input.Keys.ESCAPE);
		GameRig.key(Input.Keys.ESCAPE);
		GameRig.key(Input.Keys.ESCAPE);
		assertTrue(GameRig.screen(game) instanceof MainMenuScreen);
		// The main menu reached by Escape holds boxes of its own, so its count is above zero.
		assertTrue(GameRig.count(GameRig.screen(game), "boxes") > 0);
	}

	@Test
	public void undoPutsBackEachBoxAfterARemovalAndRepeatedSimulateToggles() {
		GameRig.freshInstall();
		MainMenuScreen.canCreationStart = true;
		final MoveBoxesGame game = GameRig.launch();
		final Screen editor = GameRig.screen(game);
		// Row 0 reads 0 0 1 0 once its first box is removed and placed again
		leftClick(0, 0, editor);
		leftClick(0, 1, editor);
		leftClick(0, 3, editor);
		Vector2 first = cellCentre(0, 0);
		GameRig.touchDown(first.x, first.y, Input.Buttons.RIGHT);
		GameRig.touchUp(Input.Buttons.RIGHT);
		leftClick(0, 0, editor);
		GameRig.click(GameRig.field(editor, "incBTBtn"));
		leftClick(0, 2, editor);
		// Copies are taken now because libGDX's Body.getPosition returns a vector that the body
		// keeps updating, and the live box list may change as boxes clear.
		List<Box> placed = new ArrayList<Box>(GameRig.<List<Box>>field(editor, "boxes"));
		List<Vector2> positions = new ArrayList<Vector2>();
		for (Box box : placed)
			positions.add(box.body.getPosition().cpy());

		// Simulate is pressed three times, an odd number. The tap after it then only starts the
		// training level, as in the first test.
		for (int i = 0; i < 3; i++)
			GameRig.click(GameRig.field(editor, "simulateBtn"));
		GameRig.tap(1, 1);
		// The sub call turns `to` in place into the step from column 3 to column 2. Scaling that
		// step by 1.2 and adding `from` gives an end point 20% past the column 2 centre. Row 0,
		// which reads 0 0 1 0, becomes 0 0 0 1, so three boxes clear and one remains.
		Vector2 from = cellCentre(0, 3), to = cellCentre(0, 2);
		GameRig.drag(from, to.sub(from).scl(1.2f).add(from));
		GameRig.waitForRest(editor);
		assertEquals(1, GameRig.count(editor, "boxes"));

		GameRig.click(GameRig.field(editor, "undoBtn"));
		GameRig.waitForRest(editor);
		List<Box> boxes = GameRig.field(editor, "boxes");
		// Undo must bring back all four boxes, each with its type and within 0.1 metres of where
		// it was recorded.
		assertEquals(4, boxes.size());
		for (int i = 0; i < placed.size(); i++) {
			boolean found = false;
			for (Box box : boxes)
				found |= box.getBoxType() == placed.get(i).getBoxType() && box.body.getPosition().dst(positions.get(i)) < 0.1f;
			assertTrue("box back at " + positions.get(i), found);
		}
	}

	@Test
	public void openingTheEditorDealsTheTempLevelLinesToTheWorlds() {
		GameRig.freshInstall();
		final MoveBoxesGame game = GameRig.launch();
		// The editor is opened directly inside GameRig.run, without setting canCreationStart, and
		// only what its opening prints is captured.
		String out = printed(() -> GameRig.run(() -> game.setScreen(new LevelCreationScreen(game, "Creation Screen"))));
		List<String> printedLines = Arrays.asList(out.split("\n"));
		// Eight lines, two for each turn limit: the first world takes them all
		assertTrue(printedLines.contains("0 : 8"));
		String file = GameRig.call(() -> Gdx.files.internal("data/tempLevel.txt").readString());
		// Each line of data/tempLevel.txt must appear among the printed lines, wrapped in double
		// quotes and followed by a comma.
		for (String levelLine : file.split("\n"))
			assertTrue(levelLine, printedLines.contains("\"" + levelLine + "\","));
	}

	@Test
	public void testModeDrawsTheBox2dOutlines() {
		GameRig.freshInstall();
		MoveBoxesGame game = GameRig.launch();
		GameRig.play(game, 0, 0);
		// The counter is cleared so that only lines drawn during each pause are counted. Test mode
		// is switched off again in finally, so a failing check does not leave it on for later
		// tests.
		GameRig.linesDrawn = 0;
		GameRig.pause(100);
		assertEquals(0, GameRig.linesDrawn);
		AppSettings.setTestMode(true);
		try {
			GameRig.pause(100);
			assertTrue(GameRig.linesDrawn > 0);
		} finally {
			AppSettings.setTestMode(false);
		}
	}
}
