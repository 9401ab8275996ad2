package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A library the app is made with and the licence it is used under, as the licence list that
 * ships with the app (licenses.xml beside this class) names them.
 */
@Root(name = "bundle")
public class InfoBundle {

    /**
     * The root of licenses.xml: one bundle element a library.
     */
    @Root(name = "licenses")
    private static class Bundles {
        @ElementList(entry = "bundle")
        List<InfoBundle> bundles = new ArrayList<>();
    }

    private static final String RESOURCE = "licenses.xml";

    @Attribute
    String name;

    @Attribute
    String license;

    /**
     * The library, as group:artifact.
     */
    public String getName() {
        return name;
    }

    public String getLicense() {
        return license;
    }

    /**
     * Reads the libraries and their licences from licenses.xml.
     *
     * @throws IllegalStateException if the list is missing or can't be read, which only a broken
     *                               build gives
     */
    public static List<InfoBundle> getXMLBundles() {
        try (InputStream in = InfoBundle.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " is missing");
            }
            final Bundles bundles = new XMLUnmarshaller().unmarshal(XMLHelper.load(in).getDocumentElement(), Bundles.class);
            return Collections.unmodifiableList(bundles.bundles);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + RESOURCE, e);
        }
    }

    @Override
    public String toString() {
        return name + " (" + license + ")";
    }
}
