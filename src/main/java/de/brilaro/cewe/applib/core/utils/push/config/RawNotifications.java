/*
 * Parses a raw XML resource whose root element is notifications into lists of channel and group
 * entries. fromRawResource opens the resource and hands the stream to fromInputStream, which loads
 * the DOM and unmarshals its root element into this class.
 */
package de.brilaro.cewe.applib.core.utils.push.config;

import android.content.Context;

import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

@Root(name = "notifications")
public class RawNotifications {
    @ElementList(entry = "channel")
    List<RawNotificationChannel> channels = new ArrayList<>();

    @ElementList(entry = "group")
    List<RawNotificationChannelGroup> groups = new ArrayList<>();

    private static RawNotifications fromInputStream(InputStream raw) throws IOException, InterruptedException {
        try {
            Document doc = XMLHelper.load(raw);
            XMLUnmarshaller um = new XMLUnmarshaller();
            return um.unmarshal(doc.getDocumentElement(), RawNotifications.class);
        } catch (Throwable e) {
            // Interrupt.rethrow runs first so an interruption is not wrapped; every other failure
            // becomes an IOException.
            Interrupt.rethrow(e);
            throw new IOException(e);
        }
    }

    public static RawNotifications fromRawResource(Context ctx, int res) throws InterruptedException {
        try {
            InputStream notifications = ctx.getResources().openRawResource(res);
            return fromInputStream(notifications);
        } catch (IOException e) {
            // Load and parse failures turn into an unchecked RuntimeException, so callers only
            // handle InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
