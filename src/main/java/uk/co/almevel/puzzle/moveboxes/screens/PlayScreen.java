/*
 * Runs one level of a box-swapping puzzle as a libGDX screen on top of a Box2D world. Touches
 * select a sleeping box and record a trail of points; once the trail shows a clear direction,
 * mouse and rope joints drag the box while its neighbour in that direction is moved the opposite
 * way. Each frame render calls update, then draw. When no finger is down, update commits finished
 * drags as counted moves, removes runs of three or more same-type boxes with particle effects, and
 * shows the done or retry button once the board is empty. Undo restores positions from the
 * snapshot in the last move. Static fields carry the chosen level between screen instances, and
 * reset, retry and done each build a fresh screen.
 */
package uk.co.almevel.puzzle.moveboxes.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.almevel.core.data.LanguagesManager;
import uk.co.almevel.core.screens.AbstractScreen;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.BlockLine;
import uk.co.almevel.puzzle.moveboxes.entities.Box;
import uk.co.almevel.puzzle.moveboxes.entities.BoxMeta;
import uk.co.almevel.puzzle.moveboxes.entities.Category;
import uk.co.almevel.puzzle.moveboxes.entities.Hint;
import uk.co.almevel.puzzle.moveboxes.entities.Land;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;
import uk.co.almevel.puzzle.moveboxes.entities.Line;
import uk.co.almevel.puzzle.moveboxes.entities.Movement;
import uk.co.almevel.puzzle.moveboxes.menu.PlayScreenHintMenu;

/**
 * Also serves as the world's ContactFilter, so whether two fixtures touch is decided by
 * shouldCollide from their category and mask bits.
 */
public class PlayScreen extends AbstractScreen implements Screen, ContactFilter {

	/**
	 * The constructor sets GAME_RUNNING; update and draw switch on these values to pick the
	 * per-state logic.
	 */
	static final int GAME_READY = 0;
	static final int GAME_RUNNING = 1;
	static final int GAME_PAUSED = 2;
	static final int GAME_LEVEL_END = 3;
	static final int GAME_OVER = 4;

	/**
	 * The constructor reads score: when it is zero, the ad counter is increased and an ad is
	 * shown. Both back keys set it to zero.
	 */
	public static int score = 0;
	public static float time = 0f;
	public static String timeStr;
	/**
	 * Level group and index of the level to load. show reads them, and the done button increments
	 * the index before building the next screen.
	 */
	public static int currentLevelGroup = 0;
	public static int currentLevelIndex = 0;
	public static String failReason;
	public static int coinCollected = 0;

	/**
	 * Running explosion effects drawn each frame. Completed ones are dropped from this list in
	 * removeEndedParticles.
	 */
	private List<ParticleEffectPool.PooledEffect> particleEffects = new ArrayList<ParticleEffectPool.PooledEffect>();
	/**
	 * Boxes still on the board. Matched boxes are removed from here only, so initialBoxes still
	 * holds them and undo can bring them back.
	 */
	private List<Box> boxes = new ArrayList<Box>();
	private List<Box> initialBoxes = new ArrayList<Box>();
	/**
	 * Blocking bar parked at x 10 m on the top edge while idle. changeUpperLinePosition moves it
	 * above the grabbed box's column, and it is parked again once everything sleeps.
	 */
	private BlockLine upperLine;
	/**
	 * Rope joints pinning the box two cells above during an UP drag. They are destroyed in
	 * updateRunning once no finger is down and all boxes sleep.
	 */
	private List<RopeJoint> upperRopeJoints = new ArrayList<RopeJoint>();

	private Land land;
	private World world;
	private Box2DDebugRenderer debugRenderer;

	public enum Direction {
		LEFT, RIGHT, DOWN, UP, NONE
	}

	/**
	 * Swipe direction locked for the current drag. checkAndMoveBox only accepts a direction while
	 * this is NONE or already equal to it, and touchUp resets it.
	 */
	private Direction direction = Direction.NONE;
	/**
	 * movements are committed moves: their count is checked against the level's turn limit, and
	 * they form the undo stack. tempMovements hold drags ended at touchUp that wait until the box
	 * falls asleep.
	 */
	private List<Movement> movements = new ArrayList<Movement>();
	private List<Movement> tempMovements = new ArrayList<Movement>();
	private Level level;
	/**
	 * Box grabbed at touchDown. It is set only when its body is asleep and stays null otherwise,
	 * which disables dragging.
	 */
	private Box activeBox;
	/**
	 * Neighbours of the active box found by checkSideBoxes, one cell up, two cells up, down, left
	 * and right. Null means the cell is empty.
	 */
	private Box boxUp;
	private Box boxSecondUp;
	private Box boxDown;
	private Box boxLeft;
	private Box boxRight;
	/**
	 * mouseJoint pulls the active box toward the finger. ropeJoint keeps it within cellSize of its
	 * original position. relativeRopeJoint is a zero-length rope that pins either the active box
	 * at a limit or the box above it during a DOWN drag.
	 */
	private MouseJoint mouseJoint;
	private MouseJointDef mouseJointDef;
	private RopeJoint ropeJoint;
	private RopeJoint relativeRopeJoint;
	/**
	 * Built in show from consecutive pairs of the level's hint list.
	 */
	private List<Hint> hints = new ArrayList<Hint>();
	/**
	 * Pixel rectangle of the visible hint outline. While non-null, processHint does nothing; it is
	 * cleared when a move is committed.
	 */
	private Rectangle hintSprite;
	private Texture hintTexture;
	/**
	 * Set to false once the level ends and back to true by undo, so hints cannot be used on a
	 * finished board.
	 */
	private boolean isHintPressable = true;
	private List<Button> buttons = new ArrayList<Button>();
	private float cellSize;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	/**
	 * Drag trail in camera pixel coordinates. Element 0 is the touchDown point, and checkDirection
	 * compares every later point against the ones before it.
	 */
	private List<Vector3> touchPoints = new ArrayList<Vector3>();
	/**
	 * True between touchDown and touchUp. While set, updateRunning neither commits moves nor
	 * checks for matches or level end.
	 */
	private boolean isTouchActive;
	float angle = 0;

	private Game game;
	int state;

	private TextButton doneBtn;
	private TextButton retryBtn;
	private float bigButtonSize;
	private float bigBtnY;
	private float bigBtnX;
	private float trainingHeight;
	private float trainingWidth;
	private Vector2 trainingPos;
	private boolean isTrainingTextureShowed;
	private LanguagesManager languageManager;
	private PlayScreenHintMenu hintMenu;
	private Label hintLabel;
	private Button resetBtn;
	private Button undoBtn;
	private Button hintBtn;
	/**
	 * Reused for each unprojection so no new vector is made per event.
	 */
	Vector3 touchPoint;
	private ParticleEffect effectExplosion;
	private ParticleEffectPool effectPoolExplosion;

	/**
	 * Because screens are rebuilt on every reset, retry or next level, this runs once per attempt.
	 * Static timing fields are cleared each time, but score is not.
	 */
	public PlayScreen(final Game game, String screenName) {
		super(game, screenName);
		this.game = game;

		if(score == 0){
			GameData.increaseAdCount();
			MoveBoxesGame.showAd();
		}

		resetData();

		state = GAME_RUNNING;

		touchPoint = new Vector3();

		languageManager = LanguagesManager.getInstance();

		hintMenu = new PlayScreenHintMenu();
		
		this.effectExplosion = new ParticleEffect();
		// The HD particle file is used when viewportRatio is 2 or more. The pool then copies this
		// effect, starting with 20 and holding at most 100 free instances.
		if(AppSettings.viewportRatio < 2){
			this.effectExplosion.load(Gdx.files.internal("data/effects/particleExplosion.p"), Gdx.files.internal("data/effects"));
		}
		else{
			this.effectExplosion.load(Gdx.files.internal("data/effects/particleExplosionHD.p"), Gdx.files.internal("data/effects"));
		}
		this.effectPoolExplosion = new ParticleEffectPool(this.effectExplosion, 20, 100);
	}

