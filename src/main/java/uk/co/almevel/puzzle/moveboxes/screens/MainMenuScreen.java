/*
 * Shows the main menu as three buttons over a self-playing demo level, in which Box2D boxes from
 * LevelManager's demo level fall onto a strip of land. show() builds the world, camera, batch and
 * land, so it has to run before render(). Each frame, update() checks for matches and then draw()
 * steps physics and paints the scene. Once every box is asleep, each line of three or more
 * same-type boxes in a row or column is destroyed with a pooled explosion effect. When no boxes
 * remain, a new MainMenuScreen replaces this one after two seconds, which restarts the demo.
 */
package uk.co.almevel.puzzle.moveboxes.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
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

import uk.co.almevel.core.ad.IAdmob;
import uk.co.almevel.core.data.LanguagesManager;
import uk.co.almevel.core.screens.AbstractScreen;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.google.gameServices.ActionResolver;
import uk.co.almevel.puzzle.google.gameServices.Leaderboards;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.Box;
import uk.co.almevel.puzzle.moveboxes.entities.BoxMeta;
import uk.co.almevel.puzzle.moveboxes.entities.Land;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

public class MainMenuScreen extends AbstractScreen implements Screen
{
    /**
     * When set before show(), the menu opens LevelCreationScreen instead of building the demo;
     * checkCreationStart clears it.
     */
    public static boolean canCreationStart;
    /**
     * Static, so the ad and leaderboard setup in show() run only on the first show in the process,
     * even though each demo restart creates a new instance.
     */
    private static boolean isLoaded = false;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Set by the start button and by Back or Escape; it stops the delayed demo restart from
     * replacing the screen the user chose.
     */
    private boolean isPressed;
    /**
     * Keeps checkLevelEnd to one restart thread per instance, since it runs every frame while the
     * board is empty.
     */
    private boolean isThreadCreated;
    private Land land;
    private Level level;
    private World world;
    private List<Box> boxes = new ArrayList<Box>();
    private List<PooledEffect> particleEffects = new ArrayList<PooledEffect>();
    /**
     * Running id for boxes, incremented once per box created in addBoxes.
     */
    private int index = 0;
    private Game game;
    /**
     * Horizontal step between neighbouring cells in findHorizontalBoxes, in meters.
     */
    private float cellSize;
    Vector3 touchPoint;
    private LanguagesManager languageManager;
    private List<Button> buttons;
    private TextButton startBtn, leaderboardBtn, moreGamesBtn;
    private ParticleEffect effectExplosion;
    private ParticleEffectPool effectPoolExplosion;

