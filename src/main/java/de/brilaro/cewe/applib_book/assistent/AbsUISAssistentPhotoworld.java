/*
 * Fixes the controller and activity types of an assistant step, so a subclass only passes the
 * controller, the assistant's choices and whether the bottom bar is shown.
 */
package de.brilaro.cewe.applib_book.assistent;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;

/**
 * A step of the photo book assistant, run by the app's UIController.
 */
public abstract class AbsUISAssistentPhotoworld extends AbsUISAssistent<UIController<?>, WDYActivity> {

	protected AbsUISAssistentPhotoworld(UIController<?> controller, InfoAssistent infoAssistent, boolean withBottomBar) throws SwitchingException {
		super(controller, infoAssistent, withBottomBar);
	}
}
