package de.brilaro.cewe.book.layout;

/**
 * What the book assistant knows of a photo for its layout: the photo's area in pixels, and the
 * areas of interest (faces) found in it.
 */
public interface ImageMeta {

    /**
     * A rectangle in the photo's pixels.
     */
    interface Area {
        int x();

        int y();

        int x2();

        int y2();

        int width();

        int height();

        int midx();

        int midy();

        /**
         * @return width over height
         */
        float aspect();
    }

    /**
     * One area of interest of the photo, such as a face.
     */
    interface AreaOfInterest extends Area {
    }

    /**
     * @return the whole photo
     */
    Area getArea();

    int getNumberOfInterestingAreas();

    /**
     * @param per_aoi_index 0 to getNumberOfInterestingAreas() - 1
     */
    AreaOfInterest getAreaOfInterest(int per_aoi_index);

    /**
     * @return the area that holds all areas of interest, null without any
     */
    Area getAreaOfInterest();
}
