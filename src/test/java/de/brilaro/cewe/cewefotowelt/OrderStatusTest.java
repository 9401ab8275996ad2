/*
 * Confirms an order of two prints directly at the local order service through its JSON interface.
 * It then starts the app the way an order notification does and follows the activities the app
 * starts: first the query screen, then the order's status screen. awaitStarted takes intents off
 * the app's queue of started activities until one of the wanted type turns up. The test builds
 * each activity from that intent by hand, because under Robolectric a started activity is only
 * recorded.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.brilaro.cewe.applib.core.ui.task.order_status.OrderInfoActivity;
import de.brilaro.cewe.applib.core.ui.task.order_status.OrderInfoQueryActivity;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * An order's status, as an order notification opens it: the app starts with the action
 * openOrderStatus and the order number; the query screen opens the order's status, which the
 * order service gives. There the user asks for a number that the service doesn't know.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderStatusTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

    /**
     * Port 0 lets each server take a free port, which getUrl reports. The two properties point the
     * app at these servers for the whole class, and they are set before any activity is built.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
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

    /**
     * Another test's steps, used here only for its await helper. The app's activity is handed to
     * it through mActivity before the first await runs.
     */
    private final PrintsOrderTest mSteps = new PrintsOrderTest();

    @Test
    public void anOrderNotificationOpensTheOrdersStatus() throws Exception {
        String number = confirmedOrderOfTwoPrints();
        // The launcher intent carries what an order notification sets: the action name, and the
        // order number as its value.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("action", "openOrderStatus").putExtra("value", number);
        mSteps.mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        OrderInfoQueryActivity query = Robolectric.buildActivity(OrderInfoQueryActivity.class, awaitStarted(OrderInfoQueryActivity.class)).setup().get();
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, awaitStarted(OrderInfoActivity.class)).setup().get();
        String received = info.getString(R.string.sc_completed_order_intake);
        // The status screen fills in once the service answers. The wait ends when the received
        // state shows, and the texts shown then are kept for the checks below.
        List<String> shown = mSteps.await("the order's state", () -> {
            List<String> texts = StartTest.texts(info.getWindow().getDecorView());
            return texts.contains(received) ? texts : null;
        });
        assertTrue(shown.toString(), shown.contains(info.getString(R.string.order_status_order_number) + ": " + number));
        // The declared position (article 7003, quantity 2) shows as this print name with the count
        // 2.
        assertTrue(shown.toString(), shown.contains("Photo print 10 x 15 cm, glossy") && shown.contains("2"));

        // the query screen keeps the number; the user types one that the service doesn't know
        EditText field = query.findViewById(R.id.edit_order_id);
        assertEquals(number, field.getText().toString());
        field.setText("000001-999999");
        query.findViewById(R.id.select).performClick();
        OrderInfoActivity unknown = Robolectric.buildActivity(OrderInfoActivity.class, awaitStarted(OrderInfoActivity.class)).setup().get();
        String unknownStatus = unknown.getString(R.string.order_status_unknown);
        mSteps.await("the unknown order's state", () -> StartTest.texts(unknown.getWindow().getDecorView()).contains(unknownStatus) ? unknownStatus : null);
    }

    /** Declares and confirms an order of two prints at the order service, as a checkout does; its order number. */
    private static String confirmedOrderOfTwoPrints() throws Exception {
        JsonObject session = new JsonObject();
        // Every request carries the session from session/create. The object holds only that field,
        // and each request below starts as a deep copy of it, so fields added for one operation,
        // the keyaccount from call included, never reach another.
        session.add("session", call("session/create", new JsonObject()).get("session"));
        JsonObject user = session.deepCopy();
        user.addProperty("login", "anna@example.org");
        user.addProperty("password", "secret-99");
        call("user/update", user);
        JsonObject declare = session.deepCopy();
        declare.add("order", JsonParser.parseString("{\"positions\":[{\"articleId\":7003,\"quantity\":2}]}"));
        declare.addProperty("checkDuplicates", false);
        JsonObject order = session.deepCopy();
        order.add("orderId", call("order/declare", declare).get("orderId"));
        call("order/confirm", order);
        // The order number is looked up at the server from the orderId. That number, not the id,
        // is what the notification gives the app and what the status screen shows.
        return sOrders.orderNumber(order.get("orderId").getAsString());
    }

    private static JsonObject call(String operation, JsonObject request) throws Exception {
        // Adds keyaccount 8001 to the caller's request object itself before posting its JSON text
        // to the operation's path.
        request.addProperty("keyaccount", 8001);
        HttpURLConnection c = (HttpURLConnection) new URL(sOrders.getUrl() + "/" + operation).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // An errorcode other than 0 in the answer's head fails the test, with the whole answer
            // as the message; otherwise only the content part is returned.
            assertEquals(answer.toString(), 0, answer.getAsJsonObject("head").get("errorcode").getAsInt());
            return answer.getAsJsonObject("content");
        }
    }

    /** The next activity that the app started, of the type asked for. */
    private Intent awaitStarted(Class<? extends Activity> type) throws Exception {
        return mSteps.await("the start of " + type.getSimpleName(), () -> {
            // Intents of other activities started meanwhile are taken off the queue and dropped.
            // When the queue runs empty this returns null, and await lets the app run and tries
            // again.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return i;
        });
    }
}
