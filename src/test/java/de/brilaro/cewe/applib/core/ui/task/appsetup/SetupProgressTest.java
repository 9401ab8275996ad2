/*
 * Checks SetupProgress, driven through static methods, as it follows a CWModuleManager's module
 * creation. After startOperation it reports "0/total", then one event per created module in
 * creation order, and a second stopOperation adds no second onStopped. Module is a CWModule that
 * does nothing and only carries an id and dependencies.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.core.app.IModule;
import de.brilaro.core.app.ModuleDependency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The setup progress the wait screen shows follows the module chain and ends once. */
public class SetupProgressTest {

    private static class Module extends CWModule {
        Module(String id, ModuleDependency... dependencies) {
            super(id, dependencies);
        }

        @Override
        protected void cwModuleCreate(CWModuleManager manager) {
        }

        @Override
        protected void cwModuleDestroy(CWModuleManager manager) {
        }
    }

    @Test
    public void followsTheModuleChainAndStopsOnce() throws Exception {
        // b is listed first but depends on a, so a is created first: the expected events are "1/2
        // a" and then "2/2 b".
        CWModuleManager manager = new CWModuleManager(Arrays.asList(
                new Module("b", new ModuleDependency("a")), new Module("a")));
        List<String> told = new ArrayList<>();
        SetupProgress.Listener listener = new SetupProgress.Listener() {
            @Override
            public void onProgress(int done, int total, IModule module) {
                // Records each event as "done/total", adding the module id when one is given; the
                // start event has none.
                told.add(done + "/" + total + (module == null ? "" : " " + module.getId()));
            }

            @Override
            public void onStopped() {
                told.add("stopped");
            }
        };
        // The listener is registered statically, so it is removed in finally to keep it out of
        // other tests.
        SetupProgress.addListener(listener);
        try {
            SetupProgress.setModuleManager(manager);
            SetupProgress.startOperation(false);
            // startOperation alone does not mark setup done; creating the modules does.
            assertFalse(SetupProgress.isSetupDone());

            manager.createModules();
            assertTrue(SetupProgress.isSetupDone());

            SetupProgress.stopOperation();
            // The repeated stop adds nothing: the list ends with a single "stopped".
            SetupProgress.stopOperation();
            assertEquals(Arrays.asList("0/2", "1/2 a", "2/2 b", "stopped"), told);
            assertFalse(SetupProgress.isRunning());
        } finally {
            SetupProgress.removeListener(listener);
        }
    }
}