	private void resetData() {
		timeStr = "00:00";
		time = 0f;
		coinCollected = 0;
		failReason = "";
	}

	/**
	 * Builds everything a level needs in this order: input, physics world and walls, boxes, hints,
	 * camera, UI buttons, and finally the upper bar. The InputMultiplexer offers each event to the
	 * game adapter first and then to the stage. keyDown always returns true, so keys never reach
	 * the stage. The touch handlers return InputAdapter's false, so buttons still receive touches.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void show() {

		final PlayScreen screen = this;
		InputAdapter inputAdapter = new InputAdapter() {

			// Back and Escape act the same way: clear score, then close the hint menu if it is
			// open, otherwise leave for level selection. Every key is consumed.
			public boolean keyDown(int keycode) {
				switch (keycode) {
				// Android Back Button ID
				case Input.Keys.BACK:
					score = 0;
					if (hintMenu.isActive())
						hintMenu.sendAwayMenu(screen);
					else
						game.setScreen(new LevelSelectionScreen(game,
								"Level Screen"));
					break;

				// PC back button ID
				case Input.Keys.ESCAPE:
					score = 0;
					if (hintMenu.isActive())
						hintMenu.sendAwayMenu(screen);
					else
						game.setScreen(new LevelSelectionScreen(game,
								"Level Screen"));
					break;

				default:
					break;
				}

				return true;
			}

			public boolean keyUp(int keycode) {
				return true;
			}

			// Any rope left from an earlier drag is destroyed and the trail restarted. While the
			// hint menu is open, a touch outside it only closes it. On a training level the first
			// touch only dismisses the overlay. Otherwise the point is stored as the trail start
			// even when it hits no box.
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer,
					int button) {
				isTouchActive = true;
				activeBox = null;
				if (ropeJoint != null) {
					world.destroyJoint(ropeJoint);
					ropeJoint = null;
				}

				touchPoints.clear();

				camera.unproject(touchPoint.set(Gdx.input.getX(),
						Gdx.input.getY(), 0));

				if (hintMenu.isActive()) {
					boolean isContain = hintMenu.contains(touchPoint.x,
							touchPoint.y);
					if (!isContain) {
						hintMenu.sendAwayMenu(screen);
					}

				} else {
					if (level.isTraining() && !isTrainingTextureShowed) {
						isTrainingTextureShowed = true;
					} else {
						// The first box under the finger ends the search. An awake box is not
						// grabbed, so boxes still moving cannot be dragged. For a sleeping box,
						// its neighbours and the upper bar are set up from its current position.
						for (Box box : boxes) {
							if (box.contains(touchPoint.x, touchPoint.y)) {
								if (!box.body.isAwake()) {
									activeBox = box;
									// set active box original position
									activeBox.updateOriginalPosition();
									resetSideBoxes();
									checkSideBoxes();
									changeUpperLinePosition();
								}
								break;
							}
						}

						Vector3 tmp = new Vector3();
						tmp.set(touchPoint.x, touchPoint.y, 0f);
						touchPoints.add(tmp);

						switch (state) {
						case GAME_READY:
							break;
						case GAME_RUNNING:
							break;
						case GAME_PAUSED:
							break;
						case GAME_LEVEL_END:
							break;
						case GAME_OVER:
							break;
						}
					}
				}

				return super.touchDown(screenX, screenY, pointer, button);
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {

				// Without a grabbed box, drags are ignored. The mouse joint is created on the
				// first drag event, when the trail still holds only the touchDown point, so a
				// plain tap never attaches joints.
				if (activeBox != null) {
					if (touchPoints.size() == 1)
						createMouseJoint();

					camera.unproject(touchPoint.set(Gdx.input.getX(),
							Gdx.input.getY(), 0));

					Vector3 tmp = new Vector3();
					tmp.set(touchPoint.x, touchPoint.y, 0f);
					touchPoints.add(tmp);

					checkAndMoveBox();
				}

				return super.touchDragged(screenX, screenY, pointer);
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer,
					int button) {
				// A drag that reached a direction is recorded as a pending move and judged later,
				// once its box sleeps. All three drag joints are then released and neighbour
				// categories restored, so the next touch starts clean.
				if (activeBox != null) {
					// check and add movement if any direction!
					if (direction != Direction.NONE)
						checkAndAddTempMovement();
					activeBox.changeCategory(Category.BOX);
				}

				if (mouseJoint != null) {
					world.destroyJoint(mouseJoint);
					mouseJoint = null;
				}
				if (relativeRopeJoint != null) {
					world.destroyJoint(relativeRopeJoint);
					relativeRopeJoint = null;
				}
				if (ropeJoint != null) {
					world.destroyJoint(ropeJoint);
					ropeJoint = null;
				}
				resetSideBoxes();
				direction = Direction.NONE;
				isTouchActive = false;

				return super.touchUp(screenX, screenY, pointer, button);
			}
		};

		Gdx.input.setInputProcessor(
				new InputMultiplexer(inputAdapter, getStage()));

		// Gravity of -1.81 pulls boxes down after a swap, and sleeping is allowed;
		// isAllBoxesSleeping relies on that to tell when the board has settled.
		world = new World(new Vector2(0, -1.81f), true);
		world.setContactFilter(this);
		level = LevelManager.getLevel(currentLevelGroup, currentLevelIndex);
		if (level.isTraining()) {
			// Training overlay sized 12 by 8 meters in pixels and centred on the screen.
			this.trainingWidth = AppSettings.PIXELS_PER_METER * 12;
			this.trainingHeight = AppSettings.PIXELS_PER_METER * 8;
			this.trainingPos = new Vector2();
			this.trainingPos.x = (AppSettings.WORLD_WIDTH - this.trainingWidth) / 2f;
			this.trainingPos.y = (AppSettings.WORLD_HEIGHT - this.trainingHeight) / 2f;
		}
		
		// Four static land bodies: walls just outside the left and right edges, a band at the top,
		// and a 3.5 m floor centred at 1.75 m, so its top edge lies at y 3.5. Each call overwrites
		// land, so it ends as the floor, which is bodyA of every joint below.
		land = new Land(world,
				1f,
				AppSettings.WORLD_HEIGHT_METER,
				new Vector2(-0.5f, AppSettings.WORLD_HEIGHT_METER / 2f),
				level.getLandTexture());

		land = new Land(world,
				1f,
				AppSettings.WORLD_HEIGHT_METER,
				new Vector2(AppSettings.WORLD_WIDTH_METER + 0.5f,
						AppSettings.WORLD_HEIGHT_METER / 2f),
				level.getLandTexture());

		// create up land
		land = new Land(world,
				AppSettings.WORLD_WIDTH_METER,
				2.0f,
				new Vector2(AppSettings.WORLD_WIDTH_METER / 2f,
						AppSettings.WORLD_HEIGHT_METER),
				level.getLandTexture());

		// create bottom land
		land = new Land(world,
				AppSettings.WORLD_WIDTH_METER,
				3.5f,
				new Vector2(AppSettings.WORLD_WIDTH_METER / 2f, 1.75f),
				level.getLandTexture());

		// create lines
		float lineWidth = LevelManager.LINE_WIDTH;
		float lineHeight = AppSettings.WORLD_HEIGHT_METER;
		float boxSize = LevelManager.boxSize;
		// Six dividers placed one column pitch apart, boxSize plus two line widths, which
		// separates seven columns. With boxSize 2 and width 0.1, the first sits at x 2.25 and the
		// sixth at 13.25.
		for (int i = 1; i < 7; i++) {
			new Line(world,
					lineWidth,
					lineHeight,
					new Vector2((boxSize + (2 * lineWidth)) * i + (lineWidth / 2f), lineHeight / 2f));
		}

		// create boxes
		cellSize = LevelManager.cellSize;
		for (BoxMeta boxMeta : level.getBoxMetas()) {
			// Cell index row times 7 plus column gives each grid cell a distinct key, used by
			// Movement snapshots. Boxes are made 1% smaller than a cell so neighbours do not
			// overlap.
			int index = boxMeta.getRowIndex() * 7 + boxMeta.getColumnIndex();
			Box box = new Box(index,
					boxMeta.getType(),
					world,
					boxSize * 0.99f,
					boxSize * 0.99f,
					new Vector2(boxMeta.getPosition()),
					boxMeta.getBoxTexture(),
					cellSize);
			box.updateOriginalPosition();
			boxes.add(box);
		}

		initialBoxes.addAll(boxes);

		// make hints
		for (int i = 0; i < level.getHintList().size(); i++) {
			Hint hint = new Hint(level.getHintList().get(i),
					level.getHintList().get(++i));
			hints.add(hint);
		}

		// setup camera
		camera = new OrthographicCamera();
		// The stage shares this camera, so UI widgets and game sprites use the same pixel world
		// coordinates.
		getStage().getViewport().setCamera(camera);

		camera.setToOrtho(false, AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT);

		// setup sprite batch
		batch = new SpriteBatch();

		debugRenderer = new Box2DDebugRenderer();

		setUpMenu();

		Button.ButtonStyle backMenuStyle = new TextButton.TextButtonStyle(
				new TextureRegionDrawable(new TextureRegion(Assets.backMenuButton)),
				new TextureRegionDrawable(new TextureRegion(Assets.backMenuButtonPressed)),
				new TextureRegionDrawable(new TextureRegion(Assets.backMenuButton)),
				Assets.font);

		float backBtnHeight = 42 * AppSettings.viewportRatio;
		Button backMenuBtn = new Button(backMenuStyle);
		Color lb = backMenuBtn.getColor();
		backMenuBtn.setColor(lb.r, lb.g, lb.b, 1f);
		backMenuBtn.setPosition(
				0f,
				AppSettings.WORLD_HEIGHT - backBtnHeight);
		backMenuBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				game.setScreen(new LevelSelectionScreen(game,
						"Level Size Selection"));
			}
		});
		getStage().addActor(backMenuBtn);

		// Button size and spacing come from meters and viewportRatio. Buttons are laid right to
		// left from the top-right corner: reset, undo, then hint. Both spacing values are equal,
		// so posY uses the same margin as posX.
		float btnSize = 1.9f * AppSettings.PIXELS_PER_METER;
		float posXFirstIteration = btnSize + (10 * AppSettings.viewportRatio);
		float posYFirstIteration = btnSize + (10 * AppSettings.viewportRatio);

		// reset, undo, hint
		float posX = AppSettings.WORLD_WIDTH - posXFirstIteration;
		float posY = AppSettings.WORLD_HEIGHT - posXFirstIteration;

		// reset button
		this.resetBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(Assets.refreshButton)),
				new TextureRegionDrawable(new TextureRegion(Assets.refreshButtonPressed)));

		this.resetBtn.setSize(btnSize, btnSize);
		this.resetBtn.setPosition(
				posX,
				posY);
		getStage().addActor(resetBtn);

		buttons.add(this.resetBtn);
		this.resetBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				// Reset builds a new screen; setScreen calls hide on this one, which disposes its
				// world.
				game.setScreen(new PlayScreen(game,
						"Play Screen"));
			}
		});

		// undo button
		posX -= posYFirstIteration;
		this.undoBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(Assets.undoButton)),
				new TextureRegionDrawable(new TextureRegion(Assets.undoButtonPressed)));

		this.undoBtn.setSize(btnSize, btnSize);
		this.undoBtn.setPosition(
				posX,
				posY);

		getStage().addActor(this.undoBtn);
		buttons.add(this.undoBtn);
		this.undoBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				undoMovement();
			}
		});

		// hint button
		Label.LabelStyle ls = new Label.LabelStyle(Assets.font, Color.YELLOW);
		// The width of "99" reserves room for a two-digit hint count between the hint and undo
		// buttons.
		String text = "99";
		BitmapFont.TextBounds tb = Assets.font.getBounds(text);
		posX = posX - tb.width - posYFirstIteration
				- (1.5f * AppSettings.viewportRatio);

		hintLabel = new Label(String.valueOf(GameData.getHintCount()), ls);
		this.hintLabel.setPosition(
				posX + btnSize + (1.5f * AppSettings.viewportRatio),
				posY);
		this.hintLabel.setSize(tb.width, btnSize);
		getStage().addActor(hintLabel);

		this.hintBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(Assets.hintButton)),
				new TextureRegionDrawable(new TextureRegion(Assets.hintButtonPressed)));

		this.hintBtn.setSize(btnSize, btnSize);
		this.hintBtn.setPosition(
				posX,
				posY);

		getStage().addActor(this.hintBtn);

		buttons.add(this.hintBtn);
		this.hintBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				processHint();
			}
		});

		// level finish
		bigButtonSize = AppSettings.PIXELS_PER_METER * 6;
		bigBtnX = (AppSettings.WORLD_WIDTH - bigButtonSize) / 2f;
		bigBtnY = (AppSettings.WORLD_HEIGHT - bigButtonSize) / 2f;

		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(
				new TextureRegionDrawable(new TextureRegion(Assets.bigGreenButton)),
				new TextureRegionDrawable(new TextureRegion(Assets.bigGreenButtonPressed)),
				new TextureRegionDrawable(new TextureRegion(Assets.bigGreenButton)),
				Assets.bigFont);

		this.doneBtn = new TextButton(
				languageManager.getString("done"),
				tbs);

		this.doneBtn.setSize(bigButtonSize, bigButtonSize);
		this.doneBtn.setPosition(-bigButtonSize, -bigButtonSize);

		getStage().addActor(this.doneBtn);
		buttons.add(this.doneBtn);
		this.doneBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				// When LevelManager reports a following level, currentLevelIndex is increased
				// before the new screen reads it in show; otherwise the player goes to size
				// selection.
				Level nextLevel = LevelManager.getNextLevel(level);
				if (nextLevel != null) {
					currentLevelIndex++;
					game.setScreen(new PlayScreen(game,
							"Play Screen"));
				} else {
					game.setScreen(new LevelSizeSelectionScreen(
							game,
							"Size Screen"));
				}
			}
		});

		// level failed
		tbs = new TextButton.TextButtonStyle(
				new TextureRegionDrawable(new TextureRegion(Assets.bigRedButton)),
				new TextureRegionDrawable(new TextureRegion(Assets.bigRedButtonPressed)),
				new TextureRegionDrawable(new TextureRegion(Assets.bigRedButton)),
				Assets.bigFont);

		this.retryBtn = new TextButton(
				languageManager.getString("retry"),
				tbs);

		this.retryBtn.setSize(bigButtonSize, bigButtonSize);
		this.retryBtn.setPosition(-bigButtonSize, -bigButtonSize);

		getStage().addActor(this.retryBtn);
		buttons.add(this.retryBtn);
		this.retryBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				game.setScreen(new PlayScreen(game,
						"Play Screen"));
			}
		});

		addUpperLine();
	}

	/**
	 * Creates the bar at its parking spot, x 10 m on the top edge; updateRunning returns it there.
	 */
	private void addUpperLine() {
		
		float lineHeight = LevelManager.boxSize;
		float lineWidth = LevelManager.LINE_WIDTH;
		this.upperLine = new BlockLine(world,
				lineHeight,
				lineWidth,
				new Vector2(10f, AppSettings.WORLD_HEIGHT_METER));
	}

