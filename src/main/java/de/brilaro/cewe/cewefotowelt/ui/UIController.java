package de.brilaro.cewe.cewefotowelt.ui;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureManager;

import org.slf4j.LoggerFactory;

/**
 * The app's UI controller: it takes the modules and the workspace from the application, and
 * leads to the app's screens through the project specifics of the activity.
 */
public class UIController extends de.brilaro.cewe.applib.core.ui.UIController<AbsActivityCewe> {

    public UIController(ServiceActivityEvents<AbsActivityCewe> events, FutureManager futureManager,
                        ServicePermissions<AbsActivityCewe> permissions) {
        super(events, futureManager, permissions);
    }

    @Override
    public AbsApplicationCewe getApplication() {
        return (AbsApplicationCewe) getActivity().getApplication();
    }

    @Override
    public CFWModuleManager getCEWE() {
        return getApplication().getCEWEModuleManager();
    }

    @Override
    public CWWorkspace getWorkspace() {
        return getCEWE().getModule(CWMWorkspace.class).getWorkspace();
    }

    /**
     * Destroys the modules off the main thread, then starts the activity's setup again, which
     * creates them anew.
     */
    @Override
    public void restartModules() {
        Forked.fork(() -> {
            try {
                getCEWE().destroyModules();
            } catch (Exception e) {
                LoggerFactory.getLogger(UIController.class).error("destroying the modules failed", e);
            }
            post(this::resetApplication);
        });
    }

    /**
     * Clears the screens and starts the activity's setup again.
     */
    @Override
    public void resetApplication() {
        getActivity().reset();
    }

    @Override
    public boolean switchToUIState(UIStates.UIDirection direction, CWProject<?> lastOpenedCWProject) {
        if (lastOpenedCWProject == null) {
            return false;
        }
        ProjectSpecifics.switchToUIS(direction, this, "last opened project", lastOpenedCWProject, false);
        return true;
    }

    @Override
    public void switchToUIStateStart(UIStates.UIDirection direction) {
        ProjectSpecifics.switchToUISStart(direction, this);
    }

    @Override
    public void switchToUIStateShoppingCart(UIStates.UIDirection direction) {
        UIStates.setGoing(direction, this, () -> new UIS_Shoppingcart(this));
    }

    /**
     * Goes back to the state before the current one; from the first state, to the start screen.
     */
    @Override
    public void switchToPriorState(UIStates.UIDirection direction) {
        if (getBackStack().isEmpty()) {
            switchToUIStateStart(direction);
        } else {
            goBackward();
        }
    }

    /**
     * Goes up from a state of the given class: back to the state it was reached from (the checkout
     * to the cart), as the back key does.
     */
    @Override
    public void switchToUpState(UIStates.UIDirection direction, Class<? extends AbsUserInterfaceState> oldStateClass) {
        LoggerFactory.getLogger(UIController.class).debug("up from {}", oldStateClass);
        switchToPriorState(direction);
    }
}