    public MainMenuScreen(Game gameP, String screenName)
    {
        super(gameP, screenName);
        this.game = gameP;

        this.cellSize = LevelManager.cellSize;
        touchPoint = new Vector3();
        languageManager = LanguagesManager.getInstance();
        // Button sizes are given in meters and scaled into the world units the stage uses.
        float btnWidth = 6.4f * AppSettings.PIXELS_PER_METER;
        float btnHeight = 1.75f * AppSettings.PIXELS_PER_METER;
        buttons = new ArrayList<Button>();
        // Starts the start button horizontally centred with its bottom at half the world height;
        // the same rectangle then serves as the position of the next button.
        Rectangle btnBounds = new Rectangle((AppSettings.WORLD_WIDTH - btnWidth) / 2, AppSettings.WORLD_HEIGHT / 2,
                btnWidth, btnHeight);
        // The up and checked states use the normal texture, and only the pressed state uses the
        // pressed texture.
        TextButtonStyle tbs = new TextButtonStyle(new TextureRegionDrawable(new TextureRegion(Assets.buttonNormal)),
                new TextureRegionDrawable(new TextureRegion(Assets.buttonNormalPressed)), new TextureRegionDrawable(
                        new TextureRegion(Assets.buttonNormal)), Assets.font);

        String text = languageManager.getString("newgame");
        startBtn = new TextButton(text, tbs);
        startBtn.setSize(btnWidth, btnHeight);
        startBtn.setPosition(btnBounds.x, btnBounds.y);
        getStage().addActor(startBtn);
        buttons.add(startBtn);
        startBtn.addListener(new ClickListener()
        {
            public void clicked(InputEvent event, float x, float y)
            {
                // Set before switching so a pending restart runnable does not override the size
                // selection screen.
                isPressed = true;
                game.setScreen(new LevelSizeSelectionScreen(game, "Size screen"));
            }
        });

        // Moves down by 1.25 button heights, leaving a gap of a quarter of a button height below
        // the start button.
        btnBounds.y -= 1.25f * btnHeight;

        text = languageManager.getString("leaderboard");
        leaderboardBtn = new TextButton(text, tbs);
        leaderboardBtn.setSize(btnWidth, btnHeight);
        leaderboardBtn.setPosition(btnBounds.x, btnBounds.y);
        getStage().addActor(leaderboardBtn);
        buttons.add(leaderboardBtn);
        leaderboardBtn.addListener(new ClickListener()
        {
            public void clicked(InputEvent event, float x, float y)
            {
                showLeaderboard();
            }
        });


        text = languageManager.getString("moreGames");
        // Positioned from viewportRatio rather than centred; with a ratio of 1 it sits at x 5 and
        // y 7 plus one button height.
        btnBounds.x = 5 * AppSettings.viewportRatio;
        btnBounds.y = 7 * AppSettings.viewportRatio + btnHeight;
        // Transparent textures, so only the label shows until the button is pressed.
        TextButtonStyle tbs2 = new TextButtonStyle(new TextureRegionDrawable(new TextureRegion(Assets.transparent)),
                new TextureRegionDrawable(new TextureRegion(Assets.transparentPressed)), new TextureRegionDrawable(
                        new TextureRegion(Assets.transparent)), Assets.font);

        moreGamesBtn = new TextButton(text, tbs2);
        moreGamesBtn.setSize(btnWidth, btnHeight);
        moreGamesBtn.setPosition(btnBounds.x, btnBounds.y);
        getStage().addActor(moreGamesBtn);
        buttons.add(moreGamesBtn);
        moreGamesBtn.addListener(new ClickListener()
        {
            public void clicked(InputEvent event, float x, float y)
            {
                // With no ad handler set, the click does nothing.
                if (MoveBoxesGame.admob != null)
                {
                    MoveBoxesGame.admob.showMoreApps();
                }
            }
        });

        effectExplosion = new ParticleEffect();
        // Ratios below 2 load the normal effect and larger ones the HD file; both take their
        // images from data/effects.
        if (AppSettings.viewportRatio < 2)
        {
            effectExplosion.load(Gdx.files.internal("data/effects/particleExplosion.p"), Gdx.files.internal("data/effects"));
        }
        else
        {
            effectExplosion.load(Gdx.files.internal("data/effects/particleExplosionHD.p"), Gdx.files.internal("data/effects"));
        }
        // The pool starts with room for 20 effects and keeps at most 100 free ones.
        effectPoolExplosion = new ParticleEffectPool(effectExplosion, 20, 100);
    }

