package de.brilaro.cewe.ppm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for the vector graphics of calendar pages.
 */
public final class CalendarSVGUtils {

    private CalendarSVGUtils() {
    }

    /**
     * Removes what a calendarium holds only for the editor: the layers of transfer patterns and
     * the placeholders of the user's texts. They are the groups (and texts) whose id or class
     * starts with "transfer" or "usertext"; the production prints the calendarium without them.
     */
    public static void removeTransferLayersAndUserTexts(Element root) {
        List<Element> remove = new ArrayList<>();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (isEditorOnly(e.getAttribute("id")) || isEditorOnly(e.getAttribute("class"))) {
                remove.add(e);
            }
        }
        for (Element e : remove) {
            Node parent = e.getParentNode();
            if (parent != null) {
                parent.removeChild(e);
            }
        }
    }

    private static boolean isEditorOnly(String name) {
        String n = name == null ? "" : name.trim().toLowerCase(Locale.US);
        return n.startsWith("transfer") || n.startsWith("usertext");
    }
}
