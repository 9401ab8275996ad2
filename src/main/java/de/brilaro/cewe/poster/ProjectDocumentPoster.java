package de.brilaro.cewe.poster;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Project document of a poster or a wall decoration: one page (the group Cover), serialized with
 * "poster" as the root element; the orientation says whether the page is turned to landscape.
 */
@Root(name = "poster")
public class ProjectDocumentPoster extends ProjectDocument {

    @Attribute
    private String orientation;

    public static ProjectDocumentPoster createCopy(ProjectDocumentPoster in) {
        synchronized (in) {
            ProjectDocumentPoster out = createCopyInternal(in, new ProjectDocumentPoster());
            out.orientation = in.orientation;
            return out;
        }
    }

    /**
     * @return how the page is turned against the article's format, DEFAULT if not at all
     */
    public synchronized UtilWDYPPM.Orientation getOrientation() {
        return orientation == null ? UtilWDYPPM.Orientation.DEFAULT : UtilWDYPPM.Orientation.valueOf(orientation);
    }

    public synchronized void setOrientation(UtilWDYPPM.Orientation orientation) {
        this.orientation = orientation == null || orientation == UtilWDYPPM.Orientation.DEFAULT ? null : orientation.name();
    }

    @Override
    public synchronized void hash(HashCalculator work) {
        super.hash(work);
        work.update(orientation);
    }
}
