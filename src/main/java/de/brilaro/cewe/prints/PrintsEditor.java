package de.brilaro.cewe.prints;

import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

/**
 * Edits the prints of a prints project's model; the project is saved by its owner.
 */
public class PrintsEditor {

    private final PrintCollection mCollection;

    public PrintsEditor(PrintCollection collection) {
        mCollection = collection;
    }

    /**
     * @return the prints by their photo, in the order of the photos' first prints; a photo may
     *         have several prints (in different formats)
     */
    public Map<Id, List<Print>> groupById() {
        final Map<Id, List<Print>> groups = new LinkedHashMap<>();
        for (Print print : mCollection.prints()) {
            final Id id = print.resource().get();
            if (id == null) {
                continue;
            }
            List<Print> group = groups.get(id);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(id, group);
            }
            group.add(print);
        }
        return groups;
    }

    /**
     * Adds a print of the photo at the end.
     *
     * @param articleId the format; null while none is chosen
     * @return the new print
     */
    public Print addPrint(Id photo, String articleId, int quantity, PrintAspectRatio aspectRatio) {
        final Print print = PrintCollection.createPrint(photo, articleId, quantity, aspectRatio);
        mCollection.prints().add(print);
        return print;
    }

    /**
     * Removes every print of the photo.
     *
     * @return how many were removed
     */
    public int removePrints(Id photo) {
        int removed = 0;
        for (Print print : mCollection.prints()) {
            if (photo.equals(print.resource().get()) && mCollection.prints().remove(print)) {
                removed++;
            }
        }
        return removed;
    }
}
