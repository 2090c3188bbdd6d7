/*
 * Lists ten level groups as wide buttons, each labelled with the localized "world" word, the group
 * number and a completed/total count from GameData and LevelManager. The constructor loads
 * completion data first, so the counts are ready when show builds the labels. show places the back
 * button and the group buttons in a table inside a vertically scrolling pane that fills the stage.
 * Clicking a group stores its zero-based index in PlayScreen.currentLevelGroup and opens
 * LevelSelectionScreen; BACK, ESCAPE and the back button return to MainMenuScreen.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

import uk.co.almevel.core.data.LanguagesManager;
import uk.co.almevel.core.screens.AbstractScreen;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

public class LevelSizeSelectionScreen extends AbstractScreen implements Screen{
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private List<TextButton> buttons;
	private Game game;
	Vector3 touchPoint;
	private LanguagesManager languageManager;
	
	public LevelSizeSelectionScreen(final Game g, String name){
		super(g, name);
		this.game = g;
		touchPoint = new Vector3();
		languageManager = LanguagesManager.getInstance();
		// Runs before show, which reads these counts for the button labels.
		GameData.retrieveLevelCompletedData();
	}
	
	@Override
	public void show() {	
		// The key adapter comes before the stage and returns true for every key, so the stage
		// never gets key events.
		Gdx.input.setInputProcessor(new InputMultiplexer(new InputAdapter(){
			@Override
    		public boolean keyDown(int keycode) {
        		switch(keycode) {
            		case Keys.BACK:            
            			game.setScreen(new MainMenuScreen(game, "Main Menu Screen"));            		
    					break;
            		case Keys.ESCAPE:
            			game.setScreen(new MainMenuScreen(game, "Main Menu Screen"));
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
		camera.setToOrtho(false,AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT);		
		batch = new SpriteBatch();
		
        // create the root table that fills the whole screen
        final Table table = new Table();
        getStage().addActor(table);
        table.setFillParent(true);
       
        // create a small table for representing the content
        final Table scrollTable = new Table();
        final ScrollPane scroller = new ScrollPane(scrollTable);
        // Horizontal scrolling off, vertical on, so the list only scrolls up and down.
        scroller.setScrollingDisabled(true, false);
        final float btnWidth = 12.5f * AppSettings.PIXELS_PER_METER;
        final float btnHeight = 3f * AppSettings.PIXELS_PER_METER;
        buttons = new ArrayList<TextButton>();
        // Ten groups, indices 0 to 9, the same range the level screen's previous/next arrows stay
        // within.
        final int count = 10;
        float padding = 7f * AppSettings.viewportRatio;
        float startY = AppSettings.WORLD_HEIGHT - btnHeight - padding;
        final float posX = (AppSettings.WORLD_WIDTH - btnWidth) / 2;
        
        // back to main menu button
        TextButtonStyle backMenuStyle = new TextButtonStyle(
        		new TextureRegionDrawable(new TextureRegion(Assets.backMenuButton)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.backMenuButtonPressed)), 
        		new TextureRegionDrawable(new TextureRegion(Assets.backMenuButton)), 
        		Assets.font);
        final float backBtnWidth = 50 * AppSettings.viewportRatio;
        // Used as right padding so the back button's cell spans the world width with the button at
        // its left.
        final float rightAlign = AppSettings.WORLD_WIDTH - backBtnWidth;
        
        final Button backMenuBtn = new Button(backMenuStyle);       
        Color lb = backMenuBtn.getColor();
   		backMenuBtn.setColor(lb.r, lb.g, lb.b, 1);
   		// padRight of world width minus button width pushes the back button against the left edge.
   		scrollTable.add(backMenuBtn).align(Align.left).padRight(rightAlign).padTop(padding);
        scrollTable.row();
        backMenuBtn.addListener(new ClickListener(){
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		game.setScreen(new MainMenuScreen(game, "Main Menu Screen"));
        	}
		});
        
        for (int i = 0; i < count; i ++) {
        	// A new style per button, all with the same images and the medium font.
        	TextButtonStyle tbs = new TextButtonStyle(
            		new TextureRegionDrawable(new TextureRegion(Assets.blankBlueButton)), 
            		new TextureRegionDrawable(new TextureRegion(Assets.blankBlueButtonPressed)), 
            		new TextureRegionDrawable(new TextureRegion(Assets.blankBlueButton)), 
            		Assets.mediumFont);
            final int number = i + 1;
            // get the name of level group
            String text = languageManager.getString("world") + number + "  ";
            
            //get completed levels count
            final int completedCount = GameData.getLevelCompletedCount(i);
            // E.g. 7 completed out of a group of 20 gives "7/20", appended after two spaces.
            final String status = completedCount + "/" + LevelManager.getLevelGroupSize(i);
            text += status;
                      
            TextButton btn = new TextButton(text, tbs);         
            btn.setSize(btnWidth, btnHeight);          
            // Once the button is in a table cell, the table's layout decides where it is drawn.
            btn.setPosition(posX, startY);	        
            startY -= btnHeight + padding;
            
            // The first button gets four times the padding above it, below the back button; the
            // last gets ten times below, leaving room at the bottom of the scrolled list.
            if (i == 0) {
            	scrollTable.add(btn).padTop(padding * 4).padBottom(padding);
                scrollTable.row();
            } else if (i == 9) {
            	scrollTable.add(btn).padBottom(padding * 10);
                scrollTable.row();
            } else {
            	scrollTable.add(btn).padBottom(padding);
                scrollTable.row();
            }
                        
            buttons.add(btn);
            
            btn.addListener(new ClickListener(){
            	@Override
            	public void clicked(InputEvent event, float x, float y) {
            		// number is 1-based, so subtracting 1 gives the zero-based group index.
            		PlayScreen.currentLevelGroup =  number - 1;
            		game.setScreen(new LevelSelectionScreen(game, "Level Screen"));
            	}
			});
        }
        // The scroll pane fills the root table, which fills the stage, so the list uses the whole
        // screen.
        table.add(scroller).expand().fill().colspan(4);       
	}
	
	public void update (float deltaTime) {		
	}
	
	public void draw (float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
  
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();    
        // Draws the shared background, stretched to the world size, before super.render is called.
        batch.draw(Assets.bg, 0, 0, AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT);
		batch.end();	
		
		super.render(delta);
	}
	
	@Override
	public void render(float delta) {	
		update(delta);
        draw(delta);
	}

	@Override
	public void resize(int width, int height) {	
		// Keeps the camera at the fixed world size whatever size the window reports.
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
		batch.dispose();
	}

	public OrthographicCamera getCamera() {
		return camera;
	}
}
