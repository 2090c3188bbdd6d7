/*
 * Loads the game's shared media and holds it in public static fields that other code reads
 * directly. Textures, fonts and sounds are built synchronously from internal files, so loadAll has
 * to run on the rendering thread once a graphics context exists, as it does from the game's
 * create. loadAll clears the skin and atlas, then runs each loader in a fixed sequence, and each
 * loader overwrites its own fields. Button images and fonts pick a larger or smaller variant from
 * AppSettings. The playSound helpers check the sound setting in GameData on every call.
 */
package uk.co.almevel.puzzle.moveboxes.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.data.GameData;

public class Assets {
	
	/**
	 * Assigned by the game before loadAll runs; the loaders below build their textures directly
	 * rather than queueing them here.
	 */
	public static AssetManager manager;
	
	public static TextureAtlas atlas;
	
	/**
	 * Filled by loadFonts, which picks each font's size from the viewport ratio.
	 */
	public static BitmapFont font;
    public static BitmapFont mediumFont;
	public static BitmapFont bigFont;
	public static BitmapFont numberLevelFont;
	public static BitmapFont numberScoreFont;
	
	public static Skin skin;
	
	public static Texture transparent;
    public static Texture transparentPressed;
    public static Texture restart;
	public static Texture bg;
	public static Texture box;
    public static Texture boxGreen;
    public static Texture boxBlue;
    public static Texture boxRed;
    public static Texture boxPink;
    public static Texture boxYellow;
    public static Texture boxAzure;
    public static Texture boxOrange;
    public static Texture boxGray;
    public static Texture dottedRectangle;
    public static Texture rotatedDottedRectangle;
	public static Texture star;
    public static Texture starHolder;
    public static Texture levelStar;
    public static Texture noStar;
	public static Texture tooltip;
	public static Texture musicOn;
	public static Texture musicOff;
	public static Texture tableMenu;
	public static Texture level1Train;
    public static Texture level2Train;
    public static Texture level3Train;
    public static Texture levelLocked;
	
	public static Texture button;
	public static Texture buttonNormal;
	public static Texture buttonNormalPressed;
    public static Texture buttonLevel;
    public static Texture buttonLevelPressed;
    public static Texture buttonPressed;

    public static Texture blankButton;
    public static Texture blankButtonPressed;
    public static Texture refreshButton;
    public static Texture refreshButtonPressed;
    public static Texture undoButton;
    public static Texture undoButtonPressed;
    public static Texture hintButton;
    public static Texture hintButtonPressed;

	public static Texture blankBlueButton;
    public static Texture blankBlueButtonPressed;
	
	public static Texture buyBtn;
	public static Texture buyBtnPressed;
	public static Texture backMenuButton;
	public static Texture backMenuButtonPressed;

    public static Texture saveBtn;
    public static Texture resetBtn;
    public static Texture simulateBtn;
    public static Texture undoBtn;

    public static Texture bigGreenButton;
    public static Texture bigGreenButtonPressed;
    public static Texture bigRedButton;
    public static Texture bigRedButtonPressed;

    public static Texture buttonBack;
	public static Texture buttonNext;
    public static Texture buttonGrayBack;
    public static Texture buttonGrayNext;

    public static Texture levelRedBtn;
    public static Texture levelRedBtnPressed;
    public static Texture levelBlueBtn;
    public static Texture levelBlueBtnPressed;
    public static Texture levelLockedBtn;

	//STAGES
	public static Texture[] stages;
		
	//SOUNDS
	public static Sound soundCoin;
    public static Sound soundsHit;
    public static Sound soundsJump;
    public static Sound soundButtonClick;
    public static Sound success;

	/**
	 * Creates a new Texture from an internal asset path on every call. The texture is not tracked
	 * by the AssetManager, and a missing file makes the Texture constructor throw.
	 */
	public static Texture loadTexture (String file) {
		return new Texture(Gdx.files.internal(file));
	}
	
	/**
	 * releaseResources runs first so that skin and atlas do not keep earlier references. Calling
	 * loadAll again replaces each loaded field with newly created objects.
	 */
	public static void loadAll() {
		releaseResources();
		
		loadAtlas();
		loadImages();
		loadButtons();
		loadFonts();
		loadAnimations();
		loadSoundsAndMusics();
	}
	
	private static void releaseResources() {
		skin = null;
		atlas = null;
	}
	
	public static void loadAtlas() {
	}
	
