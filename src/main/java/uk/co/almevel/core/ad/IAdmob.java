/*
 * Declares hooks for ad display, an interstitial, more apps and starting purchases.
 */
package uk.co.almevel.core.ad;

public interface IAdmob {

	boolean displayInterstitial();
	void show();
	void hide();
	void showAds(boolean show);
	void showMoreApps();
	void startPurchaseFlow(String type);

}
