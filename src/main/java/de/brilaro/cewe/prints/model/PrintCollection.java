package de.brilaro.cewe.prints.model;

import de.brilaro.property.Properties;
import de.brilaro.property.Property;
import de.brilaro.property.PropertyRead;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

/**
 * The model of a prints project: its prints, in their order, and the settings chosen last. It is
 * kept as XML (root "prints", a "settings" element and one "print" element per print, each with
 * the values that were set as "value" elements).
 */
public class PrintCollection {

    static {
        Properties.registerSerializer(new IdSerializer());
    }

    /**
     * The values of the collection besides its prints.
     */
    public interface Settings {
        Property<LastUsedSettings> lastUsedSettings();
    }

    private static final String ROOT = "prints";
    private static final String SETTINGS = "settings";
    private static final String PRINT = "print";
    private static final String VALUE = "value";
    private static final String NAME = "name";

    private final Settings mSettings = Properties.create(Settings.class);
    private final PrintList mPrints = new PrintList();

    public PrintList prints() {
        return mPrints;
    }

    /**
     * @return the last used settings; empty while none of them was set
     */
    public Property<LastUsedSettings> lastUsedSettings() {
        return mSettings.lastUsedSettings();
    }

    /**
     * A new print, not yet part of a collection.
     */
    public static Print createPrint(Id resource, String articleId, int quantity, PrintAspectRatio aspectRatio) {
        Print print = Properties.create(Print.class);
        print.resource().set(resource);
        print.articleId().set(articleId);
        print.quantity().set(quantity);
        print.aspectRatio().set(aspectRatio);
        return print;
    }

    public Document toXML() {
        Document doc = XMLHelper.createDocument(ROOT);
        Element root = doc.getDocumentElement();
        root.appendChild(values(doc, SETTINGS, Properties.serialize(mSettings)));
        for (Print print : mPrints) {
            root.appendChild(values(doc, PRINT, Properties.serialize(print)));
        }
        return doc;
    }

    /**
     * @throws IllegalArgumentException if the root is not a prints collection or a value can't be
     *                                  read
     */
    public static PrintCollection fromXML(Element root) {
        if (!ROOT.equals(root.getTagName())) {
            throw new IllegalArgumentException("not a prints collection: " + root.getTagName());
        }
        PrintCollection collection = new PrintCollection();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            if (SETTINGS.equals(element.getTagName())) {
                Settings read = Properties.deserialize(Settings.class, values(element));
                if (!read.lastUsedSettings().isEmpty()) {
                    collection.mSettings.lastUsedSettings().set(read.lastUsedSettings().get());
                }
            } else if (PRINT.equals(element.getTagName())) {
                collection.mPrints.add(Properties.deserialize(Print.class, values(element)));
            }
        }
        return collection;
    }

    /**
     * @return a collection with the same prints and settings that shares no state with this one
     */
    public PrintCollection copy() {
        return fromXML(toXML().getDocumentElement());
    }

    private static Element values(Document doc, String tag, Map<String, String> values) {
        Element element = doc.createElement(tag);
        for (Map.Entry<String, String> e : values.entrySet()) {
            Element value = doc.createElement(VALUE);
            value.setAttribute(NAME, e.getKey());
            value.setTextContent(e.getValue());
            element.appendChild(value);
        }
        return element;
    }

    private static Map<String, String> values(Element element) {
        Map<String, String> values = new HashMap<>();
        NodeList children = element.getElementsByTagName(VALUE);
        for (int i = 0; i < children.getLength(); i++) {
            Element value = (Element) children.item(i);
            values.put(value.getAttribute(NAME), value.getTextContent());
        }
        return values;
    }

    /**
     * The prints of a collection, in their order. Reading gives a snapshot, so a list that is
     * walked can't change underneath.
     */
    public static final class PrintList implements PropertyRead<List<Print>>, Iterable<Print> {
        private final List<Print> mList = new ArrayList<>();

        @Override
        public synchronized List<Print> get() {
            return Collections.unmodifiableList(new ArrayList<>(mList));
        }

        @Override
        public Iterator<Print> iterator() {
            return get().iterator();
        }

        public synchronized boolean isEmpty() {
            return mList.isEmpty();
        }

        public synchronized int size() {
            return mList.size();
        }

        public synchronized void add(Print print) {
            mList.add(print);
        }

        public synchronized boolean remove(Print print) {
            return mList.remove(print);
        }
    }

    /**
     * Keeps ids (of the photos) in their JSON form.
     */
    private static final class IdSerializer implements Properties.PropertyStringSerializer {
        @Override
        public String serialize(Object property) {
            return ((Id) property).toJson();
        }

        @Override
        public Object deserialize(Class<?> loadAs, String serializedProperty) {
            return Id.parse(serializedProperty).asNullable();
        }

        @Override
        public Class<?> getType() {
            return Id.class;
        }

        @Override
        public String getId() {
            return "id";
        }
    }
}