	@SuppressWarnings("static-access")
	public static void loadImages() {
		boolean isHD = AppSettings.isHD();
		
		transparent = loadTexture("data/transparent.png");

        transparentPressed = loadTexture("data/transparentPressed.png");

        tooltip = loadTexture("data/tooltip.png");

		star = loadTexture("data/star.png");

        starHolder = loadTexture("data/starHolder.png");

        levelStar = loadTexture("data/levelStar.png");

        noStar = loadTexture("data/noStar.png");

        levelLocked = loadTexture("data/levelLocked.png");
		
		musicOff = loadTexture("data/musicOff.png");
		musicOn = loadTexture("data/musicOn.png");
		
		tableMenu = loadTexture("data/tableMenu.png");


        box = loadTexture("data/box.png");
        boxGreen = loadTexture("data/boxGreen.png");
        boxBlue = loadTexture("data/boxBlue.png");
        boxRed = loadTexture("data/boxRed.png");
        boxPink = loadTexture("data/boxPink.png");
        boxYellow = loadTexture("data/boxYellow.png");
        boxAzure = loadTexture("data/boxAzure.png");
        boxOrange = loadTexture("data/boxOrange.png");
        boxGray = loadTexture("data/boxGray.png");

        dottedRectangle = loadTexture("data/dottedRectangle.png");
        rotatedDottedRectangle = loadTexture("data/rotatedDottedRectangle.png");

		bg = loadTexture("data/background.jpg");

        level1Train = loadTexture("data/level1train.png");
        level2Train = loadTexture("data/level2train.png");
        level3Train = loadTexture("data/level3train.png");

        // The array length matches the ten stage files loaded below; any index outside 0 to 9
        // throws ArrayIndexOutOfBoundsException.
        stages = new Texture[10];
		stages[0] = loadTexture("data/stage1.jpg");
		stages[1] = loadTexture("data/stage2.jpg");
        stages[2] = loadTexture("data/stage3.jpg");
        stages[3] = loadTexture("data/stage4.jpg");
        stages[4] = loadTexture("data/stage5.jpg");
        stages[5] = loadTexture("data/stage6.jpg");
        stages[6] = loadTexture("data/stage7.jpg");
        stages[7] = loadTexture("data/stage8.jpg");
        stages[8] = loadTexture("data/stage9.jpg");
        stages[9] = loadTexture("data/stage10.jpg");
	}
	
	public static void loadButtons() {
		// Most buttons come as a pair, a normal image and a Pressed image, loaded side by side.
		buttonNormal = loadTexture("data/buttonNormal.png");
		buttonNormalPressed = loadTexture("data/buttonNormalPressed.png");

        buttonLevel = loadTexture("data/levelButton.png");
        buttonLevelPressed = loadTexture("data/levelButtonPressed.png");

        restart = loadTexture("data/restart.png");

        blankButton = loadTexture("data/blankGreenButton.png");
        blankButtonPressed = loadTexture("data/blankGreenButtonPressed.png");
        refreshButton = loadTexture("data/refreshGreenButton.png");
        refreshButtonPressed = loadTexture("data/refreshGreenButtonPressed.png");
        undoButton = loadTexture("data/undoGreenButton.png");
        undoButtonPressed = loadTexture("data/undoGreenButtonPressed.png");
        hintButton = loadTexture("data/hintGreenButton.png");
        hintButtonPressed = loadTexture("data/hintGreenButtonPressed.png");

        saveBtn = loadTexture("data/saveButton.png");
        simulateBtn = loadTexture("data/simulateButton.png");
        resetBtn = loadTexture("data/resetButton.png");
        undoBtn = loadTexture("data/undoButton.png");

		// Only the blue blank, buy and back-menu buttons have HD files; every other button in this
		// method uses the same image whatever the setting.
		if(AppSettings.isHD()) {
			blankBlueButton = loadTexture("data/blankblueButtonHD.png");
            blankBlueButtonPressed = loadTexture("data/blankblueButtonPressedHD.png");

            buyBtn = loadTexture("data/buyBtnHD.png");
            buyBtnPressed = loadTexture("data/buyBtnPressedHD.png");	
            
            backMenuButton = loadTexture("data/blankBackHD.png");
            backMenuButtonPressed = loadTexture("data/blankBackPressedHD.png");

		}else{
            blankBlueButton = loadTexture("data/blankblueButton.png");
            blankBlueButtonPressed = loadTexture("data/blankblueButtonPressed.png");

            buyBtn = loadTexture("data/buyBtn.png");
            buyBtnPressed = loadTexture("data/buyBtnPressed.png");	 
            
            backMenuButton = loadTexture("data/blankBack.png");
            backMenuButtonPressed = loadTexture("data/blankBackPressed.png");
		}

        bigGreenButton = loadTexture("data/bigGreenButton.png");
        bigGreenButtonPressed = loadTexture("data/bigGreenButtonPressed.png");
        bigRedButton = loadTexture("data/bigRedButton.png");
        bigRedButtonPressed = loadTexture("data/bigRedButtonPressed.png");

        // The back and next arrows come in a coloured set and a gray set.
        buttonBack = loadTexture("data/backButton.png");
        buttonNext = loadTexture("data/nextButton.png");

        buttonGrayBack = loadTexture("data/backGrayButton.png");
        buttonGrayNext = loadTexture("data/nextGrayButton.png");

        levelRedBtn = loadTexture("data/redLevelBtn.png");
        levelRedBtnPressed = loadTexture("data/redLevelBtnPressed.png");
        levelBlueBtn = loadTexture("data/blueLevelBtn.png");
        levelBlueBtnPressed = loadTexture("data/blueLevelBtnPressed.png");
        levelLockedBtn = loadTexture("data/grayLevelLockedBtn.png");

	}
	
