/*
 * Starts the libGDX game. create sets up app settings and preferences, hands the shared
 * AssetManager to Assets, loads every asset and the level-completion data, then opens the main
 * menu. Ads, game services and platform data are reached through static fields filled by the
 * static setters. showAd uses the ad counter kept in GameData to decide when an interstitial is
 * due. The lifecycle overrides only pass through to Game.
 */
package uk.co.almevel.puzzle.moveboxes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import uk.co.almevel.core.ad.IAdmob;
import uk.co.almevel.core.data.PlatformResolver;
import uk.co.almevel.core.data.SettingsManager;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.google.gameServices.ActionResolver;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.screens.MainMenuScreen;

public class MoveBoxesGame extends Game {

	private static PlatformResolver platformResolver;

    private static ActionResolver actionResolver;

    public static IAdmob admob;
	
	public AssetManager manager;

    public MoveBoxesGame() {
        super();
        manager = new AssetManager();
    }

    @Override
    public void create() {
        AppSettings.setUp();

        // The first-launch flag is set before the defaults are written, so later launches take the
        // else branch and keep their saved values instead of resetting them.
        if (SettingsManager.isFirstLaunch()) {
            SettingsManager.setFirstLaunchDone(true);

            System.out.println("THIS IS FIRST LAUNCH");
            GameData.createPrefs();
            GameData.defaultValues();
        } else {
            System.out.println("THIS IS NOT FIRST LAUNCH");
            // Preferences may already exist from earlier in this process, so they are created only
            // when missing.
            if (GameData.prefs == null)
                GameData.createPrefs();
        }

        Assets.manager = manager;
        Assets.loadAll();

        Gdx.input.setCatchBackKey(true);

        GameData.retrieveLevelCompletedData();

        // The menu screen is set last, after the assets and level data have been loaded.
        setScreen(new MainMenuScreen(this, "Main Screen"));
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    public static PlatformResolver getPlatformResolver() {
        return platformResolver;
    }

    public static void setPlatformResolver(PlatformResolver platformResolver) {
        MoveBoxesGame.platformResolver = platformResolver;
    }

    public static void setAdmob(IAdmob admob) {
        MoveBoxesGame.admob = admob;
    }

    /**
     * Once the counter reaches the threshold and an ad object exists, the count is reset only if
     * the interstitial was actually shown, so a failed display is tried again on the next call.
     * With no ad object the count is reset anyway, so it does not keep growing.
     */
    public static void showAd() {
        if(admob != null && isShowAd()){
            boolean result = admob.displayInterstitial();
            if(result) GameData.setAdCountToZero();
        }else if(admob == null && isShowAd()){
            GameData.setAdCountToZero();
        }
    }

    public static boolean isShowAd(){
        return (GameData.getAdCount() >= GameData.AD_COUNT) ? true : false;
    }

    public static ActionResolver getActionResolver() {
        return actionResolver;
    }

    public static void setActionResolver(ActionResolver actionResolver) {
        MoveBoxesGame.actionResolver = actionResolver;
    }
}