	/**
	 * Scans upward in the active box's column, one cell height per step, up to eight rows above
	 * the floor's 3.5 m top, and stops at the first empty cell. The bar is then placed 0.2 m above
	 * that cell's bottom edge. With height 2, step 1 checks y 6.5, and if that cell is empty the
	 * bar goes to 5.7. If all eight rows are full, the last probed cell is used.
	 */
	private void changeUpperLinePosition() {
		float x;
		float y = 0;
		x = this.activeBox.body.getPosition().x;
		// find the first empty cell in the active box's column, starting one row above the bottom row
		for (int i = 1; i <= 8; i++) {
			float height = LevelManager.boxSize;
			y = (3.5f) + (i * height) + (height / 2f);
			Box box = findBoxAsMeter(x, y);
			if (box == null) break;
		}
		if (y != 0) {
			this.upperLine.setPosition(new Vector2(x, y - (LevelManager.boxSize / 2f) + 0.2f));
		}
		
		if (this.boxSecondUp != null) this.boxSecondUp.updateOriginalPosition();
	}
	
	/**
	 * Looks for the first hint not yet shown whose two cells match the board now. A stored type of
	 * -1 requires an empty cell; any other type requires a box of that type. A match is shown and
	 * costs one hint. With no hints left, the hint menu opens instead. If no hint matches, nothing
	 * changes.
	 */
	private void processHint() {
		if (hintSprite == null && isHintPressable){
			int hintCount = GameData.getHintCount();
			if (hintCount > 0) {
				for (Hint hint : hints) {
					if (!hint.isHintShowed()) {
						Box firstBox = findBoxAsMeter(
								hint.getFirstBox().getPosition().x,
								hint.getFirstBox().getPosition().y);
						Box secondBox = findBoxAsMeter(
								hint.getSecondBox().getPosition().x,
								hint.getSecondBox().getPosition().y);
						boolean fc = (hint.getFirstBox().getType() == -1
								&& firstBox == null)
								|| (hint.getFirstBox().getType() != -1
										&& firstBox != null
										&& firstBox.getBoxType() == hint
												.getFirstBox().getType());
						boolean sc = (hint.getSecondBox().getType() == -1
								&& secondBox == null)
								|| (hint.getSecondBox().getType() != -1
										&& secondBox != null
										&& secondBox.getBoxType() == hint
												.getSecondBox().getType());
						if (fc && sc) {
							showHint(hint);
							GameData.setHintCount(GameData.getHintCount() - 1);
							hint.setHintShowed(true);
							break;
						}
					}
				}
			} else {
				hintMenu.sendInMenu(this);
			}
		}
	}

