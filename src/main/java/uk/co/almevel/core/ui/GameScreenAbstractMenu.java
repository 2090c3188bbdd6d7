/*
 * Declares the steps a screen drives on a menu: build it on the screen's stage, slide it in, pass
 * it each touch, and slide it away. Its texts come from the shared strings singleton.
 */
package uk.co.almevel.core.ui;

import com.badlogic.gdx.math.Vector3;

import uk.co.almevel.core.data.LanguagesManager;
import uk.co.almevel.core.screens.AbstractScreen;

/**
 * A menu that a screen slides in and out of its stage.
 */
public abstract class GameScreenAbstractMenu {

	public enum Touch { DOWN, DRAGGED, UP }

	protected LanguagesManager languageManager = LanguagesManager.getInstance();

	public abstract void setUpMenu(AbstractScreen screen);

	public abstract void sendInMenu(AbstractScreen screen);

	public abstract void informTouchPoint(Touch touch, Vector3 touchPoint, AbstractScreen screen);

	public abstract void sendAwayMenu(AbstractScreen screen);
}
