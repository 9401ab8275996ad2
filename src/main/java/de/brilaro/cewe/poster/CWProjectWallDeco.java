package de.brilaro.cewe.poster;

/**
 * Project type for wall decorations (prints on acrylic glass, aluminium dibond or hard foam): a
 * poster printed on another material, with the poster's document, editor and order model, under
 * its own kind ID.
 */
public class CWProjectWallDeco extends CWProjectPoster {

    public static final String ID = "cwwalldeco";

    @Override
    public String getProjectModelKind() {
        return ID;
    }
}