	/**
	 * Rotation 0 gives a two-cells-wide, one-tall outline anchored on the left cell; any other
	 * rotation gives a one-wide, two-tall outline anchored on the lower cell. Meters become
	 * pixels, and padding grows every side by 5 times viewportRatio.
	 */
	private void showHint(Hint hint) {
		float padding = 5.0f * AppSettings.viewportRatio;
		BoxMeta fbm = hint.getFirstBox();

		hintSprite = new Rectangle();
		if (hint.getRotation() == 0) {
			if (hint.getSecondBox().getColumnIndex() < hint.getFirstBox()
					.getColumnIndex())
				fbm = hint.getSecondBox();
			hintSprite.setSize(
					((cellSize * 2) * AppSettings.PIXELS_PER_METER) + (2 * padding),
					(cellSize * AppSettings.PIXELS_PER_METER) + (2 * padding));
			hintTexture = Assets.dottedRectangle;
		} else {
			if (hint.getSecondBox().getRowIndex() < hint.getFirstBox()
					.getRowIndex())
				fbm = hint.getSecondBox();
			hintSprite.setSize(
					(cellSize * AppSettings.PIXELS_PER_METER) + (2 * padding),
					((cellSize * 2) * AppSettings.PIXELS_PER_METER) + (2 * padding));
			hintTexture = Assets.rotatedDottedRectangle;
		}
		hintSprite.setPosition(
				(fbm.getPosition().x - cellSize / 2f) * AppSettings.PIXELS_PER_METER
						- padding,
				(fbm.getPosition().y - cellSize / 2f) * AppSettings.PIXELS_PER_METER
						- padding);
	}

	/**
	 * Snapshots every live box's original position by its index, which is the layout from before
	 * this drag. undoMovement restores from this snapshot.
	 */
	private void checkAndAddTempMovement() {
		Movement movement = new Movement(direction,
				activeBox.getOriginalPosition(),
				activeBox,
				getRelativeBox());
		for (Box box : boxes) {
			movement.getBoxPositions().put(box.getIndex(),
					new Vector2(box.getOriginalPosition()));
		}
		tempMovements.add(movement);
	}

