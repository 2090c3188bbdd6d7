/*
 * Holds global screen, world and physics settings as statics, which setUp fills from the current
 * display. It picks a base or HD viewport by screen size and orientation, doubles pixels per meter
 * for HD, and derives the world size in meters. The public fields keep their defaults until setUp
 * runs.
 */
package uk.co.almevel.core.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class AppSettings {

	public final static int VELOCITYITERATIONS = 8;
	public final static int POSITIONITERATIONS = 3;

	public static float SCREEN_W = 0f;
	public static float SCREEN_H = 0f;
	
	public static float WORLD_WIDTH = 0f;
	public static float WORLD_HEIGHT = 0f;

	public static float WORLD_WIDTH_METER = 0f;
	public static float WORLD_HEIGHT_METER = 0f;
	
	private static boolean testMode;
	
	public final static float TIMESTEP = 1/21f;
	public static int PIXELS_PER_METER = 20;

	public static float WIDTH_VP_TARGET = 320;
	public static float HEIGHT_VP_TARGET = 480;

	public static float WIDTH_HD_VP_TARGET = 640;
	public static float HEIGHT_HD_VP_TARGET = 960;

	public static float CAMERA_Y_DISTANCE = 0f;
	
	public static float viewportRatio = 1f;

	/**
	 * Must run once Gdx.graphics is available. reset() restarts PIXELS_PER_METER at 20 and
	 * viewportRatio at 1, so repeated calls don't compound the scaling.
	 */
	public static void setUp() {

		reset();

		SCREEN_W = Gdx.graphics.getWidth();
		SCREEN_H = Gdx.graphics.getHeight();

		Vector2 viewport;
		
		if(isOrientationPortrait()) {
			viewport = setUpViewportPortrait();
		}else {
			viewport = setUpViewportLandscape();	
		}
		
		WORLD_WIDTH = viewport.x;
		WORLD_HEIGHT = viewport.y;
		
		// viewportRatio is 2 only when an HD viewport was chosen, so PIXELS_PER_METER becomes 40
		// and a 640x960 world is 16 by 24 meters, the same as the base 320x480 at 20.
		PIXELS_PER_METER *= viewportRatio;
		
		WORLD_WIDTH_METER = WORLD_WIDTH / PIXELS_PER_METER;
		WORLD_HEIGHT_METER = WORLD_HEIGHT / PIXELS_PER_METER;

	}

	public static boolean isOrientationPortrait() {

		// A square screen counts as portrait.
		if (Gdx.graphics.getWidth() <= Gdx.graphics.getHeight()) {
			return true;
		}

		return false;
	}

	public static boolean isHD() {

		return viewportRatio > 1f;
	}
	
	public static Vector2 setUpViewportLandscape() {

		float w = SCREEN_W;
		float h = SCREEN_H;

		// The swap makes w the longer side, yet the HD targets are still 640 wide and 960 high, so
		// a 1920x1080 screen gives w 1920 and h 1080 and qualifies.
		if (SCREEN_H > SCREEN_W) {
			w = SCREEN_H;
			h = SCREEN_W;
		}

		Vector2 v;

		if (w >= WIDTH_HD_VP_TARGET && h >= HEIGHT_HD_VP_TARGET) {

			viewportRatio = 2f;
			v = new Vector2(WIDTH_HD_VP_TARGET, HEIGHT_HD_VP_TARGET);

		} else {
			v = new Vector2(WIDTH_VP_TARGET, HEIGHT_VP_TARGET);
		}

		return v;
	}

	public static Vector2 setUpViewportPortrait() {

		float w = SCREEN_W;
		float h = SCREEN_H;

		// The swap makes w the shorter side to match the 640 by 960 target, so 1080x1920 qualifies
		// and 600x1024 does not.
		if (SCREEN_H < SCREEN_W) {
			w = SCREEN_H;
			h = SCREEN_W;
		}

		Vector2 v;

		if (w >= WIDTH_HD_VP_TARGET && h >= HEIGHT_HD_VP_TARGET) {

			viewportRatio = 2f;
			v = new Vector2(WIDTH_HD_VP_TARGET, HEIGHT_HD_VP_TARGET);

		} else {
			v = new Vector2(WIDTH_VP_TARGET, HEIGHT_VP_TARGET);
		}

		return v;
	}

	private static void reset() {

		SCREEN_W = 0f;
		SCREEN_H = 0f;

		WORLD_WIDTH = 0f;
		WORLD_HEIGHT = 0f;
		
		PIXELS_PER_METER = 20;
		viewportRatio = 1f;
		
	}
	
	public static void setTestMode(boolean mode) {
		
		testMode = mode;
	}
	
	public static boolean getTestMode() {
		
		return testMode;
	}

	private static enum AppOrientation {

		PORTRAIT, LANDSCAPE, BOTH, NONE
	}
}
