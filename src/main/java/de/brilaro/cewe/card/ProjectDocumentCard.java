package de.brilaro.cewe.card;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Project document of a greeting card, serialized with "card" as the root element: its pages and
 * the designs it was made with, one slot each, empty for a slot without design (an empty card has
 * one empty slot).
 */
@Root(name = "card")
public class ProjectDocumentCard extends ProjectDocument {

    /**
     * The design ids of the slots, separated by ','; an empty entry is a slot without design.
     */
    @Attribute
    private String designs;

    public static ProjectDocumentCard createCopy(ProjectDocumentCard in) {
        synchronized (in) {
            ProjectDocumentCard out = createCopyInternal(in, new ProjectDocumentCard());
            out.designs = in.designs;
            return out;
        }
    }

    private List<String> slots() {
        return designs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(designs.split(",", -1)));
    }

    /**
     * @return the number of design slots
     */
    public synchronized int getNumDesigns() {
        return slots().size();
    }

    /**
     * @return the design of the slot, null for a slot without design
     * @throws IndexOutOfBoundsException if there is no such slot
     */
    public synchronized String getDesign(int index) {
        String d = slots().get(index);
        return d.isEmpty() ? null : d;
    }

    /**
     * Sets the slots; null entries are slots without design.
     */
    public synchronized void setDesigns(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids.get(i) == null ? "" : ids.get(i));
        }
        designs = sb.toString();
    }

    @Override
    public synchronized void hash(HashCalculator work) {
        super.hash(work);
        work.update(designs);
    }
}