	private Box getRelativeBox() {
		Box result = null;
		switch (direction) {
		case LEFT:
			result = boxLeft;
			break;
		case RIGHT:
			result = boxRight;
			break;
		case DOWN:
			result = boxDown;
			break;
		case UP:
			result = boxUp;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Hides the end buttons and re-enables hints, then moves every box ever created to the
	 * position stored for its index in the last move. A non-null result from setTransform counts
	 * as a box back on the board: it joins boxes and replaces the old entry in initialBoxes. The
	 * snapshot is then cleared and the move removed.
	 */
	private void undoMovement() {
		if (!movements.isEmpty()) {
			this.doneBtn.setPosition(-bigButtonSize, -bigButtonSize);
			this.retryBtn.setPosition(-bigButtonSize, -bigButtonSize);
			this.isHintPressable = true;
			Movement mov = movements.get(movements.size() - 1);
			List<Box> newBoxes = new ArrayList<Box>();
			List<Box> removedBoxes = new ArrayList<Box>();
			for (Box box : initialBoxes) {
				Vector2 pos = mov.getBoxPositions().get(box.getIndex());
				Box newBox = box.setTransform(pos);
				if (newBox != null) {
					newBoxes.add(newBox);
					boxes.add(newBox);
					removedBoxes.add(box);
				}
			}
			initialBoxes.removeAll(removedBoxes);
			initialBoxes.addAll(newBoxes);
			mov.getBoxPositions().clear();
			movements.remove(mov);
		}
	}

	/**
	 * No direction is judged before three trail points exist. Directions are tried in the order
	 * up, down, left, right, and a locked direction blocks the others; a trail that stops being
	 * monotonic stops the move.
	 */
	private void checkAndMoveBox() {
		if (touchPoints.size() >= 3) {
			boolean resultUp = checkDirection(Direction.UP);
			if (resultUp && (direction == Direction.NONE || direction == Direction.UP)) {
				actionUp();
			} else {
				boolean resultDown = checkDirection(Direction.DOWN);
				if (resultDown && (direction == Direction.NONE || direction == Direction.DOWN)) {
					actionDown();
				} else {
					boolean resultLeft = checkDirection(Direction.LEFT);
					if (resultLeft && (direction == Direction.NONE || direction == Direction.LEFT)) {
						actionLeft();
					} else {
						boolean resultRight = checkDirection(Direction.RIGHT);
						if (resultRight && (direction == Direction.NONE || direction == Direction.RIGHT)) {
							actionRight();
						}
					}
				}
			}
		}
	}

	/**
	 * Active box and right neighbour switch to the ACTIVEBOX category for the drag. The finger
	 * pulls the box along x, while the neighbour is moved left by the same distance, capped at one
	 * cell, so the two swap. Example: original x 5, finger at 6.5 m, cellSize 2, so difX is 1.5
	 * and a neighbour at 7 moves to 5.5. At the limit, the box is pinned where it is and the drag
	 * joints are released.
	 */
	private void actionRight() {
		direction = Direction.RIGHT;
		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}
		if (boxRight != null) {
			boxRight.changeCategory(Category.ACTIVEBOX);
		}
		if (!activeBox.isRightLimitPosition()) {
			Vector3 tp = touchPoints.get(touchPoints.size() - 1);
			float difX = Math
					.abs((activeBox.getOriginalPosition().x - (tp.x / AppSettings.PIXELS_PER_METER)));
			if (mouseJoint != null && activeBox != null)
				mouseJoint.setTarget(new Vector2(
						tp.x / AppSettings.PIXELS_PER_METER,
						activeBox.body.getPosition().y));
			if (boxRight != null) {
				if (difX > cellSize)
					difX = cellSize;
				boxRight.body
						.setTransform(
								boxRight.getOriginalPosition().x - difX,
								boxRight.getOriginalPosition().y,
								boxRight.body.getAngle());
			}
		} else {
			if (relativeRopeJoint == null)
				createActiveBoxRopeJoint();
			activeBox.changeCategory(Category.BOX);
			if (ropeJoint != null) {
				world.destroyJoint(ropeJoint);
				ropeJoint = null;
			}
			if (mouseJoint != null) {
				world.destroyJoint(mouseJoint);
				mouseJoint = null;
			}
		}
	}

	/**
	 * Mirror of actionRight. Here difX is signed and positive while the finger is left of the
	 * original x; the cap of one cell only limits the positive side.
	 */
	private void actionLeft() {
		direction = Direction.LEFT;

		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}
		if (boxLeft != null) {
			boxLeft.changeCategory(Category.ACTIVEBOX);
		}
		if (!activeBox.isLeftLimitPosition()) {
			Vector3 tp = touchPoints.get(touchPoints.size() - 1);
			float difX = (activeBox.getOriginalPosition().x - (tp.x / AppSettings.PIXELS_PER_METER));
			if (mouseJoint != null && activeBox != null)
				mouseJoint.setTarget(new Vector2(
						tp.x / AppSettings.PIXELS_PER_METER,
						activeBox.body.getPosition().y));
			if (boxLeft != null) {
				if (difX > cellSize)
					difX = cellSize;
				boxLeft.body
						.setTransform(
								boxLeft.getOriginalPosition().x + difX,
								boxLeft.getOriginalPosition().y,
								boxLeft.body.getAngle());
			}
		} else {
			if (relativeRopeJoint == null)
				createActiveBoxRopeJoint();
			activeBox.changeCategory(Category.BOX);
			if (ropeJoint != null) {
				world.destroyJoint(ropeJoint);
				ropeJoint = null;
			}
			if (mouseJoint != null) {
				world.destroyJoint(mouseJoint);
				mouseJoint = null;
			}
		}
	}

