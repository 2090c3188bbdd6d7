/*
 * Shows a grid of level buttons for the group held in PlayScreen.currentLevelGroup, each styled by
 * the level's status from GameData, plus previous/next group arrows and a localized world title.
 * show builds everything on the stage and routes keys through a multiplexer whose first handler
 * sends BACK and ESCAPE to LevelSizeSelectionScreen. After the grid loop, btnBounds is reused,
 * first as the arrow anchor and then as the title position that draw reads each frame. Clicking an
 * unlocked level sets PlayScreen.currentLevelIndex and opens PlayScreen; the arrows change the
 * group and open a fresh instance of this screen.
 */
package uk.co.almevel.puzzle.moveboxes.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

import uk.co.almevel.core.data.LanguagesManager;
import uk.co.almevel.core.screens.AbstractScreen;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.Level.LevelStatus;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

public class LevelSelectionScreen extends AbstractScreen implements Screen{
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private List<TextButton> buttons;
	/**
	 * Moving cursor: during show it walks the grid cell by cell, then holds the arrow row
	 * position, and finally the title position used by draw.
	 */
	private Rectangle btnBounds;
	private Texture currentBg;
	private String worldName;
	/**
	 * Applied to the shared Assets.font only while the title is measured or drawn, and reset to 1
	 * each time so other text keeps its size.
	 */
	private float fontScale = 1.25f;
	private Game game;
	Vector3 touchPoint;
	private LanguagesManager languageManager;
		
	public LevelSelectionScreen(final Game game, String name){
		super(game, name);
		this.game = game;
		touchPoint = new Vector3();
		languageManager = LanguagesManager.getInstance();
	}
	
