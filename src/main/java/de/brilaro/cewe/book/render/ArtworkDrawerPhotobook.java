package de.brilaro.cewe.book.render;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.resources.CWResources;

/**
 * The artwork drawer of photo book pages: a book's previews show only its pages, so what lies
 * outside them (the bleed of a spread, around the cover) is cleared.
 */
public class ArtworkDrawerPhotobook extends ArtworkDrawer {

    /**
     * @param quality the share of the full resolution at which artwork is loaded, in (0, 1]
     */
    public ArtworkDrawerPhotobook(IGraphics graphics, CWResources resources, float quality) {
        super(graphics, resources, quality);
        setClippingMode(ClippingMode.TRANSPARENT);
    }
}
