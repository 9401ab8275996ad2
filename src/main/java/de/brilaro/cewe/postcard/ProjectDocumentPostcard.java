package de.brilaro.cewe.postcard;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Project document of a postcard, serialized with "postcard" as the root element: its image side
 * and its address side.
 */
@Root(name = "postcard")
public class ProjectDocumentPostcard extends ProjectDocument {

    public static ProjectDocumentPostcard createCopy(ProjectDocumentPostcard in) {
        synchronized (in) {
            return createCopyInternal(in, new ProjectDocumentPostcard());
        }
    }
}
