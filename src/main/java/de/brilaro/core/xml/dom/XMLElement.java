package de.brilaro.core.xml.dom;

import org.w3c.dom.Element;

/**
 * An element of a parsed XML document: its attributes and its text value.
 */
public class XMLElement {
    private final Element mElement;

    public XMLElement(Element element) {
        mElement = element;
    }

    public Element getElement() {
        return mElement;
    }

    /**
     * The attribute's value, or null when the element has no such attribute.
     */
    public String getAttribute(String name) {
        return mElement.hasAttribute(name) ? mElement.getAttribute(name) : null;
    }

    public void setAttribute(String name, String value) {
        mElement.setAttribute(name, value);
    }

    /**
     * The text content of the element.
     */
    public String getValue() {
        return mElement.getTextContent();
    }

    /**
     * Replaces the element's content by the text.
     */
    public void setValue(String value) {
        mElement.setTextContent(value);
    }
}
