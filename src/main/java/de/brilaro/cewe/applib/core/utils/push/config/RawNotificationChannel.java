/*
 * Holds one notification channel read from XML attributes and turns it into an Android
 * NotificationChannel. The id, name, group and description attributes are resolved through
 * UtilResourceReferences against the given Context, and the importance word is mapped to a
 * NotificationManager constant.
 */
package de.brilaro.cewe.applib.core.utils.push.config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Locale;

import de.brilaro.cewe.applib.core.utils.push.util.UtilResourceReferences;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "channel")
public class RawNotificationChannel {
    @Attribute
    String name;

    @Attribute
    String description;

    @Attribute
    String id;

    @Attribute
    String importance;

    @Attribute
    String groupId;

    public NotificationChannel toAndroidNotificationChannel(Context context) {
        // id and name go through getText, while group and description use getTextOrNull; both of
        // those results are passed straight to setGroup and setDescription.
        String id = UtilResourceReferences.getText(context, this.id);
        String name = UtilResourceReferences.getText(context, this.name);
        int importance = getResolvedImportance();
        String group = UtilResourceReferences.getTextOrNull(context, this.groupId);
        String desc = UtilResourceReferences.getTextOrNull(context, this.description);
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setGroup(group);
        channel.setDescription(desc);

        return channel;
    }

    /**
     * Maps the importance attribute without regard to case: null gives IMPORTANCE_DEFAULT, "High"
     * gives IMPORTANCE_HIGH, and an unknown word such as "urgent" gives IMPORTANCE_UNSPECIFIED.
     */
    private int getResolvedImportance() {
        int resolvedImportance;

        if(importance==null) {
            resolvedImportance = NotificationManager.IMPORTANCE_DEFAULT;
        } else {
            // Locale.ROOT makes lowercasing independent of the device language, so "MIN" still
            // becomes "min" under a Turkish locale.
            switch (importance.toLowerCase(Locale.ROOT)) {
                case "none":
                    resolvedImportance = NotificationManager.IMPORTANCE_NONE;
                    break;
                case "min":
                    resolvedImportance = NotificationManager.IMPORTANCE_MIN;
                    break;
                case "low":
                    resolvedImportance = NotificationManager.IMPORTANCE_LOW;
                    break;
                case "default":
                    resolvedImportance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
                case "high":
                    resolvedImportance = NotificationManager.IMPORTANCE_HIGH;
                    break;
                case "max":
                    resolvedImportance = NotificationManager.IMPORTANCE_MAX;
                    break;
                default:
                    resolvedImportance = NotificationManager.IMPORTANCE_UNSPECIFIED;
            }
        }
        return resolvedImportance;
    }
}