    @Override
    public void show()
    {

        // The adapter sees events before the stage. Its key handlers return true, so keys are
        // consumed here. The touch handlers return the InputAdapter result, so touches continue on
        // to the stage buttons.
        InputMultiplexer inputMultiplexer = new InputMultiplexer(new InputAdapter()
        {

            @Override
            public boolean keyDown(int keycode)
            {

                switch (keycode)
                {

                    case Keys.BACK:
                    {

                        isPressed = true;
                        // Back and Escape both exit the app rather than navigating.
                        Gdx.app.exit();

                        break;
                    }

                    case Keys.ESCAPE:
                    {

                        isPressed = true;
                        Gdx.app.exit();

                        break;
                    }
                }

                return true;
            }

            @Override
            public boolean keyUp(int keycode)
            {

                switch (keycode)
                {

                }

                return true;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button)
            {
                // Reads the pointer through Gdx.input instead of the screenX and screenY
                // arguments, then unprojects it into world coordinates in touchPoint.
                camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button)
            {

                return super.touchUp(screenX, screenY, pointer, button);
            }


        }, this.getStage());
        Gdx.input.setInputProcessor(inputMultiplexer);

        // The last argument lets bodies sleep, which checkLevelEnd depends on, because it only
        // matches once every box is asleep.
        world = new World(new Vector2(0, -0.81f), true);
        camera = new OrthographicCamera();
        // The stage shares this camera, so the buttons and the box sprites use the same world
        // coordinates.
        getStage().getViewport().setCamera(camera);
        camera.setToOrtho(false, AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT);
        batch = new SpriteBatch();
        debugRenderer = new Box2DDebugRenderer();

        level = LevelManager.getDemoLevel();
        // The land spans the full width and is 3.5 m tall, centred at 1.75 m, so its top lies at
        // 3.5 m; findVerticalBoxes uses 3.5 as its lower bound.
        land = new Land(world, AppSettings.WORLD_WIDTH_METER, 3.5f, new Vector2(AppSettings.WORLD_WIDTH_METER / 2, 1.75f),
                level.getLandTexture());

        if (!MainMenuScreen.isLoaded)
        {
            IAdmob admob = MoveBoxesGame.admob;
            if (admob != null)
            {
                admob.show();
            }
            Leaderboards.setupGameCenter();
            MainMenuScreen.isLoaded = true;
        }
        // Must come after the world exists, because addBoxes creates bodies in it.
        checkCreationStart();
    }

    private void checkCreationStart()
    {
        if (canCreationStart)
        {
            // Opens the editor once, so going back from it shows the menu
            canCreationStart = false;
            // setScreen hides this screen, and hide disposes it; returning here skips building the
            // demo boxes.
            game.setScreen(new LevelCreationScreen(game, "Creation Screen"));
            return;
        }
        addBoxes();
    }

    private void addBoxes()
    {
        BoxMeta boxMeta;
        Box box;
        // Each BoxMeta of the demo level becomes one Box, sized at 99% of boxSize and placed at a
        // copy of the meta position.
        for (int i = 0; i < level.getBoxMetas().size(); i++)
        {
            boxMeta = level.getBoxMetas().get(i);
            box = new Box(index++, boxMeta.getType(), world, LevelManager.boxSize * 0.99f, LevelManager.boxSize * 0.99f, new Vector2(
                    boxMeta.getPosition()), boxMeta.getBoxTexture(), LevelManager.boxSize);
            box.updateOriginalPosition();
            boxes.add(box);
        }
    }

    /**
     * Only runs matching; the physics step happens in draw.
     */
    public void update(float deltaTime)
    {
        this.checkLevelEnd();
    }

    public void draw(float delta)
    {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Steps once per frame by the fixed TIMESTEP, whatever delta is.
        world.step(AppSettings.TIMESTEP, AppSettings.VELOCITYITERATIONS, AppSettings.POSITIONITERATIONS);

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // Background first, then particles, then boxes, so boxes paint over the explosions.
        batch.draw(Assets.bg, 0, 0, AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT);
        removeEndedParticles();
        drawParticleEffects();

        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);

        for (Body body : bodies)
        {
            // Only bodies carrying a Box as user data get a sprite; removed boxes have their user
            // data cleared before destruction.
            if ((body != null) && (body.getUserData() != null) && (body.getUserData() instanceof Box))
            {

                Box box = ((Box) body.getUserData());
                drawSprite(batch, box.getSprite(), body);
            }
        }
        batch.end();
        // Runs after batch.end() so this batch is not open while the parent render runs.
        super.render(delta);
        world.clearForces();

