/*
 * Checks that RawNotifications reads the app's raw notifications resource into two channels and
 * one group, in file order, keeping their attributes as written.
 */
package de.brilaro.cewe.applib.core.utils.push.config;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.applib.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The notification channels and groups are read from the app's raw notifications.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RawNotificationsTest {

    @Test
    public void readsChannelsAndGroupsFromTheRawResource() throws Exception {
        RawNotifications config = RawNotifications.fromRawResource(RuntimeEnvironment.getApplication(), R.raw.notifications);

        assertEquals(2, config.channels.size());
        RawNotificationChannel info = config.channels.get(0);
        // The id stays the literal string-resource reference and is not resolved to its text.
        assertEquals("@string/order_process_info_channel_id", info.id);
        assertEquals("low", info.importance);
        // The channel's groupId equals the id of the single group read below, which is what ties
        // the channel to its group.
        assertEquals("orders", info.groupId);
        assertEquals("high", config.channels.get(1).importance);

        assertEquals(1, config.groups.size());
        assertEquals("orders", config.groups.get(0).id);
        assertEquals("Orders", config.groups.get(0).name);
    }
}
