/*
 * Checks two log lines of a full app start under Robolectric, against two servers started once for
 * the class. A logback ListAppender is attached to the root logger before
 * MenuTest.openMenuAndChoose launches the app and taps the cart entry. The test then waits,
 * through MenuTest.await, for a line from the analytics logger and one from the push manager; line
 * picks each out of a copy of the collected events.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.MenuTest.await;
import static org.junit.Assert.assertNotNull;

import de.brilaro.cewe.applib.core.analytics.AnalyticsLogger;
import de.brilaro.cewe.applib.core.utils.push.PushNotificationManager;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The app's log lines: the start initialises the push service with the partner's setting (the
 * order service stand-in's partner sends no push notifications), and the cart, opened from the
 * side menu, hands its analytics event to the logger target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogTest {

    /**
     * Started before the test and closed after it; their addresses reach the app only through the
     * system properties below.
     */
    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        // The same folder name as the other start tests; mkdirs lets it exist on a clean build.
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    @Test
    public void thePushSettingAndTheCartsEventAreLogged() throws Exception {
        // A logback appender drops events until it is started, so start() must come before it is
        // attached.
        ListAppender<ILoggingEvent> lines = new ListAppender<>();
        lines.start();
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).addAppender(lines);
        // The appender is already in place, so lines logged during the app start, such as the push
        // setting, are caught too.
        MenuTest.openMenuAndChoose(R.string.nav_shoppingcart);
        // MenuTest.await returns null after its two minute limit rather than failing, which is why
        // each result is checked with assertNotNull.
        assertNotNull("the cart's event is not logged", await(() -> line(lines, AnalyticsLogger.class, "on_cart")));
        assertNotNull("the push service is not initialised", await(() -> line(lines, PushNotificationManager.class,
                "initialising the push service, the partner's setting: push off")));
    }

    /** The line of the class's logger that starts with the text, or null. */
    private static ILoggingEvent line(ListAppender<ILoggingEvent> lines, Class<?> source, String text) {
        List<ILoggingEvent> logged;
        // Logback appends under the appender's own lock, so copying the list under the same lock
        // keeps a background thread's append from breaking the stream below.
        synchronized (lines) {
            logged = new ArrayList<>(lines.list);
        }
        // The logger name must equal the class's full name exactly, and the formatted message,
        // with its arguments filled in, only has to start with the text; the earliest such line
        // wins.
        return logged.stream().filter(e -> e.getLoggerName().equals(source.getName()) && e.getFormattedMessage().startsWith(text))
                .findFirst().orElse(null);
    }
}