        if (AppSettings.getTestMode())
        {

            // Matrix4.scale changes camera.combined in place so meter-based bodies line up with
            // world units; camera.update() rebuilds the matrix on the next frame.
            debugRenderer.render(world, camera.combined.scale(AppSettings.PIXELS_PER_METER, AppSettings.PIXELS_PER_METER,
                    AppSettings.PIXELS_PER_METER));
        }
    }

    @Override
    public void render(float delta)
    {
        // Matching uses positions from the previous frame's step, before draw advances physics
        // again.
        update(delta);
        draw(delta);
    }

    @Override
    public void resize(int width, int height)
    {
        // Ignores the new window size and keeps the fixed world size; draw calls camera.update
        // each frame.
        camera.viewportWidth = AppSettings.WORLD_WIDTH;
        camera.viewportHeight = AppSettings.WORLD_HEIGHT;
    }

    @Override
    public void hide()
    {

        // Hiding disposes the screen, so an instance is never shown twice and each return to the
        // menu builds a new one.
        this.dispose();
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void dispose()
    {

        batch.dispose();
        world.dispose();
        debugRenderer.dispose();
        effectExplosion.dispose();
    }

    private void showLeaderboard()
    {

        // Pushes the saved score first, then opens the leaderboard if the user is signed in, or
        // asks them to sign in otherwise; with no resolver nothing is shown.
        this.updateScore();
        ActionResolver resolver = MoveBoxesGame.getActionResolver();
        if (resolver != null)
        {
            if (resolver.getSignedInGPGS())
            {

                resolver.getLeaderboardGPGS();
            }
            else
            {

                resolver.loginGPGS();
            }
        }
    }

    private void updateScore()
    {

        Leaderboards.updateScore(GameData.getScore());
    }

    private void checkLevelEnd()
    {
        // An empty box list counts as all asleep, which is how the restart branch below is
        // reached.
        if (this.isAllBoxesSleeping())
        {
            if (this.boxes.size() == 0 && !this.isPressed && !this.isThreadCreated)
            {
                this.isThreadCreated = true;
                // Restart the demo after a short pause once all boxes are cleared
                Thread th = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // An interruption just ends the wait early.
                            Thread.sleep(2000);
                        }
                        catch (InterruptedException e)
                        {
                        }

                        // postRunnable moves the screen change onto the render thread, where
                        // libGDX expects screen and GL work to happen.
                        Gdx.app.postRunnable(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again because the user may have left the menu during the
                                // two-second wait.
                                if (!MainMenuScreen.this.isPressed)
                                {
                                    game.setScreen(new MainMenuScreen(MainMenuScreen.this.game, "Main Screen"));
                                }
                            }
                        });
                    }
                });
                th.start();
                return;
            }
            Box temp;
            List<Box> horizontalSameBoxes;
            List<Box> verticalSameBoxes;

            // A set, because the same box can be found from several start boxes and in both a row
            // and a column. For a row of three reds A, B, C, each box finds the other two, and the
            // set still holds three.
            Set<Box> sameBoxes = new HashSet<Box>();
            for (int i = 0; i < this.boxes.size(); i++)
            {
                temp = this.boxes.get(i);
                horizontalSameBoxes = this.findHorizontalBoxes(temp);
                verticalSameBoxes = this.findVerticalBoxes(temp);
                sameBoxes.addAll(horizontalSameBoxes);
                sameBoxes.addAll(verticalSameBoxes);
            }
            List<Box> boxes = new ArrayList<Box>();
            boxes.addAll(sameBoxes);
            sameBoxes.clear();

            // Each non-empty run has at least three boxes, so any size above 2 means at least one
            // run was found.
            if (boxes.size() > 2)
            {
                this.removeBoxesAndAddParticles(boxes);
            }
        }
    }

    private boolean isAllBoxesSleeping()
    {
        boolean result = true;
        for (Box box : this.boxes)
        {
            if (box.body.isAwake())
            {
                result = false;
                break;
            }
        }
        return result;
    }

    private void removeBoxesAndAddParticles(List<Box> sameBoxes)
    {
        Box temp;
        for (int i = 0; i < sameBoxes.size(); i++)
        {
            temp = sameBoxes.get(i);
            // The particle is added first because it reads the body position, and the body is gone
            // after destroyBody.
            this.addParticleEffect(temp);
            // Removing the box from the list also keeps isAllBoxesSleeping and findBoxAsMeter from
            // touching the nulled body.
            this.boxes.remove(temp);
            temp.body.setUserData(null);
            this.world.destroyBody(temp.body);
            temp.body = null;
        }
    }

    private void addParticleEffect(Box temp)
    {

        PooledEffect newEffect = effectPoolExplosion.obtain();
        // Body position is in meters and is scaled into the world units the batch draws in.
        newEffect.setPosition(temp.body.getPosition().x * AppSettings.PIXELS_PER_METER, temp.body.getPosition().y
                * AppSettings.PIXELS_PER_METER);
        particleEffects.add(newEffect);
        newEffect.start();
    }

    private List<Box> findHorizontalBoxes(Box box)
    {
        Box rightBox, leftBox;
        Vector2 pos;
        float previousPosX, nextPosX;
        List<Box> sameBoxes = new ArrayList<Box>();
        pos = box.body.getPosition();
        // Walks left from the box centre one cell at a time, stopping at the first empty cell, a
        // different type or x at 0. With cellSize 1 and x 2.5, it checks 1.5 and then 0.5.
        for (previousPosX = pos.x - this.cellSize; previousPosX > 0; previousPosX -= this.cellSize)
        {
            leftBox = this.findBoxAsMeter(previousPosX, pos.y);
            if ((leftBox == null) || (box.getBoxType() != leftBox.getBoxType()))
            {
                break;
            }
            sameBoxes.add(leftBox);
        }
        // Walks right the same way until the world width in meters.
        for (nextPosX = pos.x + this.cellSize; nextPosX < AppSettings.WORLD_WIDTH_METER; nextPosX += this.cellSize)
        {
            rightBox = this.findBoxAsMeter(nextPosX, pos.y);
            if ((rightBox == null) || (box.getBoxType() != rightBox.getBoxType()))
            {
                break;
            }
            sameBoxes.add(rightBox);
        }
        // Two matching neighbours plus the box itself make a run of at least three; shorter runs
        // return an empty list.
        if (sameBoxes.size() >= 2)
        {
            sameBoxes.add(box);
        }
        else
        {
            sameBoxes.clear();
        }
        return sameBoxes;
    }

    private List<Box> findVerticalBoxes(Box box)
    {
        float previousPosY, nextPosY;
        Box downBox, upBox;
        List<Box> sameBoxes = new ArrayList<Box>();
        Vector2 pos = box.body.getPosition();
        // Steps by the box height and stops above 3.5 m, the top of the land.
        for (previousPosY = pos.y - box.height; previousPosY > 3.5f; previousPosY -= box.height)
        {
            downBox = this.findBoxAsMeter(pos.x, previousPosY);
            if ((downBox == null) || (box.getBoxType() != downBox.getBoxType()))
            {
                break;
            }
            sameBoxes.add(downBox);
        }
        // Walks upward until the world height in meters.
        for (nextPosY = pos.y + box.height; nextPosY < AppSettings.WORLD_HEIGHT_METER; nextPosY += box.height)
        {
            upBox = this.findBoxAsMeter(pos.x, nextPosY);
            if ((upBox == null) || (box.getBoxType() != upBox.getBoxType()))
            {
                break;
            }
            sameBoxes.add(upBox);
        }
        if (sameBoxes.size() >= 2)
        {
            sameBoxes.add(box);
        }
        else
        {
            sameBoxes.clear();
        }
        return sameBoxes;
    }

    /**
     * Converts meters to world units and returns the first box in list order whose contains()
     * accepts the point, or null when none does.
     */
    private Box findBoxAsMeter(float x, float y)
    {
        Box result = null;
        float pixelX = x * AppSettings.PIXELS_PER_METER;
        float pixelY = y * AppSettings.PIXELS_PER_METER;
        for (Box box : this.boxes)
        {
            if (box.contains(pixelX, pixelY))
            {
                result = box;
                break;
            }
        }
        return result;
    }

    private void removeEndedParticles()
    {

        // After removing an entry, the index and the count are both reduced so the next effect is
        // not skipped and the loop stays in range.
        for (int i = 0, numParticles = particleEffects.size(); i < numParticles; i++)
        {
            PooledEffect effect = particleEffects.get(i);
            if (effect.isComplete())
            {
                particleEffects.remove(i);
                i--;
                numParticles--;
            }
        }

    }

    private void drawParticleEffects()
    {
        for (ParticleEffect pe : particleEffects)
        {
            // Drawing with the frame delta also advances each effect's animation.
            pe.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }
}