	public static void loadFonts() {
		// A viewport ratio above 1 selects fonts drawn at twice the size, e.g. numberLevel36
		// instead of numberLevel18, numberScore96 instead of numberScore48 and font_48 instead of
		// font_24. A ratio of exactly 1 or below takes the smaller set.
		if(AppSettings.viewportRatio>1) {
						
			// The false argument leaves the glyphs unflipped, which matches libGDX's default y-up
			// coordinate system.
			numberLevelFont = new BitmapFont(Gdx.files.internal("data/fonts/numberLevel36.fnt"),
		   			 Gdx.files.internal("data/fonts/numberLevel36_0.png"), false);
			numberScoreFont = new BitmapFont(Gdx.files.internal("data/fonts/numberScore96.fnt"),
		   			 Gdx.files.internal("data/fonts/numberScore96_0.png"), false);
			
			font = new BitmapFont(Gdx.files.internal("data/fonts/font_48_multi.fnt"),
					Gdx.files.internal("data/fonts/font_48_multi_0.png"), false);
            mediumFont = new BitmapFont(Gdx.files.internal("data/fonts/font_bold_medium_multi_HD.fnt"),
			   			 Gdx.files.internal("data/fonts/font_bold_medium_multi_HD_0.png"), false);
			bigFont = new BitmapFont(Gdx.files.internal("data/fonts/font_bold_96_multi.fnt"),
					Gdx.files.internal("data/fonts/font_bold_96_multi_0.png"), false);			
						
		}else{
						
			numberLevelFont = new BitmapFont(Gdx.files.internal("data/fonts/numberLevel18.fnt"),            
		   			 Gdx.files.internal("data/fonts/numberLevel18_0.png"), false);
			numberScoreFont = new BitmapFont(Gdx.files.internal("data/fonts/numberScore48.fnt"),            
		   			 Gdx.files.internal("data/fonts/numberScore48_0.png"), false);
			
			font = new BitmapFont(Gdx.files.internal("data/fonts/font_24_multi.fnt"),
					Gdx.files.internal("data/fonts/font_24_multi_0.png"), false);
			mediumFont = new BitmapFont(Gdx.files.internal("data/fonts/font_bold_medium_multi.fnt"),
			   			 Gdx.files.internal("data/fonts/font_bold_medium_multi_0.png"), false);
			bigFont = new BitmapFont(Gdx.files.internal("data/fonts/font_bold_48_multi.fnt"),
					Gdx.files.internal("data/fonts/font_bold_48_multi_0.png"), false);
		}
		
		
		// This runs after the branch, so the medium font is drawn at 85% of its loaded size at
		// both resolutions; for example, a 40-pixel line height becomes 34.
		mediumFont.setScale(0.85f);

	}
	
	public static void loadAnimations() {

	}

	/**
	 * Only the coin and button-click sounds are created. soundsHit, soundsJump and success are not
	 * assigned by any method in this class.
	 */
	public static void loadSoundsAndMusics() {

		// newSound loads the whole clip into memory, which suits short effects like these.
		soundCoin = Gdx.audio.newSound(Gdx.files.internal("data/sounds/coin.mp3"));
        soundButtonClick = Gdx.audio.newSound(Gdx.files.internal("data/sounds/buttonClick.mp3"));
	}
	
	/**
	 * The sound setting is read on each call, so turning it on or off takes effect on the next
	 * play without reloading anything. A volume of 1 is full level.
	 */
	public static void playSound (Sound sound) {
		if (GameData.getSoundEnabled())
			sound.play(1);
	}
	
	/**
	 * The volume is passed through unchanged; libGDX expects a value from 0 to 1.
	 */
	public static void playSound (Sound sound, float volume) {
		if (GameData.getSoundEnabled())
			sound.play(volume);
	}
	
	/**
	 * Uses the same sound-setting check, but plays at half volume.
	 */
	public static void playSoundHalf (Sound sound) {
		if (GameData.getSoundEnabled())
			sound.play(0.5f);
	}
	
	/**
	 * The id returned by loop is dropped, so the looping sound can only be ended by calls on the
	 * whole Sound, such as stop, which halts every instance of it.
	 */
	public static void playSoundLoop (Sound sound, float volume) {
		if (GameData.getSoundEnabled())
			sound.loop(volume);
	}
}
