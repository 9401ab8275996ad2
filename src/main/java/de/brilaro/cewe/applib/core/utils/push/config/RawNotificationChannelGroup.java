/*
 * Holds one notification channel group read from XML attributes and builds an Android
 * NotificationChannelGroup, resolving id, name and description through UtilResourceReferences.
 */
package de.brilaro.cewe.applib.core.utils.push.config;

import android.app.NotificationChannelGroup;
import android.content.Context;
import android.os.Build;

import de.brilaro.cewe.applib.core.utils.push.util.UtilResourceReferences;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "group")
public class RawNotificationChannelGroup {
    @Attribute
    String id;

    @Attribute
    String name;

    @Attribute
    String description;

    public NotificationChannelGroup toAndroidNotificationChannelGroup(Context context) {
        String id = UtilResourceReferences.getText(context, this.id);
        String name = UtilResourceReferences.getText(context, this.name);
        NotificationChannelGroup group = new NotificationChannelGroup(id, name);
        // Groups have setDescription only from Android P, so on older versions the description
        // attribute is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            group.setDescription(UtilResourceReferences.getTextOrNull(context, description));
        }
        return group;
    }
}
