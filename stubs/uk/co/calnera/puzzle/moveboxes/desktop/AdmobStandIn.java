/*
 * Stand-in for the ad and in-app billing services (AdMob and the app store), which a desktop
 * build does not have. It logs what would be shown, and the billing side always answers unpaid.
 */
package uk.co.calnera.puzzle.moveboxes.desktop;

import com.badlogic.gdx.Gdx;

import uk.co.almevel.core.ad.IAdmob;
import uk.co.almevel.puzzle.google.gameServices.HintItems;

public class AdmobStandIn implements IAdmob {

	private final static String TAG = "Ads";

	@Override
	public boolean displayInterstitial() {
		Gdx.app.log(TAG, "interstitial ad shown");
		return true;
	}

	@Override
	public void show() {
		Gdx.app.log(TAG, "banner ad shown");
	}

	@Override
	public void hide() {
		Gdx.app.log(TAG, "banner ad hidden");
	}

	@Override
	public void showAds(boolean show) {
		Gdx.app.log(TAG, "ads " + (show ? "on" : "off"));
	}

	@Override
	public void showMoreApps() {
		Gdx.app.log(TAG, "more apps shown");
	}

	@Override
	public void startPurchaseFlow(String type) {
		Gdx.app.log(TAG, "purchase of " + type + " started");
		if (isPaid(type)) {
			Gdx.app.log(TAG, "purchase of " + type + " paid");
			HintItems.updateHintCount(type);
		} else {
			Gdx.app.log(TAG, "purchase of " + type + " not paid, no hints added");
		}
	}

	/*
	 * The billing side's answer: there is no store here, so nothing is ever paid
	 */
	protected boolean isPaid(String type) {
		return false;
	}
}
