/*
 * Builds a slide-in panel that sells three hint packs, each a label plus a Buy button that hides
 * the panel and starts the matching purchase flow. setUpMenu must run first: it builds the table
 * just off the left edge of the stage with a message row and three offer rows. sendInMenu
 * refreshes the hint count and slides the table to the horizontal centre in half a second, and
 * sendAwayMenu slides it back off the left. isActive and contains let the caller check whether the
 * panel is meant to show and whether a point lies on it.
 */
package uk.co.almevel.puzzle.moveboxes.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Align;

import uk.co.almevel.core.screens.AbstractScreen;
import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.core.ui.GameScreenAbstractMenu;
import uk.co.almevel.core.ui.TableModel;
import uk.co.almevel.puzzle.google.gameServices.HintItems;
import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;
import uk.co.almevel.puzzle.moveboxes.data.GameData;
import uk.co.almevel.puzzle.moveboxes.screens.PlayScreen;

public class PlayScreenHintMenu extends GameScreenAbstractMenu {

	private TableModel menuTable;
	/**
	 * Set when a slide starts, not when it ends, so it reports the requested state rather than the
	 * on-screen one.
	 */
	private boolean isActive;

	private Label messageLabel;

	private TextButton minBuyButton;
	private TextButton mediumBuyButton;
	private TextButton highBuyButton;

	@Override
	public void setUpMenu(final AbstractScreen screen) {

		int width = 13 * AppSettings.PIXELS_PER_METER;
		int height = 10 * AppSettings.PIXELS_PER_METER;

		// Starts at x = -width, fully left of the stage, and centred vertically; sendAwayMenu
		// returns it to the same x.
		menuTable = new TableModel(new TextureRegion(Assets.transparent),
				-width, (AppSettings.WORLD_HEIGHT - height) / 2f, width, height);
		screen.getStage().addActor(menuTable);

		String buyText = this.languageManager.getString("buy");

		float padding = 0.25f * AppSettings.PIXELS_PER_METER;

		// The arguments are the up, down and checked images; checked reuses the up image.
		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(
				new TextureRegionDrawable(new TextureRegion(Assets.buyBtn)),
				new TextureRegionDrawable(new TextureRegion(Assets.buyBtnPressed)),
				new TextureRegionDrawable(new TextureRegion(Assets.buyBtn)),
				Assets.font);

		Label.LabelStyle ls = new Label.LabelStyle(Assets.font, Color.WHITE);
		messageLabel = new Label("", ls);
		menuTable.add(messageLabel).align(Align.left).padBottom(padding);
		menuTable.row();

		// small hint part
		TextButton btnS = new TextButton(buyText, tbs);
		btnS.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The panel starts sliding out before the purchase flow begins; the three buttons
				// differ only in the item they request.
				sendAwayMenu(screen);
				MoveBoxesGame.admob.startPurchaseFlow(HintItems.ITEM_HINT_5);
			}
		});
		Label shl = new Label(languageManager.getString("smallHint"), ls);
		menuTable.add(shl).padRight(3 * padding);
		menuTable.add(btnS).padBottom(2 * padding);
		menuTable.row();

		// medium hint part
		TextButton btnM = new TextButton(buyText, tbs);
		btnM.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				sendAwayMenu(screen);
				MoveBoxesGame.admob.startPurchaseFlow(HintItems.ITEM_HINT_10);
			}
		});
		Label mhl = new Label(languageManager.getString("mediumHint"), ls);
		menuTable.add(mhl).padRight(3 * padding);
		menuTable.add(btnM).padBottom(2 * padding);
		menuTable.row();

		// high hint part
		TextButton btnH = new TextButton(buyText, tbs);
		btnH.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				sendAwayMenu(screen);
				MoveBoxesGame.admob.startPurchaseFlow(HintItems.ITEM_HINT_20);
			}
		});
		Label hhl = new Label(languageManager.getString("highHint"), ls);
		menuTable.add(hhl).padRight(3 * padding);
		menuTable.add(btnH).padBottom(2 * padding);

		menuTable.row();
	}

	@Override
	public void sendInMenu(AbstractScreen screen) {
		isActive = true;
		// Only a PlayScreen is accepted; any other screen fails this cast.
		PlayScreen playScreen = (PlayScreen) screen;

		// Re-adds the table if it was taken off the stage, comparing by identity so the same table
		// is found.
		if (!playScreen.getStage().getActors()
				.contains(menuTable, true)) {
			playScreen.getStage().addActor(menuTable);
		}

		// Rebuilt on each show so the count matches GameData at that moment.
		String msg = languageManager.getString("youhave")
				+ GameData.getHintCount() + " "
				+ languageManager.getString("hints");
		messageLabel.setText(msg);

		// Target x is (WORLD_WIDTH - table width) / 2 with y unchanged, reached over 0.5 s.
		Action menuAction = Actions.moveTo((AppSettings.WORLD_WIDTH - menuTable.getWidth())
				/ 2, menuTable.getY(), 0.5f);
		SequenceAction seqAction = new SequenceAction();
		seqAction.addAction(menuAction);
		menuTable.addAction(seqAction);
	}

	@Override
	public void informTouchPoint(Touch touch, Vector3 touchPoint,
			AbstractScreen screen) {

	}

	@Override
	public void sendAwayMenu(AbstractScreen screen) {
		isActive = false;
		// Slides over 0.5 s to the same off-screen x that setUpMenu started from.
		Action moveAction = Actions.moveTo(-menuTable.getWidth(),
				menuTable.getY(), 0.5f);
		menuTable.addAction(moveAction);
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean contains(float x, float y) {
		// The bounds follow the table's current position, so they move during a slide; edge points
		// count as inside.
		Rectangle rec = new Rectangle(menuTable.getX(), menuTable.getY(),
				menuTable.getWidth(), menuTable.getHeight());
		return rec.contains(x, y);
	}

}
