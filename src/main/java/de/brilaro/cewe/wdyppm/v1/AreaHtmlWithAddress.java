package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;

/**
 * The address text of a postcard: a text area that also keeps the address it shows, as the XML
 * of an {@link Address} in its settings. Until an address is set it shows a placeholder.
 */
public class AreaHtmlWithAddress extends AreaHtml {

    private static final String KEY_ADDRESS = "address";

    AreaHtmlWithAddress(Area area) {
        super(area);
    }

    /**
     * @return a copy of the address, an empty one if none is set
     * @throws IllegalStateException if the stored address can't be read
     */
    public Address getAddress() {
        String xml = mArea.getSetting(KEY_ADDRESS);
        if (xml == null) {
            return new Address();
        }
        try {
            return new XMLUnmarshaller().unmarshal(XMLHelper.load(xml).getDocumentElement(), Address.class);
        } catch (Exception e) {
            throw new IllegalStateException("the address of area " + mArea.getId() + " can't be read", e);
        }
    }

    /**
     * Keeps the address; null or an empty one makes the area a placeholder again.
     */
    public void setAddress(Address address) {
        if (address == null || address.isEmpty()) {
            mArea.setSetting(KEY_ADDRESS, null);
            return;
        }
        Document xml = XMLHelper.createDocument("address");
        new XMLMarshaller().marshal(xml.getDocumentElement(), address);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XMLHelper.transform(xml, out);
        } catch (IOException e) {
            throw new IllegalStateException("the address of area " + mArea.getId() + " can't be written", e);
        }
        mArea.setSetting(KEY_ADDRESS, new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * @return true while the area shows its placeholder, no address being set
     */
    public boolean isPlaceholderAddress() {
        return mArea.getSetting(KEY_ADDRESS) == null;
    }
}
