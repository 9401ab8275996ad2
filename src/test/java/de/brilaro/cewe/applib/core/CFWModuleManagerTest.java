/*
 * Exercises CFWModuleManager's startup. Modules are created after their dependencies whatever the
 * list order, and the configuration module keeps entries across starts through a properties file.
 * An IOException during creation is reported as an internet failure and the module is still
 * created, while another exception is reported as critical and ends the start.
 * ModuleUsingConfiguration records its creation in a shared list and throws a chosen exception a
 * set number of times; FailService only counts callbacks.
 */
package de.brilaro.cewe.applib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.core.app.ModuleDependency;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's module chain: creation order, the kept configuration, and the startup failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CFWModuleManagerTest {

    /** A module that needs the configuration and writes into it; it fails as often as asked. */
    private static class ModuleUsingConfiguration extends CWModule {
        /**
         * Shared with the test, which reads the created ids in order.
         */
        final List<String> mCreated;
        Exception mFailure;
        /**
         * Decremented on each throw of mFailure; once it reaches zero, creation succeeds.
         */
        int mFailures;

        ModuleUsingConfiguration(List<String> created) {
            // The dependency on the configuration module's id makes the manager create this module
            // after that one.
            super("user", new ModuleDependency(CWMConfiguration.ID));
            mCreated = created;
        }

        @Override
        protected void cwModuleCreate(CWModuleManager manager) throws Exception {
            if (mFailures > 0) {
                mFailures--;
                throw mFailure;
            }
            // Writes the entry that the second start in the test reads back; this needs the
            // configuration module already created.
            manager.getModule(CWMConfiguration.class).getConfiguration().getEntry("setup.deviceLanguage").setString("de");
            mCreated.add(getId());
        }

        @Override
        protected void cwModuleDestroy(CWModuleManager manager) {
        }
    }

    /** Counts what the UI would show. */
    private static class FailService implements CFWModuleManager.CWStartupFailService {
        /**
         * One counter per callback kind; the tests read mInternet and mCritical.
         */
        int mInternet;
        int mCritical;
        int mDisabled;

        @Override
        public void onInternetFailed(Throwable exception) {
            mInternet++;
        }

        @Override
        public void onCriticalError(Throwable error) {
            mCritical++;
        }

        @Override
        public void onClientDisabled(Throwable exception) {
            mDisabled++;
        }
    }

    @Test
    public void createsModulesAfterTheirDependenciesAndKeepsTheConfiguration() throws Exception {
        final File file = File.createTempFile("configuration", ".properties");
        // createTempFile plus delete gives a unique path with no file, so the configuration starts
        // empty.
        file.delete();
        final List<String> created = new ArrayList<>();
        final ModuleUsingConfiguration user = new ModuleUsingConfiguration(created);
        final CWMConfiguration configuration = new CWMConfiguration(file);
        // added before the configuration it depends on, created after it
        final CFWModuleManager manager = new CFWModuleManager(Arrays.asList(user, configuration));
        assertFalse(manager.isDone());
        manager.createModules();
        assertTrue(manager.isDone());
        assertEquals(Collections.singletonList("user"), created);
        // commit writes the entry to the file; without it the next start would not read "de".
        configuration.commit();

        // the next start reads what was committed
        final CWMConfiguration again = new CWMConfiguration(file);
        // A plain CWModuleManager holding only the configuration module is enough to load the
        // committed file.
        new CWModuleManager(Collections.singletonList(again)).createModules();
        assertEquals("de", again.getConfiguration().getEntry("setup.deviceLanguage").getString());
    }

    @Test
    public void retriesAfterANetworkFailureAndStopsAtAnyOther() throws Exception {
        final File file = File.createTempFile("configuration", ".properties");
        file.delete();
        final List<String> created = new ArrayList<>();
        final ModuleUsingConfiguration user = new ModuleUsingConfiguration(created);
        user.mFailure = new IOException("no route");
        // One IOException: the first attempt throws and the next succeeds, so mInternet ends at 1
        // and "user" appears once.
        user.mFailures = 1;
        final CFWModuleManager manager = new CFWModuleManager(Arrays.asList(new CWMConfiguration(file), user));
        final FailService failService = new FailService();
        manager.setStartupFailService(failService);
        manager.createModules();
        assertEquals(1, failService.mInternet);
        assertEquals(Collections.singletonList("user"), created);

        final ModuleUsingConfiguration broken = new ModuleUsingConfiguration(new ArrayList<>());
        broken.mFailure = new IllegalStateException("broken database");
        broken.mFailures = 1;
        // Same fail service: mCritical is still 0 here because the first start reported only an
        // internet failure.
        final CFWModuleManager second = new CFWModuleManager(Arrays.asList(new CWMConfiguration(file), broken));
        second.setStartupFailService(failService);
        // The IllegalStateException leaves createModules after onCriticalError and isDone stays
        // false; reaching the throw below means it did not propagate.
        try {
            second.createModules();
        } catch (IllegalStateException expected) {
            assertEquals(1, failService.mCritical);
            assertFalse(second.isDone());
            return;
        }
        throw new AssertionError("a critical failure must stop the start");
    }
}