	/**
	 * The box above is pinned first so it cannot fall into the gap. The finger drives the active
	 * box along y, and the box below is raised by the same amount. Unlike the horizontal cases,
	 * difY is not capped at cellSize. At the limit, both boxes return to the BOX category while
	 * their joints stay.
	 */
	private void actionDown() {
		direction = Direction.DOWN;
		createUpRopeJoint();
		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}
		if (boxDown != null) {
			boxDown.changeCategory(Category.ACTIVEBOX);
		}
		if (!activeBox.isDownLimitPosition()) {
			Vector3 tp = touchPoints.get(touchPoints.size() - 1);
			float difY = (activeBox.getOriginalPosition().y - (tp.y / AppSettings.PIXELS_PER_METER));
			if (mouseJoint != null && activeBox != null)
				mouseJoint.setTarget(new Vector2(activeBox.body.getPosition().x,
						tp.y / AppSettings.PIXELS_PER_METER));
			if (boxDown != null) {
				float newPosY = boxDown.getOriginalPosition().y + difY;
				boxDown.body.setTransform(
						boxDown.getOriginalPosition().x,
						newPosY,
						boxDown.body.getAngle());
			}
		} else {
			activeBox.changeCategory(Category.BOX);
			if (boxDown != null) {
				boxDown.changeCategory(Category.BOX);
			}
		}
	}

	/**
	 * The box two cells up is roped in place before anything moves. The whole move runs only when
	 * a box sits directly above; it is lowered by the distance the finger has risen above the
	 * original y.
	 */
	private void actionUp() {
		direction = Direction.UP;
		createSecondUpRopeJoint();
		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}
		if (boxUp != null) {
			boxUp.changeCategory(Category.ACTIVEBOX);

			if (!activeBox.isUpLimitPosition()) {
				Vector3 tp = touchPoints.get(touchPoints.size() - 1);
				float difY = (tp.y / AppSettings.PIXELS_PER_METER)
						- activeBox.getOriginalPosition().y;
				if (mouseJoint != null && activeBox != null)
					mouseJoint.setTarget(new Vector2(
							activeBox.body.getPosition().x,
							tp.y / AppSettings.PIXELS_PER_METER));
				if (boxUp != null) {
					float newPosY = boxUp.getOriginalPosition().y
							- difY;
					boxUp.body.setTransform(
							boxUp.getOriginalPosition().x,
							newPosY,
							boxUp.body.getAngle());
				}
			} else {
				activeBox.changeCategory(Category.BOX);
				if (boxUp != null) {
					boxUp.changeCategory(Category.BOX);
				}
			}
		}
	}

	/**
	 * Returns the four direct neighbours to the normal category and forgets all five references,
	 * including boxSecondUp, whose category is never changed.
	 */
	private void resetSideBoxes() {
		if (boxUp != null)
			boxUp.changeCategory(Category.BOX);
		if (boxDown != null)
			boxDown.changeCategory(Category.BOX);
		if (boxLeft != null)
			boxLeft.changeCategory(Category.BOX);
		if (boxRight != null)
			boxRight.changeCategory(Category.BOX);
		boxUp = null;
		boxSecondUp = null;
		boxDown = null;
		boxLeft = null;
		boxRight = null;
	}

	/**
	 * Every probe reads activeBox, so this must run only after a box is grabbed.
	 */
	private void checkSideBoxes() {
		checkUpBox();
		checkSecondUpBox();
		checkDownBox();
		checkLeftBox();
		checkRightBox();
	}

	/**
	 * Probes one box width to the right of the active centre; the result is converted to pixels
	 * because contains works in pixels. A hit also stores the neighbour's current position as its
	 * original, which the drag offsets are measured from.
	 */
	private void checkRightBox() {
		float x = ((activeBox.body.getPosition().x + activeBox.width))
				* AppSettings.PIXELS_PER_METER;
		float y = (activeBox.body.getPosition().y) * AppSettings.PIXELS_PER_METER;
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxRight = box;
				break;
			}
		}
		if (boxRight != null)
			boxRight.updateOriginalPosition();
	}

	private void checkLeftBox() {
		float x = ((activeBox.body.getPosition().x - activeBox.width))
				* AppSettings.PIXELS_PER_METER;
		float y = (activeBox.body.getPosition().y) * AppSettings.PIXELS_PER_METER;
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxLeft = box;
				break;
			}
		}
		if (boxLeft != null)
			boxLeft.updateOriginalPosition();
	}

	/**
	 * Converts a point in meters to pixels and returns the first box covering it, or null for an
	 * empty cell.
	 */
	private Box findBoxAsMeter(float x, float y) {
		Box result = null;
		x *= AppSettings.PIXELS_PER_METER;
		y *= AppSettings.PIXELS_PER_METER;
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				result = box;
				break;
			}
		}
		return result;
	}

	private void checkDownBox() {
		float x = (activeBox.body.getPosition().x) * AppSettings.PIXELS_PER_METER;
		float y = (activeBox.body.getPosition().y - activeBox.height)
				* AppSettings.PIXELS_PER_METER;
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxDown = box;
				break;
			}
		}
		if (boxDown != null)
			boxDown.updateOriginalPosition();
	}

	private void checkSecondUpBox() {
		float x = (activeBox.body.getPosition().x) * AppSettings.PIXELS_PER_METER;
		float y = (activeBox.body.getPosition().y + 2 * activeBox.height)
				* AppSettings.PIXELS_PER_METER;
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxSecondUp = box;
				break;
			}
		}
		if (boxSecondUp != null)
			boxSecondUp.updateOriginalPosition();
	}

	private void checkUpBox() {
		float x = (activeBox.body.getPosition().x) * AppSettings.PIXELS_PER_METER;
		float y = (activeBox.body.getPosition().y + activeBox.height)
				* AppSettings.PIXELS_PER_METER;
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxUp = box;
				break;
			}
		}
		if (boxUp != null)
			boxUp.updateOriginalPosition();
	}

	/**
	 * Every trail point must keep moving the same way along the axis; equal values are allowed.
	 * Overall travel must also exceed 10% of the box size in pixels: for a 64 px box, more than
	 * 6.4 px. The parameter shadows the direction field.
	 */
	private boolean checkDirection(Direction direction) {

		if (touchPoints != null && touchPoints.size() >= 3) {
			float difFactor = 0.1f;
			Vector3 firstPoint = touchPoints.get(0);
			switch (direction) {
			case LEFT:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.x > firstPoint.x)
						return false;
					firstPoint = point;
				}

				float lastX = touchPoints.get(touchPoints.size() - 1).x;
				float firstX = touchPoints.get(0).x;
				if (firstX - lastX > (activeBox.width
						* AppSettings.PIXELS_PER_METER * difFactor)) {
					return true;
				}
				break;
			case RIGHT:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.x < firstPoint.x)
						return false;
					firstPoint = point;
				}

				lastX = touchPoints.get(touchPoints.size() - 1).x;
				firstX = touchPoints.get(0).x;
				if (lastX - firstX > (activeBox.width
						* AppSettings.PIXELS_PER_METER * difFactor)) {
					return true;
				}
				break;
			case DOWN:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.y > firstPoint.y)
						return false;
					firstPoint = point;
				}

				float lastY = touchPoints.get(touchPoints.size() - 1).y;
				float firstY = touchPoints.get(0).y;
				if (firstY - lastY > (activeBox.height
						* AppSettings.PIXELS_PER_METER * difFactor)) {
					return true;
				}
				break;
			case UP:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.y < firstPoint.y)
						return false;
					firstPoint = point;
				}

				lastY = touchPoints.get(touchPoints.size() - 1).y;
				firstY = touchPoints.get(0).y;
				if (lastY - firstY > (activeBox.height
						* AppSettings.PIXELS_PER_METER * difFactor)) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	public void update(float deltaTime) {

		// Caps a long frame gap at 0.1 s.
		if (deltaTime > 0.1f)
			deltaTime = 0.1f;

		switch (state) {
		case GAME_RUNNING:
			updateRunning(deltaTime);
			break;
		case GAME_PAUSED:
			break;
		case GAME_LEVEL_END:
			updateLevelEnd();
			break;
		case GAME_OVER:
			updateGameOver();
			break;
		}
	}

	/**
	 * Once no finger is down and the board has settled, the UP pins are released, the bar parked,
	 * and each box's current position saved as its original. That becomes the base for the next
	 * drag's snapshot.
	 */
	private void updateRunning(float deltaTime) {

		if (!this.isTouchActive && this.isAllBoxesSleeping()) {
			for (RopeJoint rj : this.upperRopeJoints) {
				if (rj != null) this.world.destroyJoint(rj);				
			}
			
			this.upperLine.setPosition(new Vector2(10f, AppSettings.WORLD_HEIGHT_METER));
			this.upperRopeJoints.clear();
			for (Box box : this.boxes) {
				box.updateOriginalPosition();
			}
		}
		
		
		// Pending moves are committed before the level-end check, so the turn count already
		// includes the last move.
		if (!this.isTouchActive) {
			checkTempMovementsAndCreateMovement();
			checkLevelEnd();
		}

		Application.ApplicationType appType = Gdx.app.getType();
		if (appType == Application.ApplicationType.Android
				|| appType == Application.ApplicationType.iOS) {
		}

		// During an UP drag, the tether rope is dropped once the active box reaches its centre
		// limit.
		if (direction == Direction.UP) {
			if (activeBox != null && ropeJoint != null
					&& activeBox.isCenterLimitPosition()) {

				world.destroyJoint(ropeJoint);
				ropeJoint = null;
			}
		}
	}

	/**
	 * Runs only on a settled board. An empty board wins when movements are within the turn limit,
	 * which also unlocks the next level if it is locked; over the limit, retry is shown. Matches
	 * are collected in a set so boxes in crossing runs are removed once. Removal happens after the
	 * empty check, so a cleared board is seen on a later frame.
	 */
	private void checkLevelEnd() {
		if (isAllBoxesSleeping()) {
			if (boxes.size() == 0) {
				if (movements.size() <= level.getTurnCount()) {
					doneBtn.setPosition(bigBtnX, bigBtnY);
					isHintPressable = false;
					GameData.setLevelCompleted(level);
					Level nextLevel = LevelManager
							.getNextLevel(level);
					if (nextLevel != null) {
						Level.LevelStatus ls = GameData
								.getLevelStatus(nextLevel);
						if (ls == Level.LevelStatus.LOCKED) {
							GameData.setLevelStatus(
									nextLevel,
									Level.LevelStatus.NORMAL);
						}
					}
				} else {
					retryBtn.setPosition(bigBtnX, bigBtnY);
					isHintPressable = false;
				}
			}

			Set<Box> sameBoxes = new HashSet<Box>();
			for (int i = 0; i < boxes.size(); i++) {
				Box box = boxes.get(i);
				sameBoxes.addAll(findHorizontalBoxes(box));
				sameBoxes.addAll(findVerticalBoxes(box));
			}
			// This local list shadows the boxes field; the removal below still edits the field.
			List<Box> boxes = new ArrayList<Box>();
			boxes.addAll(sameBoxes);
			sameBoxes.clear();
			if (boxes.size() > 2) {
				removeBoxesAndAddParticles(boxes);
			}

		}
	}

	/**
	 * The effect is placed before the body is destroyed. User data is cleared so the draw loop no
	 * longer finds the box, which stays in initialBoxes for undo.
	 */
	private void removeBoxesAndAddParticles(List<Box> sameBoxes) {

		for (Box temp : sameBoxes) {
			addParticleEffect(temp);
			boxes.remove(temp);
			temp.body.setUserData(null);
			world.destroyBody(temp.body);
			temp.body = null;
		}
	}

	private void addParticleEffect(Box temp) {
		ParticleEffectPool.PooledEffect newEffect = effectPoolExplosion.obtain();
		newEffect.setPosition(temp.body.getPosition().x * AppSettings.PIXELS_PER_METER, temp.body.getPosition().y * AppSettings.PIXELS_PER_METER);		
		this.particleEffects.add(newEffect);
		newEffect.start();
	}

	/**
	 * Steps one cell left, then right, while the neighbour has the same type. The box is added
	 * only when at least two others were found, so the result holds a run of at least three, or
	 * nothing. For A A A, the middle box finds one on each side and returns all three.
	 */
	private List<Box> findHorizontalBoxes(Box box) {

		List<Box> sameBoxes = new ArrayList<Box>();
		Vector2 pos = box.body.getPosition();
		float previousPosX = pos.x - cellSize;
		while (previousPosX > 0f) {

			Box leftBox = findBoxAsMeter(previousPosX, pos.y);
			if (leftBox != null && box.getBoxType() == leftBox.getBoxType()) {
				sameBoxes.add(leftBox);
				previousPosX -= cellSize;
			} else
				break;
		}

		float nextPosX = pos.x + cellSize;
		while (nextPosX < AppSettings.WORLD_WIDTH_METER) {

			Box rightBox = findBoxAsMeter(nextPosX, pos.y);
			if (rightBox != null && box.getBoxType() == rightBox.getBoxType()) {
				sameBoxes.add(rightBox);
				nextPosX += cellSize;
			} else
				break;
		}

		if (sameBoxes.size() >= 2)
			sameBoxes.add(box);
		else
			sameBoxes.clear();
		return sameBoxes;
	}

	/**
	 * Steps by box height. The downward scan stops at 3.5 m, the top of the floor, and the upward
	 * scan at the world's top.
	 */
	private List<Box> findVerticalBoxes(Box box) {
		List<Box> sameBoxes = new ArrayList<Box>();
		Vector2 pos = box.body.getPosition();
		float previousPosY = pos.y - box.height ;
		while (previousPosY > 3.5f) {

			Box downBox = findBoxAsMeter(pos.x, previousPosY);
			if (downBox != null && box.getBoxType() == downBox.getBoxType()) {
				sameBoxes.add(downBox);
				previousPosY -= box.height;
			} else
				break;
		}

		float nextPosY = pos.y + box.height ;
		while (nextPosY < AppSettings.WORLD_HEIGHT_METER) {

			Box upBox = findBoxAsMeter(pos.x, nextPosY);
			if (upBox != null && box.getBoxType() == upBox.getBoxType()) {
				sameBoxes.add(upBox);
				nextPosY += box.height;
			} else
				break;
		}
		if (sameBoxes.size() >= 2)
			sameBoxes.add(box);
		else
			sameBoxes.clear();
		return sameBoxes;
	}

	/**
	 * Returns true for an empty board, which checkLevelEnd depends on to detect a win.
	 */
	private boolean isAllBoxesSleeping() {
		boolean result = true;
		for (Box box : boxes) {
			if (box.body.isAwake()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Each pending move is judged once its box sleeps. If the box no longer covers its start
	 * point, the move is committed, baselines are updated and the hint is hidden. Otherwise the
	 * box came back to its cell, and the move is discarded uncounted. Stepping i back keeps the
	 * next item after the removal.
	 */
	private void checkTempMovementsAndCreateMovement() {
		for (int i = 0; i < tempMovements.size(); i++) {
			Movement mov = tempMovements.get(i);
			Box box = mov.getBox();

			if (!box.body.isAwake()) {
				Vector2 op = mov.getPosition();

				if (!box.contains(
						op.x * AppSettings.PIXELS_PER_METER,
						op.y * AppSettings.PIXELS_PER_METER)) {
					movements.add(mov);
					box.updateOriginalPosition();
					if (mov.getRelativeBox() != null)
						mov.getRelativeBox().updateOriginalPosition();
					hintSprite = null;
				} else {
					// looped to first position
					mov.getBoxPositions().clear();
				}
				tempMovements.remove(mov);
				i--;
			}

		}
	}

	private void updateLevelEnd() {

	}

	private void updateGameOver() {

	}

	/**
	 * The physics step runs here at a fixed timestep per drawn frame, not scaled by delta. Layers
	 * are drawn bottom to top: background, particles, boxes found through body user data, training
	 * overlay, hint outline; the stage is drawn after the batch ends.
	 */
	public void draw(float delta) {

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		world.step(AppSettings.TIMESTEP, AppSettings.VELOCITYITERATIONS, AppSettings.POSITIONITERATIONS);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		batch.begin();

		// draw background
		presentRunning();

		switch (state) {
		case GAME_LEVEL_END:
			presentLevelEnd();
			break;
		case GAME_OVER:
			presentGameOver();
			break;
		}
		
		this.removeEndedParticles();
		this.drawParticleEffects();

		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		for (Body body : bodies) {

			if (body != null && body.getUserData() != null && body.getUserData() instanceof Box) {
				Box box = (Box) body.getUserData();
				drawSprite(batch, box.getSprite(), body);
			}
		}

		if (level.isTraining() && !isTrainingTextureShowed) {
			batch.draw(Assets.transparent,
					0f,
					0f,
					AppSettings.WORLD_WIDTH,
					AppSettings.WORLD_HEIGHT);
			batch.draw(level.getTrainingTexture(),
					trainingPos.x,
					trainingPos.y,
					trainingWidth,
					trainingHeight);

		}
		if (hintSprite != null)
			batch.draw(hintTexture,
					hintSprite.x,
					hintSprite.y,
					hintSprite.width,
					hintSprite.height);

		batch.end();

		super.render(delta);

		// clear accumulated forces
		world.clearForces();

		// scale changes camera.combined in place; camera.update rebuilds it at the start of the
		// next draw.
		if (AppSettings.getTestMode() == true)
			debugRenderer
					.render(world, camera.combined.scale(
							AppSettings.PIXELS_PER_METER,
							AppSettings.PIXELS_PER_METER,
							AppSettings.PIXELS_PER_METER));
	}

	/**
	 * The counter and index are both moved back after each removal so no effect is skipped.
	 */
	private void removeEndedParticles() {
		int numParticles = this.particleEffects.size();
		for (int i = 0; i < numParticles; i++) {
			ParticleEffectPool.PooledEffect effect = this.particleEffects.get(i);
			if (effect.isComplete()) {
				this.particleEffects.remove(i);
				i--;
				numParticles--;
			}
		}
	}

	/**
	 * Effects advance by the raw frame delta, not the value clamped in update.
	 */
	private void drawParticleEffects() {
		
		for (ParticleEffect pe : particleEffects) {
			pe.draw(batch, Gdx.graphics.getDeltaTime());
		}
	}

	private void presentRunning() {

		batch.draw(level.getBackgroundTexture(),
				0f,
				0f,
				AppSettings.WORLD_WIDTH,
				AppSettings.WORLD_HEIGHT);

		drawTurnMessage();

		drawLevelMessage();

		// The hint label is refreshed every frame, so a purchase or use shows at once.
		hintLabel.setText(String.valueOf(GameData.getHintCount()));

	}

	private void drawLevelMessage() {

		String lvlStr = languageManager.getString("level") + " " + level.getId();

		float posXFirstIteration = 60 * AppSettings.viewportRatio;
		float posYFirstIteration = 10 * AppSettings.viewportRatio;
		float posX = posXFirstIteration;
		float posY = AppSettings.WORLD_HEIGHT - (2.5f * posYFirstIteration);

		// The font is shared, so its scale is put back to 1 after drawing.
		Assets.font.setScale(1.25f);
		Assets.font.draw(batch, lvlStr, posX, posY);
		Assets.font.setScale(1.f);
	}

	/**
	 * Colour shows how close the player is to the limit. With a limit of 5: three moves show "3 /
	 * 5" in white, five show yellow, and six switch to the red out-of-turns text. The text is
	 * centred just above the 3 m mark.
	 */
	private void drawTurnMessage() {
		// draw turn number message
		Color color = Color.WHITE;
		if (movements.size() == level.getTurnCount()) {
			color = Color.YELLOW;
		}
		String turnStr;
		if (movements.size() <= level.getTurnCount())
			turnStr = languageManager.getString("turns") + " "
					+ movements.size()
					+ " / " + level.getTurnCount();
		else {
			color = Color.RED;
			turnStr = languageManager.getString("outofturns");
		}

		Assets.font.setScale(1.25f);
		BitmapFont.TextBounds turnBounds = Assets.font.getBounds(turnStr);

		float posY = (AppSettings.PIXELS_PER_METER * 3) + (4 * AppSettings.viewportRatio);
		float posX = (AppSettings.WORLD_WIDTH - turnBounds.width) / 2f;

		Color oldColor = Assets.font.getColor();
		Assets.font.setColor(color);
		Assets.font.draw(batch, turnStr, posX, posY);
		Assets.font.setColor(oldColor);
		Assets.font.setScale(1.f);
	}

	private void presentLevelEnd() {

	}

	private void presentGameOver() {
		
		presentRunning();
	}

	/**
	 * Logic runs before drawing, so a move committed this frame is already counted in the turn
	 * text.
	 */
	@Override
	public void render(float delta) {

		update(delta);
		draw(delta);
	}

	/**
	 * Each screen switch builds a new PlayScreen, so this screen is disposed when hidden and
	 * cannot be shown again.
	 */
	@Override
	public void hide() {

		dispose();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// Joints and bodies are destroyed before the world itself.
		clearWorld();
		world.dispose();
		debugRenderer.dispose();
		batch.dispose();
		effectExplosion.dispose();
	}

	/**
	 * Joints are destroyed before bodies, and user data is cleared so nothing still reaches a Box
	 * through a dead body.
	 */
	public void clearWorld() {

		world.clearForces();

		Array<Joint> joints = new Array<Joint>();
		world.getJoints(joints);
		for (Joint joint : joints) {
			if (joint != null)
				world.destroyJoint(joint);
		}

		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		for (Body body : bodies) {
			if (body != null) {
				body.setUserData(null);
				world.destroyBody(body);
			}
		}
	}

	@Override
	public void resize(int width, int height) {

		// The viewport is always kept at the fixed world size; draw calls camera.update each frame
		// to apply it.
		camera.viewportWidth = AppSettings.WORLD_WIDTH;
		camera.viewportHeight = AppSettings.WORLD_HEIGHT;
	}

	public void setUpMenu() {
		hintMenu.setUpMenu(this);
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	/**
	 * The joint definition is built on first use and anchored on the floor body, with no damping
	 * and a 30 Hz response. Its force limit is 200 times the box's mass, and its target starts at
	 * the box's position so there is no jump. A rope from the floor to the box's centre keeps it
	 * within one cell of its original position; the anchor is expressed relative to the floor's
	 * position.
	 */
	public void createMouseJoint() {

		if (activeBox != null) {

			if (mouseJointDef == null) {
				mouseJointDef = new MouseJointDef();
				mouseJointDef.bodyA = land.body;
				mouseJointDef.collideConnected = true;
				mouseJointDef.dampingRatio = 0f;
				mouseJointDef.frequencyHz = 30;
			}

			mouseJointDef.bodyB = activeBox.body;
			mouseJointDef.maxForce = 200f * activeBox.body.getMass();

			mouseJointDef.target.set(activeBox.body.getPosition());
			if (mouseJoint != null)
				world.destroyJoint(mouseJoint);
			mouseJoint = (MouseJoint) world.createJoint(mouseJointDef);

			// ropeJoint
			RopeJointDef ropeJointDef = new RopeJointDef();
			ropeJointDef.bodyA = land.body;
			ropeJointDef.bodyB = activeBox.body;
			ropeJointDef.maxLength = cellSize;

			ropeJointDef.collideConnected = true;

			ropeJointDef.localAnchorA.set(
					activeBox.getOriginalPosition().x - land.body.getPosition().x,
					activeBox.getOriginalPosition().y - land.body.getPosition().y);
			ropeJointDef.localAnchorB.set(0, 0);

			ropeJoint = (RopeJoint) world.createJoint(ropeJointDef);
		}
	}

	/**
	 * A zero-length rope pins the active box at its present spot once it reaches a limit; touchUp
	 * destroys it.
	 */
	private void createActiveBoxRopeJoint() {
		// ropeJoint
		RopeJointDef ropeJointDef = new RopeJointDef();
		ropeJointDef.bodyA = land.body;
		ropeJointDef.bodyB = activeBox.body;
		ropeJointDef.maxLength = 0;

		ropeJointDef.collideConnected = true;

		ropeJointDef.localAnchorA.set(
				activeBox.body.getPosition().x - land.body.getPosition().x,
				activeBox.body.getPosition().y - land.body.getPosition().y);
		ropeJointDef.localAnchorB.set(0, 0);

		relativeRopeJoint = (RopeJoint) world.createJoint(ropeJointDef);
	}

	/**
	 * Leaves 0.2 m of slack on the box two cells up. It is added once per settle cycle, since
	 * later UP frames find the list non-empty.
	 */
	private void createSecondUpRopeJoint() {
		
		if (boxSecondUp != null && this.upperRopeJoints.isEmpty()) {
			// ropeJoint
			RopeJointDef ropeJointDef = new RopeJointDef();
			ropeJointDef.bodyA = land.body;
			ropeJointDef.bodyB = boxSecondUp.body;

			ropeJointDef.maxLength = 0.2f;
			ropeJointDef.collideConnected = true;

			ropeJointDef.localAnchorA.set(
					boxSecondUp.body.getPosition().x - land.body.getPosition().x,
					boxSecondUp.body.getPosition().y - land.body.getPosition().y);
			ropeJointDef.localAnchorB.set(0, 0);

			RopeJoint ropeJoint = (RopeJoint) world.createJoint(ropeJointDef);
			this.upperRopeJoints.add(ropeJoint);
		}
	}

	/**
	 * Shares relativeRopeJoint with the active-box pin, so it is skipped while that pin exists;
	 * touchUp destroys it.
	 */
	private void createUpRopeJoint() {
		if (boxUp != null && relativeRopeJoint == null) {
			// ropeJoint
			RopeJointDef ropeJointDef = new RopeJointDef();
			ropeJointDef.bodyA = land.body;
			ropeJointDef.bodyB = boxUp.body;
			ropeJointDef.maxLength = 0;

			ropeJointDef.collideConnected = true;

			ropeJointDef.localAnchorA.set(
					boxUp.body.getPosition().x - land.body.getPosition().x,
					boxUp.body.getPosition().y - land.body.getPosition().y);
			ropeJointDef.localAnchorB.set(0, 0);

			relativeRopeJoint = (RopeJoint) world.createJoint(ropeJointDef);
		}
	}

	/**
	 * Two fixtures collide only if each one's mask accepts the other's category. Box2D's
	 * groupIndex is not consulted here.
	 */
	@Override
	public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
		return (fixtureA.getFilterData().maskBits & fixtureB.getFilterData().categoryBits) != 0
				&&
				(fixtureA.getFilterData().categoryBits & fixtureB.getFilterData().maskBits) != 0;

	}
}
