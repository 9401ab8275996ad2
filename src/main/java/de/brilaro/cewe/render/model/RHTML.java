/*
 * Declares the HTML render object interface: markup, parsed document, background color, inner
 * matrix, refinement flag and a markup generator.
 */
package de.brilaro.cewe.render.model;

import org.w3c.dom.Document;

public interface RHTML extends RObject {

    String getMarkup();

    Document getHtml();

    int getBackgroundColor();

    void getInnerMatrix(float[] dest);

    boolean willBeRefined();

    interface AddressMarkupGenerator {

        String createMarkup(RHTML html);
    }

}
