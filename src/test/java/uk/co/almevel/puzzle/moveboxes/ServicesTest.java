/*
 * Launches the game with subclasses of the desktop launcher's ad and game-services classes that
 * log each call to one list. It checks hint buying, the interstitial count, the first menu's
 * sign-in, and the Leaderboard and More Games buttons against that log. freshInstall runs before
 * the objects are handed in, and @After hands null back for later tests.
 */
package uk.co.almevel.puzzle.moveboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.almevel.puzzle.google.gameServices.HintItems;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.menu.PlayScreenHintMenu;
import uk.co.almevel.puzzle.moveboxes.screens.MainMenuScreen;
import uk.co.almevel.puzzle.moveboxes.screens.PlayScreen;
import uk.co.calnera.puzzle.moveboxes.desktop.AdmobStandIn;
import uk.co.calnera.puzzle.moveboxes.desktop.GameServicesStandIn;

/**
 * Jobs 8, 9 and 10: buying hints, ads, and the main menu's Leaderboard and More Games, with the
 * launcher's stand-ins handed in.
 */
public class ServicesTest {

	/**
	 * Calls in order, by short name; submit entries carry the score, and the assertions compare
	 * whole lists.
	 */
	private final List<String> calls = new ArrayList<String>();

	/*
	 * The billing answer of a store that took the payment: only tests give it
	 */
	private boolean paid;

	/**
	 * Logs, then defers to the parent, so displayInterstitial still returns the parent's answer;
	 * show and showMoreApps only log.
	 */
	private final AdmobStandIn admob = new AdmobStandIn() {
		@Override
		public boolean displayInterstitial() {
			calls.add("interstitial");
			return super.displayInterstitial();
		}

		@Override
		public void show() {
			calls.add("show");
		}

		@Override
		public void showMoreApps() {
			calls.add("moreApps");
		}

		@Override
		protected boolean isPaid(String type) {
			return paid;
		}
	};

	/**
	 * loginGPGS logs and then runs the parent's sign-in, which the signed-in checks below depend
	 * on; submit and leaderboard only log.
	 */
	private final GameServicesStandIn services = new GameServicesStandIn() {
		@Override
		public void loginGPGS() {
			calls.add("login");
			super.loginGPGS();
		}

		@Override
		public void submitScoreGPGS(String leaderboardId, int score) {
			calls.add("submit " + score);
		}

		@Override
		public void getLeaderboardGPGS() {
			calls.add("leaderboard");
		}
	};

	@After
	public void handBack() {
		MoveBoxesGame.setAdmob(null);
		MoveBoxesGame.setActionResolver(null);
	}

	private MoveBoxesGame launchWithServices(boolean firstMenu) {
		GameRig.freshInstall();
		MoveBoxesGame.setAdmob(admob);
		MoveBoxesGame.setActionResolver(services);
		// With firstMenu false the flag is stored as true, so the launch skips the first-menu ad
		// and sign-in, and the log starts empty.
		GameRig.setStatic(MainMenuScreen.class, "isLoaded", !firstMenu);
		return GameRig.launch();
	}

	@Test
	public void withNoHintsBuyingAsksTheStoreAndOnlyAPaidAnswerAddsHints() {
		MoveBoxesGame game = launchWithServices(false);
		GameRig.run(() -> GameData.setHintCount(0));
		Screen play = GameRig.play(game, 0, 3);
		PlayScreenHintMenu menu = GameRig.field(play, "hintMenu");
		GameRig.click(GameRig.field(play, "hintBtn"));
		assertTrue(menu.isActive());
		// Lets the panel finish sliding in before its label is read.
		GameRig.pause(700);
		assertEquals("You have 0 hints", GameRig.<Label>field(menu, "messageLabel").getText().toString());

		GameRig.click(GameRig.button(play, "Buy"));
		assertFalse(menu.isActive());
		// Paid is still false here, so the Buy click closes the panel and adds no hints.
		assertEquals(0, (int) GameRig.call(() -> GameData.getHintCount()));

		paid = true;
		for (String sku : Arrays.asList(HintItems.ITEM_HINT_5, HintItems.ITEM_HINT_10, HintItems.ITEM_HINT_20))
			GameRig.run(() -> MoveBoxesGame.admob.startPurchaseFlow(sku));
		// Each purchase now reports paid: 5 + 10 + 20 added to 0 gives 35.
		assertEquals(35, (int) GameRig.call(() -> GameData.getHintCount()));
	}

	@Test
	public void aTapOutsideOrEscapeSendsThePurchasePanelAway() {
		MoveBoxesGame game = launchWithServices(false);
		GameRig.run(() -> GameData.setHintCount(0));
		Screen play = GameRig.play(game, 0, 3);
		PlayScreenHintMenu menu = GameRig.field(play, "hintMenu");
		GameRig.click(GameRig.field(play, "hintBtn"));
		GameRig.pause(700);
		GameRig.tap(5, 5);
		assertFalse(menu.isActive());

		GameRig.click(GameRig.field(play, "hintBtn"));
		assertTrue(menu.isActive());
		GameRig.key(Input.Keys.ESCAPE);
		assertFalse(menu.isActive());
		assertSame(play, GameRig.screen(game));
	}

	@Test
	public void everyLevelStartedCountsTowardTheInterstitial() {
		MoveBoxesGame game = launchWithServices(false);
		// A new install starts at the threshold, so the first level shows an ad
		GameRig.play(game, 0, 0);
		assertEquals(Arrays.asList("interstitial"), calls);
		assertEquals(0, (int) GameRig.call(() -> GameData.getAdCount()));
		// After the first ad the counter is 0; the next AD_COUNT - 1 starts each add one without
		// an ad, and one more start reaches the threshold, shows the second ad and resets the
		// counter.
		for (int i = 1; i < GameData.AD_COUNT; i++)
			GameRig.play(game, 0, 0);
		assertEquals(GameData.AD_COUNT - 1, (int) GameRig.call(() -> GameData.getAdCount()));
		assertEquals(1, calls.size());
		GameRig.play(game, 0, 0);
		assertEquals(2, calls.size());
		assertEquals(0, (int) GameRig.call(() -> GameData.getAdCount()));
		assertEquals(0, PlayScreen.score);
	}

	@Test
	public void firstMenuShowsTheAdAndSignsIn() {
		launchWithServices(true);
		assertEquals(Arrays.asList("show", "login"), calls);
		// getSignedInGPGS is the parent's, so it is true only because the logged loginGPGS also
		// ran the parent's sign-in.
		assertTrue(services.getSignedInGPGS());
	}

	@Test
	public void clearingALevelSubmitsTheNewScore() {
		MoveBoxesGame game = launchWithServices(true);
		GameRig.solve(GameRig.play(game, 0, 0));
		assertEquals("submit 10", calls.get(calls.size() - 1));
	}

	@Test
	public void leaderboardSubmitsTheStoredScoreAndShowsOrSignsIn() {
		MoveBoxesGame game = launchWithServices(false);
		GameRig.run(() -> GameData.setScore(30));
		GameRig.click(GameRig.button(GameRig.screen(game), "Leaderboard"));
		// Not signed in: the score is kept, sign-in starts
		assertEquals(Arrays.asList("login"), calls);
		GameRig.click(GameRig.button(GameRig.screen(game), "Leaderboard"));
		// On the second press the player is signed in by the first, so the stored 30 is submitted
		// before the board opens.
		assertEquals(Arrays.asList("login", "submit 30", "leaderboard"), calls);

		GameRig.click(GameRig.button(GameRig.screen(game), "More Games"));
		assertEquals("moreApps", calls.get(3));
	}
}
