package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an object into an element, the reverse of {@link XMLUnmarshaller}: each non-null
 * {@link Attribute} field becomes an attribute, each {@link ElementList} field a wrapper element
 * with one entry element per item. Each item element is named by the list's entry.
 */
public class XMLMarshaller {

    public void marshal(Element element, Object object) {
        Document doc = element.getOwnerDocument();
        try {
            for (Field f : Reflection.mappedFields(object.getClass())) {
                Object value = f.get(object);
                if (value == null) {
                    continue;
                }
                if (f.isAnnotationPresent(Attribute.class)) {
                    element.setAttribute(Reflection.attributeName(f), Reflection.format(value));
                } else {
                    ElementList list = f.getAnnotation(ElementList.class);
                    Element wrapper = doc.createElement(Reflection.listName(f));
                    for (Object item : (List<?>) value) {
                        Element e = doc.createElement(list.entry());
                        marshal(e, item);
                        wrapper.appendChild(e);
                    }
                    element.appendChild(wrapper);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
