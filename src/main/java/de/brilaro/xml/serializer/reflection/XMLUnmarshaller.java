package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an object from an element: a new instance of the class (its no-argument constructor may
 * be private) gets the element's attributes in its {@link Attribute} fields and the entries of
 * its {@link ElementList} fields, each read the same way. A value that does not fit the field's
 * type is an IllegalArgumentException.
 */
public class XMLUnmarshaller {

    public <T> T unmarshal(Element element, Class<T> type) {
        T object = Reflection.instantiate(type);
        try {
            for (Field f : Reflection.mappedFields(type)) {
                if (f.isAnnotationPresent(Attribute.class)) {
                    String name = Reflection.attributeName(f);
                    if (element.hasAttribute(name)) {
                        f.set(object, Reflection.parse(f.getType(), element.getAttribute(name)));
                    }
                } else {
                    ElementList list = f.getAnnotation(ElementList.class);
                    Element wrapper = child(element, Reflection.listName(f));
                    Class<?> itemType = Reflection.listItemType(f);
                    List<Object> items = new ArrayList<>();
                    if (wrapper != null) {
                        for (Element e : children(wrapper, list.entry())) {
                            items.add(unmarshal(e, itemType));
                        }
                    }
                    f.set(object, items);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }
}
