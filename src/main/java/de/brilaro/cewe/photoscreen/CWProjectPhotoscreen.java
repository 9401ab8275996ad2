package de.brilaro.cewe.photoscreen;

import de.brilaro.cewe.poster.CWProjectPoster;

/**
 * Project type for photo screens (a photo on canvas): one page like a poster, with the poster's
 * document, editor and order model, under its own kind ID.
 */
public class CWProjectPhotoscreen extends CWProjectPoster {

    public static final String ID = "cwphotoscreen";

    @Override
    public String getProjectModelKind() {
        return ID;
    }
}
