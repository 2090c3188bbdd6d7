/*
 * Runs a level editor on a Box2D world, drawn through a libGDX camera measured in pixels. Left
 * clicks place boxes of the chosen type, right clicks remove them, and Ctrl+clicks record hint
 * cells. Once simulate is switched on, left drags move boxes the way play does. During a drag,
 * touchPoints collects points until checkDirection finds a swipe; an action method then pulls the
 * active box with a mouse joint and slides the neighbour on that side to match. While no touch is
 * active, each update commits settled movements and clears runs of three or more same-typed boxes
 * with an explosion effect.
 */
package uk.co.almevel.puzzle.moveboxes.screens;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.almevel.core.data.LanguagesManager;
import uk.co.almevel.core.data.LevelFileReader;
import uk.co.almevel.core.screens.AbstractScreen;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.Box;
import uk.co.almevel.puzzle.moveboxes.entities.BoxMeta;
import uk.co.almevel.puzzle.moveboxes.entities.Category;
import uk.co.almevel.puzzle.moveboxes.entities.Land;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;
import uk.co.almevel.puzzle.moveboxes.entities.Line;
import uk.co.almevel.puzzle.moveboxes.entities.Movement;

public class LevelCreationScreen extends AbstractScreen implements Screen,
		ContactFilter {

	/**
	 * The constructor sets state to GAME_RUNNING; update and draw branch on the other state
	 * values.
	 */
	static final int GAME_READY = 0;
	
	/**
	 * Static, so the values are shared by every instance; show sets both back to 0 before it loads
	 * the level.
	 */
	public static int currentLevelGroup;
	public static int currentLevelIndex;
	
	/**
	 * Static run statistics; resetData clears all of them except score, which the constructor and
	 * the back keys read and write.
	 */
	public static int coinCollected;
	public static String failReason;
	public static int score;
	public static float time;
	public static String timeStr;
	
	/**
	 * A scratch vector reused by every touch handler. It holds a point after unproject, in camera
	 * pixel coordinates.
	 */
	Vector3 touchPoint;
	static final int GAME_RUNNING = 1;

	static final int GAME_PAUSED = 2;

	static final int GAME_LEVEL_END = 3;

	static final int GAME_OVER = 4;

	
	private Level level;
	/**
	 * show assigns four Land bodies to this field in turn, so it ends up holding the bottom floor,
	 * which anchors every mouse and rope joint.
	 */
	private Land land;
	private World world;
	private SpriteBatch batch;
	private Game game;
	private OrthographicCamera camera;
	private Box2DDebugRenderer debugRenderer;
	/**
	 * Pulls the active box toward the finger; it is created on the first drag point and destroyed
	 * on touchUp or when a horizontal move reaches its limit.
	 */
	private MouseJoint mouseJoint;
	private MouseJointDef mouseJointDef;
	/**
	 * Keeps the active box within cellSize of its original position; touchDown, touchUp, a
	 * horizontal limit and the centre limit going up each remove it.
	 */
	private RopeJoint ropeJoint;
	/**
	 * A zero-length rope that pins one body in place: the active box at a horizontal limit, or the
	 * box above or two above during a vertical move. Only one exists at a time.
	 */
	private RopeJoint relativeRopeJoint;

	/**
	 * True from touchDown to touchUp; updateRunning skips settling and movement bookkeeping while
	 * it is set.
	 */
	private boolean isTouchActive;
	/**
	 * Set only by a left touch in simulate mode on a sleeping box; it is null otherwise.
	 */
	private Box activeBox;
	
	private List<ParticleEffectPool.PooledEffect> particleEffects = new ArrayList<ParticleEffectPool.PooledEffect>();
	private List<Box> boxes = new ArrayList<Box>();
	/**
	 * The boxes whose positions undoMovement restores; the simulate toggle fills it and removeBox
	 * prunes it.
	 */
	private List<Box> initialBoxes = new ArrayList<Box>();
	/**
	 * Never reused, so each box gets a distinct index, which keys the position snapshots in a
	 * Movement.
	 */
	private int boxIndex = 0;
	/**
	 * Stays NONE until a swipe is recognised; from then until touchUp, checkAndMoveBox acts only
	 * in this direction.
	 */
	private PlayScreen.Direction direction = PlayScreen.Direction.NONE;
	private List<Movement> movements = new ArrayList<Movement>();
	/**
	 * Movements recorded at release that wait in this list until their box sleeps;
	 * checkTempMovementsAndCreateMovement then moves them to movements or drops them.
	 */
	private List<Movement> tempMovements = new ArrayList<Movement>();
	/**
	 * The neighbours of the active box, found at touchDown; boxSecondUp is two heights above it.
	 */
	private Box boxUp;
	private Box boxSecondUp;
	private Box boxLeft;
	private Box boxRight;
	private List<Button> buttons = new ArrayList<Button>();
	float angle = 0;
	int state;
	private float bigBtnX;
	private float bigBtnY;
	private TextButton doneBtn;
	private TextButton retryBtn;
	private float bigButtonSize;
	private Button resetBtn;
	/**
	 * Hint cells in Ctrl+click order. Duplicates are kept, and saveLevel writes them before the
	 * boxes.
	 */
	private List<BoxMeta> hintMetaBoxes = new ArrayList<BoxMeta>();


	/**
	 * boxSize is the vertical pitch of the grid in meters; cellSize is the horizontal pitch, which
	 * includes the lane lines.
	 */
	private float boxSize;
	private float cellSize;
	private float cellControlSize;
	/**
	 * Points of the current gesture in camera pixels. touchDown clears the list and adds the first
	 * point; touchDragged appends later points only while a box is active.
	 */
	private List<Vector3> touchPoints = new ArrayList<Vector3>();
	private Button simulateBtn;
	private Button undoBtn;
	private LanguagesManager languageManager;
	private ParticleEffect effectExplosion;
	private ParticleEffectPool effectPoolExplosion;
	private Button saveBtn;
	private Button hintBtn;
	private Button incBTBtn;
	private Button lowerBTBtn;
	private Button incTCBtn;
	private Button lowerTCBtn;
	private Box boxDown;
	private boolean isSimulationActive;
	private Vector2 trainingPos;
	private float trainingWidth;
	private float trainingHeight;
	private boolean isTrainingTextureShowed;
	/**
	 * Changed by one for each click of the type buttons, with no bound applied here.
	 */
	private int currentBoxType;

	public LevelCreationScreen(Game game, String screenName) {
		super(game, screenName);
		this.game = game;
		
		// A score of zero, which the back keys set, makes the constructor count an ad and show it.
		if (score == 0) {
			GameData.increaseAdCount();
			MoveBoxesGame.showAd();
		}
		
		resetData();

		state = GAME_RUNNING;

		touchPoint = new Vector3();

		languageManager = LanguagesManager.getInstance();

		effectExplosion = new ParticleEffect();
		// Screens with a viewportRatio of 2 or more load the HD explosion definition; both
		// variants read their images from the same folder.
		if (AppSettings.viewportRatio < 2) {
			effectExplosion.load(
					Gdx.files.internal("data/effects/particleExplosion.p"),
					Gdx.files.internal("data/effects"));
		} else {
			effectExplosion.load(
					Gdx.files.internal("data/effects/particleExplosionHD.p"),
					Gdx.files.internal("data/effects"));
		}
		// The pool starts with capacity 20 and keeps at most 100 freed effects.
		effectPoolExplosion = new ParticleEffectPool(effectExplosion, 20, 100);
		LevelFileReader.readFile();
	}

	private void resetData() {
		timeStr = "00:00";
		time = 0;
		coinCollected = 0;
		failReason = "";
	}

	@Override
	public void show() {
		

		// The stage comes first, so a touch handled by a button is consumed there and does not
		// also place, remove or drag a box.
		Gdx.input.setInputProcessor(new InputMultiplexer(getStage(),new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				// Both keys clear score, so the next LevelCreationScreen constructor shows an ad.
				// keyDown returns true for every key.
				switch (keycode) {
				case Keys.BACK:
					score = 0;
					game.setScreen(new LevelSelectionScreen(game, "Level Screen"));				
					break;

				case Keys.ESCAPE:					
					score = 0;
					game.setScreen(new LevelSelectionScreen(game, "Level Screen"));	
					break;
				}
				return true;
			}

			@Override
			public boolean keyUp(int keycode) {
				switch (keycode) {

				}
				return true;
			}

			@Override
			public boolean touchDown(int screenX, int screenY, int pointer,
					int button) {

				// Each touch starts a fresh gesture: no active box, no leftover rope joint and an
				// empty point list.
				isTouchActive = true;
				activeBox = null;

				if (ropeJoint != null) {
					world.destroyJoint(ropeJoint);
					ropeJoint = null;
				}

				

				touchPoints.clear();

				// Reads the current pointer from Gdx.input rather than the event arguments;
				// unproject turns it into camera pixel coordinates.
				camera.unproject(touchPoint.set(Gdx.input.getX(),
						Gdx.input.getY(), 0));

				// Ctrl+click marks a hint cell, right click removes a box, left click places or drags
				if (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {					
					// Hint and removal lookups take pixels, because findBox and Box.contains work
					// in pixels.
					addHintBox(new Vector2(touchPoint.x,  touchPoint.y));
				}  else if (Gdx.input.isButtonPressed(Buttons.RIGHT)) {
					removeBox(new Vector2(touchPoint.x,  touchPoint.y));
				} else if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
					
					
					// A touch selects a box only if that box is asleep. Hitting an awake box ends
					// the search with no selection. On a training level, the first touch only sets
					// isTrainingTextureShowed.
					if (isSimulationActive) {					
						if (!level.isTraining() || isTrainingTextureShowed) {
							for (Box box : boxes) {
								if (box
										.contains(touchPoint.x, touchPoint.y)) {
									if (!box.body.isAwake()) {
										activeBox = box;
										activeBox.updateOriginalPosition();
										// Clears the previous neighbours' categories and
										// references, then finds the new neighbours and records
										// their original positions, so later offsets are measured
										// from where they stand now.
										resetSideBoxes();
										checkSideBoxes();
									}
									break;
								}
							}
	
							// The first point is recorded even with no box selected, but
							// touchDragged adds nothing unless a box is active.
							Vector3 tmp = new Vector3();
							tmp.set(touchPoint.x, touchPoint.y, 0);
							touchPoints.add(tmp);
	
							if (state == GAME_RUNNING || state == GAME_LEVEL_END) {
								
							}
						} else {
							isTrainingTextureShowed = true;
						}
						
					} else {		
						// Placement converts pixels to meters, because addBox builds the body at a
						// position in meters.
						addBox(new Vector2(touchPoint.x / AppSettings.PIXELS_PER_METER,  touchPoint.y / AppSettings.PIXELS_PER_METER));
					}
				}

				// InputAdapter returns false here, so the event is not marked handled.
				return super.touchDown(screenX, screenY, pointer, button);
			}

			

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				// The first drag event sees one stored point, so it creates the mouse joint before
				// adding point two. The third point is the first on which checkAndMoveBox can act.
				if (isSimulationActive && activeBox != null) {
					if (touchPoints.size() == 1) {
						createMouseJoint();
					}

					camera.unproject(touchPoint.set(Gdx.input.getX(),
							Gdx.input.getY(), 0));

					Vector3 tmp = new Vector3();
					tmp.set(touchPoint.x, touchPoint.y, 0);

					touchPoints.add(tmp);
					checkAndMoveBox();
				}

				return super.touchDragged(screenX, screenY, pointer);
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer,
					int button) {

				// A movement is recorded only if a swipe direction was recognised; the active box
				// always gets its BOX category back.
				if (activeBox != null) {
					if (direction != PlayScreen.Direction.NONE) {
						checkAndAddTempMovement();
					}
					activeBox.changeCategory(Category.BOX);
				}

				if (mouseJoint != null) {
					world.destroyJoint(mouseJoint);
					mouseJoint = null;
				}
				if (ropeJoint != null) {
					world.destroyJoint(ropeJoint);
					ropeJoint = null;
				}
				if (relativeRopeJoint != null) {
					world.destroyJoint(relativeRopeJoint);
					relativeRopeJoint = null;
				}

				// The joints are removed before the neighbours are reset, so no joint still holds
				// a box whose category has been restored.
				resetSideBoxes();
				direction = PlayScreen.Direction.NONE;

				isTouchActive = false;

				return super.touchUp(screenX, screenY, pointer, button);
			}
		}));

		// Gravity pulls down at 9.81 m/s² and bodies may sleep; isAllBoxesSleeping and the touch
		// checks depend on that.
		world = new World(new Vector2(0, -9.81f), true);
		world.setContactFilter(this);
		
		// The editor always edits group 0, index 0.
		currentLevelGroup = 0;
		currentLevelIndex = 0;
		
		level = LevelManager.getLevel(currentLevelGroup,
				currentLevelIndex);

		// Four static bodies: a left wall, a right wall, a slab 2 m tall at the top, and a floor
		// 3.5 m tall centred at 1.75 m. The floor's top is at 3.5 m, the grid origin that
		// saveLevel, findIndex and findVerticalBoxes use.
		land = new Land(world, 1, AppSettings.WORLD_HEIGHT_METER,
				new Vector2(-0.5f, AppSettings.WORLD_HEIGHT_METER / 2), Assets.tableMenu);
		land = new Land(world, 1, AppSettings.WORLD_HEIGHT_METER,
				new Vector2(AppSettings.WORLD_WIDTH_METER + 0.5f,
						AppSettings.WORLD_HEIGHT_METER / 2), Assets.tableMenu);
		land = new Land(world, AppSettings.WORLD_WIDTH_METER, 2,
				new Vector2(AppSettings.WORLD_WIDTH_METER / 2,
						AppSettings.WORLD_HEIGHT_METER - 1), Assets.tableMenu);
		
		land = new Land(world, AppSettings.WORLD_WIDTH_METER, 3.5f,
				new Vector2(AppSettings.WORLD_WIDTH_METER / 2,
						1.75f), Assets.tableMenu);
		
		float lineWidth = LevelManager.LINE_WIDTH;
		float lineHeight = AppSettings.WORLD_HEIGHT_METER;
		boxSize = LevelManager.boxSize;
		
		// Six lines split the width into seven columns at a pitch of boxSize + 2 * lineWidth. If
		// boxSize were 1 and lineWidth 0.1, the lines would stand at x = 1.25, 2.45 and so on.
		for (int i = 1; i < 7; i++) {
			new Line(world, lineWidth, lineHeight, new Vector2((boxSize + (lineWidth * 2))*i + (lineWidth/2), lineHeight/2));
		}
		
		cellSize = LevelManager.cellSize;
		cellControlSize = LevelManager.cellSize * 1.15f;
		

		// The camera spans WORLD_WIDTH by WORLD_HEIGHT in pixels while bodies live in meters;
		// positions are multiplied or divided by PIXELS_PER_METER between the two.
		camera = new OrthographicCamera();
		
		getStage().getViewport().setCamera(camera);
		camera.setToOrtho(false, AppSettings.WORLD_WIDTH,
				AppSettings.WORLD_HEIGHT);

		batch = new SpriteBatch();

		debugRenderer = new Box2DDebugRenderer();

		setUpMenu();
		
		// Buttons are 1.75 m square in pixels. The first sits 20 * viewportRatio beyond its size
		// from the top-right corner, and each next one sits a further 10 * viewportRatio plus its
		// size to the left.
		float btnSize = 1.75f * AppSettings.PIXELS_PER_METER;
		float posFirstIteration = btnSize + (20 * AppSettings.viewportRatio);
		float posIteration = btnSize + (10 * AppSettings.viewportRatio);
		float posX = AppSettings.WORLD_WIDTH - posFirstIteration;
		float posY = AppSettings.WORLD_HEIGHT - posFirstIteration;
		resetBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.resetBtn)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.resetBtn)));
		resetBtn.setSize(btnSize, btnSize);
		resetBtn.setPosition(posX, posY);
		getStage().addActor(resetBtn);
		buttons.add(resetBtn);
		resetBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				

				// Starts over with a new screen; the switch hides this one, and hide disposes its
				// world.
				game.setScreen(new LevelCreationScreen(game, "Play Screen"));

			}
		});
		
		posX = posX - posIteration;
		incBTBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonNext)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonGrayNext)));
		incBTBtn.setSize(btnSize * 0.75f, btnSize * 0.75f);
		incBTBtn.setPosition(posX,  posY);
		getStage().addActor(incBTBtn);
		buttons.add(incBTBtn);
		incBTBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				currentBoxType++;
			}
		});
		
		posX = posX - (posIteration * 0.75f);
		lowerBTBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonBack)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonGrayBack)));
		lowerBTBtn.setSize(btnSize * 0.75f, btnSize * 0.75f);
		lowerBTBtn.setPosition(posX,  posY);
		getStage().addActor(lowerBTBtn);
		buttons.add(lowerBTBtn);
		lowerBTBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				currentBoxType--;
			}
		});
		
		
		
		posX = posX - posIteration;
		incTCBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonNext)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonGrayNext)));
		incTCBtn.setSize(btnSize * 0.75f, btnSize * 0.75f);
		incTCBtn.setPosition(posX,  posY);
		getStage().addActor(incTCBtn);
		buttons.add(incTCBtn);
		incTCBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// The turn count moves by one per click; no bound is applied here.
				level.setTurnCount(level.getTurnCount() + 1);
			}
		});
		
		posX = posX - (posIteration * 0.75f);
		lowerTCBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonBack)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.buttonGrayBack)));
		lowerTCBtn.setSize(btnSize * 0.75f, btnSize * 0.75f);
		lowerTCBtn.setPosition(posX,  posY);
		getStage().addActor(lowerTCBtn);
		buttons.add(lowerTCBtn);
		lowerTCBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				level.setTurnCount(level.getTurnCount() - 1);
			}
		});
		
		

		posX = AppSettings.WORLD_WIDTH - posFirstIteration;
		// The second row of buttons sits 1.5 button heights below the first.
		posY = AppSettings.WORLD_HEIGHT - posFirstIteration - (1.5f * btnSize);
		simulateBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.simulateBtn)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.simulateBtn)));
		simulateBtn.setSize(btnSize, btnSize);
		simulateBtn.setPosition(posX, posY);
		getStage().addActor(simulateBtn);
		buttons.add(simulateBtn);
		simulateBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Toggles left click between placing boxes and dragging them. Boxes listed by an
				// earlier toggle are not listed twice.
				initialBoxes.removeAll(boxes);
				initialBoxes.addAll(boxes);
				isSimulationActive = !isSimulationActive;
				
			}
		});
		
		posX = posX - posIteration;
		saveBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.saveBtn)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.saveBtn)));
		saveBtn.setSize(btnSize, btnSize);
		saveBtn.setPosition(posX,  posY);
		getStage().addActor(saveBtn);
		buttons.add(saveBtn);
		saveBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				saveLevel();
			}
		});
		
		posX = posX - posIteration;
		undoBtn = new Button(
				new TextureRegionDrawable(new TextureRegion(
						Assets.undoBtn)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.undoBtn)));
		undoBtn.setSize(btnSize, btnSize);
		undoBtn.setPosition(posX, posY);
		getStage().addActor(undoBtn);
		buttons.add(undoBtn);
		undoBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				
				undoMovement();
			}
		});		
		
		// The big buttons are 5 m square, centred when shown, and parked off-screen at minus their
		// size while hidden.
		bigButtonSize = AppSettings.PIXELS_PER_METER * 5;
		bigBtnX = (AppSettings.WORLD_WIDTH - bigButtonSize) / 2;
		bigBtnY = (AppSettings.WORLD_HEIGHT - bigButtonSize) / 2;
		TextButtonStyle tbs = new TextButtonStyle(
				new TextureRegionDrawable(new TextureRegion(
						Assets.bigGreenButton)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.bigGreenButtonPressed)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.bigGreenButton)), Assets.bigFont);

		doneBtn = new TextButton(languageManager.getString("done"), tbs);
		doneBtn.setSize(bigButtonSize, bigButtonSize);
		doneBtn.setPosition(-bigButtonSize, -bigButtonSize);
		getStage().addActor(doneBtn);
		buttons.add(doneBtn);

		doneBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Advances the static index when a next level exists; otherwise it goes to size
				// selection.
				Level nextLevel = LevelManager.getNextLevel(level);
				if (nextLevel != null) {
					LevelCreationScreen.currentLevelIndex = LevelCreationScreen.currentLevelIndex + 1;
					game.setScreen(new LevelCreationScreen(game,
							"Play Screen"));
				} else {
					game.setScreen(new LevelSizeSelectionScreen(
							game, "Size Screen"));
				}

			}
		});

		TextButtonStyle tbs2 = new TextButtonStyle(
				new TextureRegionDrawable(new TextureRegion(
						Assets.bigRedButton)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.bigRedButtonPressed)),
				new TextureRegionDrawable(new TextureRegion(
						Assets.bigRedButton)), Assets.bigFont);

		retryBtn = new TextButton(languageManager.getString("retry"), tbs2);
		retryBtn.setSize(bigButtonSize, bigButtonSize);
		retryBtn.setPosition(-bigButtonSize, -bigButtonSize);
		getStage().addActor(retryBtn);
		buttons.add(retryBtn);

		retryBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new LevelCreationScreen(game,
						"Play Screen"));
			}
		});
		
	}
	
	// Prints the level as "turns hints boxes" with entries "type,row,column:,"
	private void saveLevel() {
		// Scans 8 rows by 7 columns from the bottom up, sampling each cell centre. Row 0, column 0
		// is sampled at x = LINE_WIDTH + boxSize/2 and y = 3.5 + boxSize/2, in meters. Output goes
		// only to standard output.
		int columnCount = 7;
		int rowCount = 8;
		
		StringBuilder sb = new StringBuilder();
		sb.append(level.getTurnCount());
		sb.append(" ");
		for (BoxMeta bm : hintMetaBoxes) {
			sb.append(bm.getType());
			sb.append(",");
			sb.append(bm.getRowIndex());
			sb.append(",");
			sb.append(bm.getColumnIndex());
			sb.append(":,");
		}
		
		sb.append(" ");
		
		
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				float y = 3.5f + (i * boxSize) + boxSize/2;
				float x = (j * cellSize) + LevelManager.LINE_WIDTH + (boxSize/2);
				// The sample is in meters; findBoxAsMeter converts it to pixels before testing
				// boxes.
				Box box = findBoxAsMeter(x, y);
				if (box != null) {
					sb.append(box.getBoxType());
					sb.append(",");
					sb.append(i);
					sb.append(",");
					sb.append(j);
					sb.append(":,");
				}
			}
		}
		
		System.out.println(sb.toString());
		
	}

	/**
	 * Position is in meters, while findBox and Box.contains are given pixels. The index is the
	 * number placed before it and keys the movement snapshots. Bodies are 1% smaller than boxSize;
	 * at 1 m that leaves 0.01 m between stacked neighbours.
	 */
	private void addBox(Vector2 position) {
		Box box = new Box(boxIndex++, currentBoxType, world, boxSize * 0.99f, boxSize * 0.99f, new Vector2(position), LevelManager.getTexture(currentBoxType), cellSize);
		boxes.add(box);
		
	}
	
	/**
	 * Takes pixels. Clearing the user data keeps draw from drawing the body, and the box leaves
	 * both lists so undo no longer moves it.
	 */
	private void removeBox(Vector2 position) {
		Box box = findBox(position.x, position.y);
		
		if (box != null) {
			box.body.setUserData(null);
			world.destroyBody(box.body);
			boxes.remove(box);
			initialBoxes.remove(box);
		}
	}
	
	/**
	 * An empty cell is stored with type -1. Clicking the same cell again adds a second entry.
	 */
	private void addHintBox(Vector2 position) {
		Box box = findBox(position.x, position.y);
		BoxMeta bm;
		
		Vector2 index = findIndex(position);
		if (box != null) {	
			bm = new BoxMeta(box.getBoxType(), (int)index.x, (int)index.y);
		} else {
			bm = new BoxMeta(-1, (int)index.x, (int)index.y);
		}
		
		System.out.println(bm.getType() + " " + bm.getRowIndex() +  " " + bm.getColumnIndex() + " added...");
		hintMetaBoxes.add(bm);
	}

	/**
	 * Takes pixels and returns the row in x and the column in y; addHintBox reads them that way.
	 * The nearest cell centre counts, so at the centre of row 2, (2.5 * boxSize - 0.5 * boxSize) /
	 * boxSize gives 2.
	 */
	private Vector2 findIndex(Vector2 position) {
		int rowIndex = Math.round((position.y / AppSettings.PIXELS_PER_METER - 3.5f - (boxSize / 2)) / boxSize);
		int columnIndex = Math.round((position.x / AppSettings.PIXELS_PER_METER - LevelManager.LINE_WIDTH - (boxSize / 2)) / cellSize);
		
		return new Vector2(rowIndex, columnIndex);
	}

	/**
	 * Snapshots every box's original position, keyed by index, at release. Those positions were
	 * refreshed at touchDown for the active box and its neighbours, and for all boxes whenever
	 * everything slept, so undoMovement can return to this layout.
	 */
	private void checkAndAddTempMovement() {
		Movement movement = new Movement(direction,
				activeBox.getOriginalPosition(), activeBox,
				getRelativeBox());
		

		for (Box box : boxes) {
			movement.getBoxPositions().put(box.getIndex(),
					new Vector2(box.getOriginalPosition()));
		}

		tempMovements.add(movement);
	}

	/**
	 * Returns the neighbour on the swipe side, or null for NONE or when that side has no box.
	 */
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
	 * Does nothing when no movement is committed. It hides both big buttons, moves each box in
	 * initialBoxes to its position in the last snapshot, then discards that movement.
	 */
	private void undoMovement() {
		if (!movements.isEmpty()) {
			doneBtn.setPosition(-bigButtonSize, -bigButtonSize);
			retryBtn.setPosition(-bigButtonSize, -bigButtonSize);

			Movement mov = movements.get(movements.size() - 1);
			List<Box> newBoxes = new ArrayList<Box>();
			List<Box> removedBoxes = new ArrayList<Box>();
			for (Box box : initialBoxes) {
				Vector2 pos = mov.getBoxPositions().get(box.getIndex());
				// Box.setTransform may return a new Box; when it does, that box is added to boxes
				// and replaces the old one in initialBoxes after the loop, so the list is not
				// changed while it is iterated.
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
	 * Directions are tried in the order UP, DOWN, LEFT, RIGHT. Once direction is set, only a match
	 * in that same direction acts, so a gesture cannot change axis mid-drag.
	 */
	private void checkAndMoveBox() {
		if (touchPoints.size() >= 3) {
			boolean resultUp = checkDirection(PlayScreen.Direction.UP);
			if (resultUp
					&& (direction == PlayScreen.Direction.NONE || direction == PlayScreen.Direction.UP)) {
				actionUp();
			} else {

				boolean resultDown = checkDirection(PlayScreen.Direction.DOWN);
				if (resultDown
						&& (direction == PlayScreen.Direction.NONE || direction == PlayScreen.Direction.DOWN)) {
					actionDown();
				} else {

					boolean resultLeft = checkDirection(PlayScreen.Direction.LEFT);
					if (resultLeft
							&& (direction == PlayScreen.Direction.NONE || direction == PlayScreen.Direction.LEFT)) {
						actionLeft();
					} else {

						boolean resultRight = checkDirection(PlayScreen.Direction.RIGHT);
						if (resultRight
								&& (direction == PlayScreen.Direction.NONE || direction == PlayScreen.Direction.RIGHT)) {
							actionRight();
						}
					}
				}
			}

		}
	}

	/**
	 * Marks the active box and its right neighbour as ACTIVEBOX. The mouse joint follows the
	 * finger's x at the box's current height, and the neighbour moves left by the same distance,
	 * capped at cellSize, so the two trade places. If cellSize were 1.2 and the finger 0.5 m right
	 * of the origin, the neighbour would move 0.5 m left; at 2 m it would move 1.2 m.
	 */
	private void actionRight() {
		direction = PlayScreen.Direction.RIGHT;
		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}

		if (boxRight != null) {
			boxRight.changeCategory(Category.ACTIVEBOX);
		}

		if (!activeBox.isRightLimitPosition()) {
			Vector3 tp = touchPoints.get(touchPoints.size() - 1);
			float difX = Math.abs(activeBox.getOriginalPosition().x - (tp.x / AppSettings.PIXELS_PER_METER));

			if (mouseJoint != null && activeBox != null) {
				mouseJoint.setTarget(new Vector2(
						tp.x / AppSettings.PIXELS_PER_METER, activeBox.body
						.getPosition().y));
			}
			
			
			

			if (boxRight != null) {
				if (difX > cellSize) {
					difX = cellSize;
				}
				boxRight.body.setTransform(
						boxRight.getOriginalPosition().x - difX,
						boxRight.getOriginalPosition().y, boxRight.body.getAngle());
			}

			

		} else {
			if (relativeRopeJoint == null) {
				createActiveBoxRopeJoint();
			}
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

	private void actionLeft() {
		direction = PlayScreen.Direction.LEFT;
		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}

		if (boxLeft != null) {
			boxLeft.changeCategory(Category.ACTIVEBOX);
		}

		if (!activeBox.isLeftLimitPosition()) {
			Vector3 tp = touchPoints.get(touchPoints.size() - 1);
			// Not an absolute value: positive while the finger is left of the box's original x,
			// which pushes the left neighbour right by that amount, capped at cellSize.
			float difX = activeBox.getOriginalPosition().x - (tp.x / AppSettings.PIXELS_PER_METER);

			if (mouseJoint != null && activeBox != null) {
				mouseJoint.setTarget(new Vector2(
						tp.x / AppSettings.PIXELS_PER_METER, activeBox.body
						.getPosition().y));
			}
			
			
			

			if (boxLeft != null) {
				if (difX > cellSize) {
					difX = cellSize;
				}
				boxLeft.body.setTransform(
						boxLeft.getOriginalPosition().x + difX,
						boxLeft.getOriginalPosition().y, boxLeft.body.getAngle());
			}

			
		} else {
			if (relativeRopeJoint == null) {
				createActiveBoxRopeJoint();
			}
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

	private void actionDown() {
		direction = PlayScreen.Direction.DOWN;
		// Pins the box above with a zero-length rope so it stays put while the active box moves
		// down.
		createUpRopeJoint();
		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}

		if (boxDown != null) {
			boxDown.changeCategory(Category.ACTIVEBOX);
		}

		if (!activeBox.isDownLimitPosition()) {
			Vector3 tp = touchPoints.get(touchPoints.size() - 1);
			float difY = activeBox.getOriginalPosition().y  - (tp.y / AppSettings.PIXELS_PER_METER);

			if (mouseJoint != null && activeBox != null) {
				mouseJoint.setTarget(new Vector2(activeBox.body.getPosition().x,
						tp.y / AppSettings.PIXELS_PER_METER));
			}

			

			if (boxDown != null) {
				// The box below rises by as much as the finger has dropped below the active box's
				// original y; no cap is applied in this direction.
				float newPosY = boxDown.getOriginalPosition().y + difY;
				
				boxDown.body.setTransform(boxDown.getOriginalPosition().x,
						newPosY,
						boxDown.body.getAngle());

			}

			
		} else {
			// At the lower limit only the categories are restored; the joints stay until touchUp.
			activeBox.changeCategory(Category.BOX);
			if (boxDown != null) {
				boxDown.changeCategory(Category.BOX);
			}
		}		
	}

	private void actionUp() {
		direction = PlayScreen.Direction.UP;
		// Pins the box two above, so only the box directly above trades places with the active
		// box.
		createSecondUpRopeJoint();
		if (activeBox != null) {
			activeBox.changeCategory(Category.ACTIVEBOX);
		}

		if (boxUp != null) {
			boxUp.changeCategory(Category.ACTIVEBOX);
		}

		if (!activeBox.isUpLimitPosition()) {
			Vector3 tp = touchPoints.get(touchPoints.size() - 1);
			float difY = (tp.y / AppSettings.PIXELS_PER_METER) - activeBox.getOriginalPosition().y;

			if (mouseJoint != null && activeBox != null) {
				mouseJoint.setTarget(new Vector2(activeBox.body.getPosition().x,
						tp.y / AppSettings.PIXELS_PER_METER));
			}

			

			if (boxUp != null) {
				// The box above sinks by as much as the finger has risen above the active box's
				// original y.
				float newPosY = boxUp.getOriginalPosition().y - difY;
				
				boxUp.body.setTransform(boxUp.getOriginalPosition().x,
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

	/**
	 * Restores the BOX category on the four direct neighbours, then clears all five references,
	 * including boxSecondUp, whose category is never changed.
	 */
	private void resetSideBoxes() {

		if (boxUp != null) {
			boxUp.changeCategory(Category.BOX);
		}

		if (boxDown != null) {
			boxDown.changeCategory(Category.BOX);
		}
		if (boxLeft != null) {
			boxLeft.changeCategory(Category.BOX);
		}
		if (boxRight != null) {
			boxRight.changeCategory(Category.BOX);
		}

		boxUp = null;
		boxSecondUp = null;
		boxDown = null;
		boxLeft = null;
		boxRight = null;
	}

	/**
	 * Must run after activeBox is set; each probe reads the active body's current position.
	 */
	private void checkSideBoxes() {

		checkUpBox();
		checkSecondUpBox();
		checkDownBox();
		checkLeftBox();
		checkRightBox();
	}

	

	/**
	 * Probes the point one box width to the right of the active centre, adding the width in meters
	 * before converting to pixels. The first box in list order that contains the point becomes
	 * boxRight.
	 */
	private void checkRightBox() {
		float x = (activeBox.body.getPosition().x + activeBox.width)
				* AppSettings.PIXELS_PER_METER;
		float y = activeBox.body.getPosition().y * AppSettings.PIXELS_PER_METER;

		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxRight = box;
				break;
			}
		}

		if (boxRight != null) {
			boxRight.updateOriginalPosition();
		}

	}

	private void checkLeftBox() {
		float x = (activeBox.body.getPosition().x - activeBox.width)
				* AppSettings.PIXELS_PER_METER;
		float y = activeBox.body.getPosition().y * AppSettings.PIXELS_PER_METER;

		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxLeft = box;
				break;
			}
		}

		if (boxLeft != null) {
			boxLeft.updateOriginalPosition();
		}

	}

	/**
	 * Takes meters and converts them to pixels for Box.contains. It returns the first match in
	 * list order, or null.
	 */
	private Box findBoxAsMeter(float x, float y) {
		x = x * AppSettings.PIXELS_PER_METER;
		y = y * AppSettings.PIXELS_PER_METER;
		
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				return box;
				
			}
		}
		
		return null;
	}
	
	/**
	 * The same lookup as findBoxAsMeter, but its coordinates are already in pixels.
	 */
	private Box findBox(float x, float y) {
		
		for (Box box : boxes) {
			if (box.contains(x, y)) {
				return box;
				
			}
		}
		
		return null;
	}

	private void checkDownBox() {
		float x = activeBox.body.getPosition().x
				* AppSettings.PIXELS_PER_METER;
		float y = (activeBox.body.getPosition().y - activeBox.height) * AppSettings.PIXELS_PER_METER;

		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxDown = box;
				break;
			}
		}

		if (boxDown != null) {
			boxDown.updateOriginalPosition();
		}
	}

	private void checkSecondUpBox() {
		float x = activeBox.body.getPosition().x
				* AppSettings.PIXELS_PER_METER;
		// Looks two box heights above the centre; actionUp pins whatever box is there.
		float y = (activeBox.body.getPosition().y +  (2 * activeBox.height)) * AppSettings.PIXELS_PER_METER;

		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxSecondUp = box;
				break;
			}
		}

		if (boxSecondUp != null) {
			boxSecondUp.updateOriginalPosition();
		}
	}

	private void checkUpBox() {
		float x = activeBox.body.getPosition().x * AppSettings.PIXELS_PER_METER;
		float y = (activeBox.body.getPosition().y + activeBox.height) * AppSettings.PIXELS_PER_METER;

		for (Box box : boxes) {
			if (box.contains(x, y)) {
				boxUp = box;
				break;
			}
		}

		if (boxUp != null) {
			boxUp.updateOriginalPosition();
		}

	}

	/**
	 * A direction matches only when each point moves that way from the one before it (equal values
	 * allowed) and the total travel exceeds 10% of the box size in pixels. With a 1 m box at 100
	 * pixels per meter the threshold is 10; x values 200, 204, 215 pass RIGHT (15 > 10) but fail
	 * LEFT at 204. The parameter, not the field, picks the case.
	 */
	private boolean checkDirection(PlayScreen.Direction direction) {
		boolean result = false;

		if (touchPoints != null && touchPoints.size() >= 3) {
			Vector3 firstPoint = touchPoints.get(0);
			float difFactor = 0.1f;
			switch (direction) {
			case LEFT:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.x > firstPoint.x) {
						return false;
					}
					firstPoint = point;
				}

				float lastX = touchPoints.get(touchPoints.size() - 1).x;
				float firstX = touchPoints.get(0).x;
				if (firstX - lastX > activeBox.width
						* AppSettings.PIXELS_PER_METER
						* difFactor) {
					return true;
				}
				break;

			case RIGHT:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.x < firstPoint.x) {
						return false;
					}
					firstPoint = point;
				}

				lastX = touchPoints.get(touchPoints.size() - 1).x;
				firstX = touchPoints.get(0).x;
				if (lastX - firstX > activeBox.width
						* AppSettings.PIXELS_PER_METER
						* difFactor) {
					return true;
				}
				break;
			case DOWN:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.y > firstPoint.y) {
						return false;
					}
					firstPoint = point;
				}

				float lastY = touchPoints.get(touchPoints.size() - 1).y;
				float firstY = touchPoints.get(0).y;
				if (firstY - lastY > activeBox.height
						* AppSettings.PIXELS_PER_METER
						* difFactor) {
					return true;
				}
				break;
			case UP:
				for (int i = 1; i < touchPoints.size(); i++) {
					Vector3 point = touchPoints.get(i);
					if (point.y < firstPoint.y) {
						return false;
					}
					firstPoint = point;
				}

				lastY = touchPoints.get(touchPoints.size() - 1).y;
				firstY = touchPoints.get(0).y;
				if (lastY - firstY > activeBox.height
						* AppSettings.PIXELS_PER_METER
						* difFactor) {
					return true;
				}
				break;
			}
		}

		return result;
	}

	public void update(float deltaTime) {
		// Caps the frame time at 0.1 s; physics steps in draw use a fixed timestep.
		if (deltaTime > 0.1f)
			deltaTime = 0.1f;

		switch (state) {
		case GAME_RUNNING:
			updateRunning(deltaTime);
			break;
		case GAME_LEVEL_END:
			updateLevelEnd();
			break;

		case GAME_OVER:
			updateGameOver();
			break;
		}
	}

	private void updateRunning(float deltaTime) {
		if (isSimulationActive) {
			// When the board is at rest and untouched, every box records where it settled, so the
			// next gesture and the next snapshot start from there.
			if (!isTouchActive && isAllBoxesSleeping()) {
				for (Box box : boxes) {
					box.updateOriginalPosition();

				}
			}

			if (!isTouchActive) {
				checkTempMovementsAndCreateMovement();
				checkLevelEnd();
			}
		}

		ApplicationType appType = Gdx.app.getType();
		if (appType == ApplicationType.Android
				|| appType == ApplicationType.iOS) {
		}

		

		
		// Going up, the rope that limits the active box is released once the box reaches its
		// centre limit.
		if (direction == PlayScreen.Direction.UP && activeBox != null
				&& ropeJoint != null && activeBox.isCenterLimitPosition()) {
			world.destroyJoint(ropeJoint);
			ropeJoint = null;
		}

		
	}

	/**
	 * Runs only in simulate mode with every box asleep. An empty board within the turn count shows
	 * done, marks the level completed and unlocks the next level if it is locked; over the count
	 * it shows retry. Boxes cleared later in this same call are seen on a later update.
	 */
	private void checkLevelEnd() {
		if (isAllBoxesSleeping() && isSimulationActive) {
			
			if (boxes.size() == 0) {
				if (movements.size() <= level.getTurnCount()) {
					doneBtn.setPosition(bigBtnX, bigBtnY);
					
					GameData.setLevelCompleted(level);
					
					Level nextLevel = LevelManager.getNextLevel(level);
					if (nextLevel != null) {
						Level.LevelStatus ls = GameData.getLevelStatus(nextLevel);
						if (ls == Level.LevelStatus.LOCKED) {
							GameData.setLevelStatus(nextLevel, Level.LevelStatus.NORMAL);
						}
					}
					
				} else {
					retryBtn.setPosition(bigBtnX, bigBtnY);
					
				}
			}
			// The set removes duplicates, so a box in both a row and a column, or found from
			// several run members, is removed once.
			Set<Box> sameBoxes = new HashSet<Box>();
			
			
			for (int i = 0; i < boxes.size(); i++) {
				
				Box box = boxes.get(i);
				
				sameBoxes.addAll(findHorizontalBoxes(box));
				
				sameBoxes.addAll(findVerticalBoxes(box));
				
			}
			
			// This local list shadows the field. Each non-empty run already holds at least three
			// boxes, so any non-empty set passes the size check.
			List<Box> boxes = new ArrayList<Box>();
			boxes.addAll(sameBoxes);
			sameBoxes.clear();
			
			if (boxes.size() > 2) {
				removeBoxesAndAddParticles(boxes);
				
			}
		}
	}

	/**
	 * The effect is placed first because it reads the body's position; after destroyBody the
	 * reference is nulled and the box leaves the field list.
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
		// The pool effect is positioned in pixels, matching the camera the batch draws with.
		newEffect.setPosition(temp.body.getPosition().x * AppSettings.PIXELS_PER_METER, temp.body.getPosition().y * AppSettings.PIXELS_PER_METER);
		particleEffects.add(newEffect);
		newEffect.start();
		
	}

	/**
	 * Walks left and then right from the box's centre in steps of cellSize, stopping at an empty
	 * cell, a different type or the world edge. Three same-typed boxes in a row give the middle
	 * box two matches, so it returns all three; a pair returns an empty list.
	 */
	private List<Box> findHorizontalBoxes(Box box) {
		List<Box> sameBoxes = new ArrayList<Box>();
		
		Vector2 pos = box.body.getPosition();
		
		float previousPosX = pos.x - cellSize;
		while (previousPosX > 0) {
		
			Box leftBox = findBoxAsMeter(previousPosX, pos.y);
			if (leftBox != null) {
				if (box.getBoxType() == leftBox.getBoxType()) {
					sameBoxes.add(leftBox);
				} else {
					break;
				}
			} else {
				break;
			}
			
			previousPosX = previousPosX - cellSize;
		}
		
		float nextPosX = pos.x + cellSize;
		while (nextPosX < AppSettings.WORLD_WIDTH_METER) {
		
			Box rightBox = findBoxAsMeter(nextPosX, pos.y);
			if (rightBox != null) {
				if (box.getBoxType() == rightBox.getBoxType()) {
					sameBoxes.add(rightBox);
				} else {
					break;
				}
			} else {
				break;
			}
			
			nextPosX = nextPosX + cellSize;
		}
						
		if (sameBoxes.size() >= 2) {
			sameBoxes.add(box);
		} else {
			sameBoxes.clear();
		}
		return sameBoxes;
	}

	private List<Box> findVerticalBoxes(Box box) {
		List<Box> sameBoxes = new ArrayList<Box>();
		
		Vector2 pos = box.body.getPosition();
		
		float previousPosY = pos.y - box.height;
		// The walk stops above 3.5 m, the top of the floor.
		while (previousPosY > 3.5f) {
		
			Box downBox = findBoxAsMeter(pos.x, previousPosY);
			if (downBox != null) {
				if (box.getBoxType() == downBox.getBoxType()) {
					sameBoxes.add(downBox);
				} else {
					break;
				}
			} else {
				break;
			}
			
			previousPosY = previousPosY - box.height;
		}
		
		float nextPosY = pos.y + box.height;
		// Walks upward in steps of the box's height until the world top, an empty cell or a
		// different type.
		while (nextPosY < AppSettings.WORLD_HEIGHT_METER) {
		
			Box upBox = findBoxAsMeter(pos.x, nextPosY);
			if (upBox != null) {
				if (box.getBoxType() == upBox.getBoxType()) {
					sameBoxes.add(upBox);
				} else {
					break;
				}
			} else {
				break;
			}
			
			nextPosY = nextPosY + box.height;
		}
		
		if (sameBoxes.size() >= 2) {
			sameBoxes.add(box);
		} else {
			sameBoxes.clear();
		}
		return sameBoxes;
	}

	/**
	 * Returns true for an empty list, which lets checkLevelEnd see an emptied board as settled.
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
	 * A pending movement is settled once its box sleeps. It is committed, and the positions
	 * refreshed, only if the box no longer covers its starting point; otherwise its snapshot is
	 * discarded. Either way it leaves the list, and i-- keeps the index on the next entry.
	 */
	private void checkTempMovementsAndCreateMovement() {
		for (int i = 0; i < tempMovements.size(); i++) {
			Movement mov = tempMovements.get(i);
			Box box = mov.getBox();

			if (!box.body.isAwake()) {
				Vector2 op = mov.getPosition();
				if (!box.contains(op.x * AppSettings.PIXELS_PER_METER,
						op.y * AppSettings.PIXELS_PER_METER)) {
					movements.add(mov);
					box.updateOriginalPosition();

					if (mov.getRelativeBox() != null) {
						mov.getRelativeBox().updateOriginalPosition();
					}

				} else {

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

	public void draw(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		

		// The world advances one fixed timestep per frame whatever the frame time, and forces are
		// cleared after the stage renders.
		world.step(AppSettings.TIMESTEP, AppSettings.VELOCITYITERATIONS, AppSettings.POSITIONITERATIONS);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		presentRunning();

		

		switch (state) {
		case GAME_LEVEL_END:
			presentLevelEnd();
			break;
		

		case GAME_OVER:
			presentGameOver();
			break;
		}
		
		removeEndedParticles();
		drawParticleEffects();
		

		// Boxes are drawn from the world's bodies by their Box user data, so removed boxes, whose
		// user data is null, are skipped.
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);

		for (Body body : bodies) {
			if (body != null && body.getUserData() != null
					&& body.getUserData() instanceof Box) {
				Box box = (Box) body.getUserData();
				drawSprite(batch, box.getSprite(), body);
			}
		}

		
		batch.end();
		super.render(delta);
		world.clearForces();

		// Matrix4.scale changes camera.combined itself; camera.update on the next draw rebuilds it
		// before the batch uses it.
		if (AppSettings.getTestMode()) {
			debugRenderer
					.render(world, camera.combined.scale(
							AppSettings.PIXELS_PER_METER,
							AppSettings.PIXELS_PER_METER,
							AppSettings.PIXELS_PER_METER));

		}
	}

	private void removeEndedParticles() {
		int numParticles = particleEffects.size();

		// Removing an entry shifts the later ones down, so both the index and the count step back
		// by one.
		for (int i = 0; i < numParticles; i++) {
			PooledEffect effect = particleEffects.get(i);

			if (effect.isComplete()) {
				particleEffects.remove(i);
				i--;
				numParticles--;
			}

		}
	}

	private void drawParticleEffects() {
		for (ParticleEffect pe : particleEffects) {
			// Effects advance by the frame time from Gdx.graphics, not by the capped value used in
			// update.
			pe.draw(batch, Gdx.graphics.getDeltaTime());

		}
	}

	private void presentRunning() {
		batch.draw(Assets.bg, 0, 0, AppSettings.WORLD_WIDTH,
				AppSettings.WORLD_HEIGHT);
		
		drawBoxType();
	}

	/**
	 * Editor status text: box type, turn count and simulate mode, in lines spaced 2 * 10 *
	 * viewportRatio apart.
	 */
	private void drawBoxType() {
		String lvlStr = "Box Type : " + currentBoxType;
		float posFirstIteration = 10 * AppSettings.viewportRatio;
		float posX = posFirstIteration;
		float posY = AppSettings.WORLD_HEIGHT - (posFirstIteration * 3);
		Assets.font.draw(batch, lvlStr, posX, posY);
		
		lvlStr = "Turn C : " + level.getTurnCount();
		Assets.font.draw(batch, lvlStr, posX, posY - (2 * posFirstIteration));
		
		lvlStr = "Simulate " + (isSimulationActive ? "On" : "Off");
		Assets.font.draw(batch, lvlStr, posX, posY - (4 * posFirstIteration));
	}

	/**
	 * White while turns remain, yellow exactly at the limit, and red with the out-of-turns text
	 * once the count is exceeded. The text is centred horizontally with its top near 3 m.
	 */
	private void drawTurnMessage() {
		Color color = Color.WHITE;
		if (movements.size() == level.getTurnCount()) {
			color = Color.YELLOW;
		}

		String turnStr;

		if (movements.size() <= level.getTurnCount()) {
			turnStr = languageManager.getString("turns") + " "
					+ movements.size() + " / " + level.getTurnCount();
		} else {
			color = Color.RED;
			turnStr = languageManager.getString("outofturns");
		}

		BitmapFont.TextBounds turnBounds = Assets.font.getBounds(turnStr);
		float posY = 3 * AppSettings.PIXELS_PER_METER - turnBounds.height;
		float posX = (AppSettings.WORLD_WIDTH - turnBounds.width) / 2;

		Color oldColor = Assets.font.getColor();
		Assets.font.setColor(color);

		Assets.font.draw(batch, turnStr, posX, posY);

		Assets.font.setColor(oldColor);
	}

	private void presentLevelEnd() {
		
	}

	

	private void presentGameOver() {
		presentRunning();
	}

	

	

	@Override
	public void render(float delta) {
		update(delta);
		draw(delta);
	}

	@Override
	public void resize(int width, int height) {
		// The viewport stays at the fixed world size whatever the window size; draw calls
		// camera.update each frame.
		camera.viewportWidth = AppSettings.WORLD_WIDTH;
		camera.viewportHeight = AppSettings.WORLD_HEIGHT;

	}

	@Override
	public void hide() {
		// Hiding disposes the world, the renderers and the explosion effect.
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
		// Joints and bodies are destroyed before the world itself is disposed.
		clearWorld();
		world.dispose();
		debugRenderer.dispose();
		batch.dispose();
		effectExplosion.dispose();
	}

	/**
	 * Destroys joints first and then every body, clearing each body's user data so nothing still
	 * refers to a Box.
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

	public void setUpMenu() {
	}

	

	public OrthographicCamera getCamera() {
		return camera;
	}

	/**
	 * The joint definition is built once and reused; its target starts at the box's own position
	 * so the box does not jump. A rope from the floor, anchored at the box's original position,
	 * lets it travel at most cellSize. Force is 1000 times the body's mass, so a 2 kg box gets
	 * 2000 N.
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
			mouseJointDef.maxForce = (1000.0f * activeBox.body.getMass());
			mouseJointDef.target.set(activeBox.body.getPosition());

			if (mouseJoint != null) {
				world.destroyJoint(mouseJoint);

			}

			mouseJoint = (MouseJoint) world.createJoint(mouseJointDef);

			RopeJointDef ropeJointDef = new RopeJointDef();
			ropeJointDef.bodyA = land.body;
			ropeJointDef.bodyB = activeBox.body;
			ropeJointDef.maxLength = cellSize;
			ropeJointDef.collideConnected = true;
			ropeJointDef.localAnchorA.set(activeBox.getOriginalPosition().x
					- land.body.getPosition().x, activeBox
					.getOriginalPosition().y - land.body.getPosition().y);
			ropeJointDef.localAnchorB.set(0, 0);
			ropeJoint = (RopeJoint) world.createJoint(ropeJointDef);
		}
	}

	/**
	 * A zero-length rope from the floor to the box's current centre holds it in place until
	 * touchUp destroys it.
	 */
	private void createActiveBoxRopeJoint() {
		RopeJointDef ropeJointDef = new RopeJointDef();
		ropeJointDef.bodyA = land.body;
		ropeJointDef.bodyB = activeBox.body;
		ropeJointDef.maxLength = 0;
		ropeJointDef.collideConnected = true;
		ropeJointDef.localAnchorA.set(activeBox.body.getPosition().x
				- land.body.getPosition().x, activeBox.body.getPosition().y
				- land.body.getPosition().y);
		ropeJointDef.localAnchorB.set(0, 0);
		relativeRopeJoint = (RopeJoint) world.createJoint(ropeJointDef);
	}

	private void createSecondUpRopeJoint() {
		// Does nothing if a relative rope already exists, so the first pinned box stays pinned for
		// the rest of the gesture.
		if (boxSecondUp != null && relativeRopeJoint == null) {
			RopeJointDef ropeJointDef = new RopeJointDef();
			ropeJointDef.bodyA = land.body;
			ropeJointDef.bodyB = boxSecondUp.body;
			ropeJointDef.maxLength = 0;
			ropeJointDef.collideConnected = true;
			ropeJointDef.localAnchorA.set(boxSecondUp.body.getPosition().x
					- land.body.getPosition().x, boxSecondUp.body
					.getPosition().y - land.body.getPosition().y);
			ropeJointDef.localAnchorB.set(0, 0);
			relativeRopeJoint = (RopeJoint) world.createJoint(ropeJointDef);
		}
	}

	private void createUpRopeJoint() {
		if (boxUp != null && relativeRopeJoint == null) {
			RopeJointDef ropeJointDef = new RopeJointDef();
			ropeJointDef.bodyA = land.body;
			ropeJointDef.bodyB = boxUp.body;
			ropeJointDef.maxLength = 0;
			ropeJointDef.collideConnected = true;
			ropeJointDef.localAnchorA.set(boxUp.body.getPosition().x
					- land.body.getPosition().x, boxUp.body.getPosition().y
					- land.body.getPosition().y);
			ropeJointDef.localAnchorB.set(0, 0);
			relativeRopeJoint = (RopeJoint) world.createJoint(ropeJointDef);
		}
	}

	/**
	 * Fixtures collide only when each one's mask overlaps the other's category; unlike Box2D's
	 * default filter, group indices are not consulted.
	 */
	@Override
	public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
		return ((fixtureA.getFilterData().maskBits & fixtureB.getFilterData().categoryBits) != 0 && (fixtureA
				.getFilterData().categoryBits & fixtureB.getFilterData().maskBits) != 0);
	}

}
