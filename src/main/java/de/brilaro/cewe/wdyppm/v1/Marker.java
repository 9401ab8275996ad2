package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * One marker of an area as the document stores it: a value in a namespace (see {@link Markers}).
 */
@Root(name = "marker")
public class Marker {

    @Attribute
    String namespace;

    @Attribute
    String value;

    public Marker() {
    }

    Marker(String namespace, String value) {
        this.namespace = namespace;
        this.value = value;
    }
}