	@Override
	public void show() {		
		// The key adapter sits before the stage in the multiplexer and returns true for every key
		// down and key up, so the stage never receives key events.
		Gdx.input.setInputProcessor(new InputMultiplexer(new InputAdapter(){
			@Override
    		public boolean keyDown(int keycode) {
        		switch(keycode) {
            		case Keys.BACK:
            			game.setScreen(new LevelSizeSelectionScreen(game, "Size Screen"));		
            			break;
            		case Keys.ESCAPE:
            			game.setScreen(new LevelSizeSelectionScreen(game, "Size Screen"));
            			break;
        		}
        		return true;
    		}
        	@Override
    		public boolean keyUp(int keycode) {
        		return true;
    		}
		},getStage()));
		
		camera = new OrthographicCamera();
		getStage().getViewport().setCamera(camera);
		// With yDown false the origin is bottom left, which is why rows are laid out from the top
		// edge by subtracting.
		camera.setToOrtho(false,AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT);		
		batch = new SpriteBatch();
		
        // create the root table that fills the whole screen
        Table table = new Table();
        getStage().addActor(table);
        table.setFillParent(true);
        
        // create a small table for representing the content
        final Table scrollTable = new Table();
        final ScrollPane scroller = new ScrollPane(scrollTable);
        scroller.setScrollingDisabled(true, false);
        
        // calculate padding for the level buttons
        final float btnWidth = 2.85f * AppSettings.PIXELS_PER_METER;
        final float btnHeight = 2.85f * AppSettings.PIXELS_PER_METER;
        
        buttons = new ArrayList<TextButton>();
        final int rowCount = 5;
        final int columnCount = 4;
        final float paddingX = 20f * AppSettings.viewportRatio;
        final float paddingY = 8f * AppSettings.viewportRatio;
        // Cell pitch: each column steps right by width and each row steps down by height.
        final float height = btnHeight + paddingY;
        final float width = btnWidth + paddingX;
        final float initialPaddingY = 2f * AppSettings.PIXELS_PER_METER;
        // Width of the four buttons and the three gaps between them; startX centres that block,
        // e.g. a world width of 480 and a groupWidth of 400 give startX = 40.
        final float groupWidth = columnCount * btnWidth + (columnCount - 1) * paddingX;
        final float startX = (AppSettings.WORLD_WIDTH - groupWidth) / 2;
        // Bottom y of the first row: one cell pitch plus initialPaddingY below the top edge.
        final float startY = AppSettings.WORLD_HEIGHT - initialPaddingY -height;
                
        btnBounds = new Rectangle(startX, startY, btnWidth, btnHeight);
        
    	// locked icon
    	TextButtonStyle lockedStyle = new TextButtonStyle(
        		new TextureRegionDrawable(new TextureRegion(Assets.levelLockedBtn)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.levelLockedBtn)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.levelLockedBtn)), 
        		Assets.font);   		
        
        // red icon
        TextButtonStyle redStyle = new TextButtonStyle(
        		new TextureRegionDrawable(new TextureRegion(Assets.levelRedBtn)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.levelRedBtnPressed)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.levelRedBtn)), 
        		Assets.font);
                
        // blue icon
        TextButtonStyle blueStyle = new TextButtonStyle(
        		new TextureRegionDrawable(new TextureRegion(Assets.levelBlueBtn)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.levelBlueBtnPressed)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.levelBlueBtn)), 
        		Assets.font);
        
        // The grid loop reads rowCount × columnCount = 20 entries from this list by index, so the
        // group needs at least 20 levels.
        final List<Level> levels = LevelManager.getLevelGroup(PlayScreen.currentLevelGroup);
        
        // back to main menu button
        TextButtonStyle backMenuStyle = new TextButtonStyle(
        		new TextureRegionDrawable(new TextureRegion(Assets.backMenuButton)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.backMenuButtonPressed)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.backMenuButton)), 
        		Assets.font);
        final float backBtnHeight = 42 * AppSettings.viewportRatio;
        final Button backMenuBtn = new Button(backMenuStyle);       
        Color lb = backMenuBtn.getColor();
   		// Keeps the button's tint but forces full opacity.
   		backMenuBtn.setColor(lb.r, lb.g, lb.b, 1);
   		// Pins the back button to the top-left corner of the world.
   		backMenuBtn.setPosition(0, AppSettings.WORLD_HEIGHT - backBtnHeight);
   		
        backMenuBtn.addListener(new ClickListener(){
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		game.setScreen(new LevelSizeSelectionScreen(game, "Level Size Selection"));
        	}
		});
        getStage().addActor(backMenuBtn);
        
        for (int j = 0; j < rowCount; j ++) {
        	// Each row restarts at the left edge; columns then advance x by width.
        	btnBounds.setX(startX);
        	for(int i = 0; i < columnCount; i ++) {
        		// 1-based level number, e.g. row j = 2, column i = 1 gives 1 + 8 + 1 = 10, which
        		// reads list entry 9.
        		final int index = i + j * columnCount + 1;
        		final LevelStatus levelStatus = GameData.getLevelStatus(levels.get(index - 1));
                final String text = String.valueOf(index);
                
                TextButtonStyle tbs = null;
                
                switch (levelStatus) {
                case LOCKED:
                	tbs = lockedStyle;
                	break;
                case NORMAL:
                	tbs = redStyle;
                	break;
                case COMPLETED:
                	tbs = blueStyle;
                	break;
                }
                
                // create the button and place it at the current bounds
            	TextButton btn = new TextButton(text, tbs);
            	// Locked levels take no clicks and hide their number, leaving only the locked
            	// image.
            	if (levelStatus == LevelStatus.LOCKED) {
            		btn.setTouchable(Touchable.disabled);
            		btn.setText("");
            	} 
            	btn.setSize(btnWidth, btnHeight);
            	btn.setPosition(btnBounds.x, btnBounds.y);
                getStage().addActor(btn);
                buttons.add(btn);
                
                btn.addListener(new ClickListener(){
                	@Override
                	public void clicked(InputEvent event, float x, float y) {
                		// index is a final per-iteration copy, so each listener stores its own
                		// zero-based level.
                		PlayScreen.currentLevelIndex = index - 1;
                		game.setScreen(new PlayScreen(game, "Play Screen"));
                	}
        		});
                              
                btnBounds.setX(btnBounds.x + width);
        	}
        	// Moves the cursor down one row for the next pass.
        	btnBounds.setY(btnBounds.y - height);
        }
        
        // The grid is done, so btnBounds now anchors the arrow row near the bottom-left.
        btnBounds.x = 1.5f * AppSettings.PIXELS_PER_METER;
        btnBounds.y = 2.25f * AppSettings.PIXELS_PER_METER;
        
        // add next button
        if (PlayScreen.currentLevelGroup < 9) {
	        TextButtonStyle tbs = new TextButtonStyle(
	        		new TextureRegionDrawable(new TextureRegion(Assets.buttonNext)), 
	        		new TextureRegionDrawable(new TextureRegion(Assets.buttonGrayNext)), 
	        		new TextureRegionDrawable(new TextureRegion(Assets.buttonNext)), 
	        		Assets.font);      
	       
	        final String text = "";
	        TextButton btn = new TextButton(text, tbs);
	        
	        // calculate button bounds
	    	btn.setSize(btnWidth, btnHeight);
	    	// Mirrors the back arrow: the same inset from the right edge that btnBounds.x has from
	    	// the left.
	    	float posX = AppSettings.WORLD_WIDTH - btnBounds.x - btnWidth;
	    	btn.setPosition(posX, btnBounds.y);	
	    	
	        getStage().addActor(btn);
	        buttons.add(btn);
	        
	        btn.addListener(new ClickListener(){
	        	@Override
	        	public void clicked(InputEvent event, float x, float y) {
	        		System.out.println("Next World");
	        		if (PlayScreen.currentLevelGroup < 9) {
	        			++ PlayScreen.currentLevelGroup;
	        			// A new instance rebuilds the grid for the new group; Game.setScreen hides
	        			// this one, which disposes its batch.
	        			game.setScreen(new LevelSelectionScreen(game, "Level S Screen"));
	        		}              	
	        	}
			});
        }

        // add back button
        if (PlayScreen.currentLevelGroup > 0) {
	        TextButtonStyle tbs = new TextButtonStyle(
	        		new TextureRegionDrawable(new TextureRegion(Assets.buttonBack)), 
	        		new TextureRegionDrawable(new TextureRegion(Assets.buttonGrayBack)), 
	        		new TextureRegionDrawable(new TextureRegion(Assets.buttonBack)), 
	        		Assets.font);
	        
	        final String text = "";
	        TextButton btn = new TextButton(text, tbs);
	        
	        // calculate button bounds
	    	btn.setSize(btnWidth, btnHeight);
	    	btn.setPosition(btnBounds.x, btnBounds.y);
	        getStage().addActor(btn);
	        buttons.add(btn);
	        
	        btn.addListener(new ClickListener(){
	        	@Override
	        	public void clicked(InputEvent event, float x, float y) {
	        		System.out.println("Previous World");
	        		if (PlayScreen.currentLevelGroup > 0) {
	        			-- PlayScreen.currentLevelGroup;
	        			game.setScreen(new LevelSelectionScreen(game, "Level S Screen"));
	        		} 
	        	}
			});
        }
        // The localized "world" string plus the 1-based group number, e.g. group index 2 is
        // labelled with 3.
        this.worldName = languageManager.getString("world") + (PlayScreen.currentLevelGroup + 1);
        // One background per group, so Assets.stages needs an entry for every reachable group
        // index.
        currentBg = Assets.stages[PlayScreen.currentLevelGroup];
        
        // Measured at the same scale draw uses, so the centring matches the drawn text.
        Assets.font.setScale(fontScale);        
        BitmapFont.TextBounds tb = Assets.font.getBounds(this.worldName);
        Assets.font.setScale(1f);
        // Centres the title horizontally. BitmapFont draws from the top of the text, so y = arrow
        // y + (btnHeight + text height) / 2 puts the text vertically centred in the arrow row's
        // height.
        btnBounds.x = (AppSettings.WORLD_WIDTH - tb.width) / 2;
        float dif = (btnHeight - tb.height) / 2;
        btnBounds.y = btnBounds.y + (tb.height + dif);     
	}
	
	public void update (float deltaTime) {
				
	}
	
	/**
	 * Background and title go through this screen's own batch, which is ended before super.render
	 * is called.
	 */
	public void draw (float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
         
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.draw(currentBg, 0, 0, AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT);
        Assets.font.setScale(fontScale);
        Assets.font.draw(batch, worldName, btnBounds.x, btnBounds.y);
        Assets.font.setScale(1f);
		batch.end();	
		
		super.render(delta);
	}
	
	@Override
	public void render(float delta) {	
		// update does nothing, so each frame only draws.
		update(delta);
        draw(delta);
	}

	@Override
	public void resize(int width, int height) {	
		// Keeps the camera spanning the fixed world size whatever size the window reports.
		camera.viewportWidth = AppSettings.WORLD_WIDTH;
        camera.viewportHeight = AppSettings.WORLD_HEIGHT;
	}

	@Override
	public void hide() {
        // Hiding releases the batch; show creates a new one if the screen is shown again.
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
		// Only the batch is released; the textures and fonts come from the shared Assets.
		batch.dispose();
	}

	public OrthographicCamera getCamera() {
		return camera;
	}
}
