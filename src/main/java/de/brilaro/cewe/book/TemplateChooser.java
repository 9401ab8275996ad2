package de.brilaro.cewe.book;

import de.brilaro.cewe.resources.layout.Area;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.core.lang.ProgressCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Picks the page templates that suit a page's photos best. A template suits the photos the better
 * the less their shapes differ from the shapes of its photo areas; each photo goes to the area
 * whose shape is closest to its own.
 */
public class TemplateChooser {

    /**
     * A template with the order in which the photos go into its photo areas (in layout order), and
     * how badly they fit: 0 when every photo has exactly its area's aspect ratio.
     */
    public static class TemplateChoice {
        public final Template template;
        public final List<BookAssistent.PhotoEntry> photoPermutation;
        public final float misfit;

        TemplateChoice(Template template, List<BookAssistent.PhotoEntry> photoPermutation, float misfit) {
            this.template = template;
            this.photoPermutation = photoPermutation;
            this.misfit = misfit;
        }
    }

    /**
     * Rates each template that has a photo area for every photo.
     *
     * @param templates the templates to choose from
     * @param photos    the page's photos; an entry without meta counts as square
     * @param progress  told the share of templates rated, may be null
     * @param maxCount  how many choices are kept at most
     * @return the choices, best first; empty when no template has room for the photos
     */
    public TreeSet<TemplateChoice> sortTemplatesByDegreeOfFitness(List<Template> templates, List<BookAssistent.PhotoEntry> photos,
                                                                 ProgressCallback<Float> progress, int maxCount) {
        // Ties keep the order of the given templates.
        final List<Template> order = new ArrayList<>(templates);
        TreeSet<TemplateChoice> choices = new TreeSet<>(Comparator.<TemplateChoice>comparingDouble(c -> c.misfit)
                .thenComparingInt(c -> order.indexOf(c.template)));
        for (int i = 0; i < templates.size(); i++) {
            TemplateChoice choice = rate(templates.get(i), photos);
            if (choice != null) {
                choices.add(choice);
                if (choices.size() > maxCount) {
                    choices.pollLast();
                }
            }
            if (progress != null) {
                progress.notifyProgress((i + 1f) / templates.size());
            }
        }
        return choices;
    }

    /**
     * Matches the photos to the areas by shape: sorted by aspect ratio, the n-th flattest photo
     * goes to the n-th flattest area, which keeps the sum of the differences smallest.
     *
     * @return null if the number of photo areas differs from the number of photos
     */
    private static TemplateChoice rate(Template template, List<BookAssistent.PhotoEntry> photos) {
        List<Area> areas = template.getLayout().getImageAreas();
        if (areas.size() != photos.size()) {
            return null;
        }
        List<Integer> areaOrder = byAspect(areas.size(), i -> areaAspect(areas.get(i)));
        List<Integer> photoOrder = byAspect(photos.size(), i -> photoAspect(photos.get(i)));

        List<BookAssistent.PhotoEntry> permutation = new ArrayList<>(Collections.nCopies(areas.size(), (BookAssistent.PhotoEntry) null));
        float misfit = 0;
        for (int k = 0; k < areaOrder.size(); k++) {
            int area = areaOrder.get(k);
            int photo = photoOrder.get(k);
            permutation.set(area, photos.get(photo));
            misfit += (float) Math.abs(Math.log(areaAspect(areas.get(area))) - Math.log(photoAspect(photos.get(photo))));
        }
        return new TemplateChoice(template, permutation, misfit);
    }

    private interface AspectOf {
        float get(int index);
    }

    private static List<Integer> byAspect(int count, AspectOf aspects) {
        List<Integer> indices = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            indices.add(i);
        }
        Collections.sort(indices, (a, b) -> Float.compare(aspects.get(a), aspects.get(b)));
        return indices;
    }

    private static float areaAspect(Area area) {
        Float w = area.getWidth();
        Float h = area.getHeight();
        return w != null && h != null && w > 0 && h > 0 ? w / h : 1f;
    }

    private static float photoAspect(BookAssistent.PhotoEntry photo) {
        if (photo == null || photo.meta == null || photo.meta.getArea() == null) {
            return 1f;
        }
        float aspect = photo.meta.getArea().aspect();
        return aspect > 0 ? aspect : 1f;
    }
}
