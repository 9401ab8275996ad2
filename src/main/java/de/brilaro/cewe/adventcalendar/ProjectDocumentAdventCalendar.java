package de.brilaro.cewe.adventcalendar;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.xml.serializer.reflection.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Project document of an advent calendar, serialized with "adventcalendar" as the root element.
 */
@Root(name = "adventcalendar")
public class ProjectDocumentAdventCalendar extends ProjectDocument {

    public static ProjectDocumentAdventCalendar createCopy(ProjectDocumentAdventCalendar in) {
        synchronized (in) {
            return createCopyInternal(in, new ProjectDocumentAdventCalendar());
        }
    }

    /**
     * Logs the structure of the loaded document, group by group with its number of areas, and
     * warns about each area that lies wholly outside its group's bleed plane, so it would never
     * be printed.
     */
    public synchronized void scanDocument() {
        Logger log = LoggerFactory.getLogger(ProjectDocumentAdventCalendar.class);
        log.debug("advent calendar {}: {} groups", getArticleId(), getGroups().size());
        for (Group group : getGroups()) {
            log.debug("group {}: {} planes, {} areas", group.getId(), group.getPlanes().size(), group.getSortedAreas().size());
            if (!group.hasPlane(PlaneType.SinglePageBleed)) {
                continue;
            }
            RectF bleed = group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF();
            for (Area area : group.getSortedAreas()) {
                RectF bounds = area.getBounds();
                if (!bleed.intersects(bounds)) {
                    log.warn("area {} of group {} lies outside the page", area.getId(), group.getId());
                }
            }
        }
    }
}
