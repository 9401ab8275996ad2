package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.LayoutProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The rules of a design style for pages of one shape and kind: the ruleset they follow and the
 * layout collections (names of the resource database's layout filters) their layouts come from.
 * <pre>
 * &lt;orientation type="PORTRAIT" pages="inner" ruleset="travel" layouts="A4-portrait"/&gt;
 * </pre>
 * pages names the kinds of page it is for, separated by ',': cover, first (the first inner page),
 * last (the last inner page), inner (the others); none or "any" for every page.
 */
public class Orientation {

    public static final String PAGE_COVER = "cover";
    public static final String PAGE_FIRST = "first";
    public static final String PAGE_LAST = "last";
    public static final String PAGE_INNER = "inner";

    private final OrientationEnum mType;
    private final List<String> mPages;
    private final String mRuleset;
    private final List<String> mLayoutCollections;
    private final Rulesets mRulesets;

    public Orientation(OrientationEnum type, List<String> pages, String ruleset, List<String> layoutCollections, Rulesets rulesets) {
        mType = type;
        mPages = Collections.unmodifiableList(new ArrayList<>(pages));
        mRuleset = ruleset;
        mLayoutCollections = Collections.unmodifiableList(new ArrayList<>(layoutCollections));
        mRulesets = rulesets;
    }

    static Orientation parse(Element e, Rulesets rulesets) {
        String ruleset = e.getAttribute("ruleset");
        return new Orientation(OrientationEnum.valueOf(e.getAttribute("type")), split(e.getAttribute("pages"), ","),
                ruleset.isEmpty() ? Rulesets.DEFAULT : ruleset, split(e.getAttribute("layouts"), "+"), rulesets);
    }

    private static List<String> split(String value, String separator) {
        List<String> out = new ArrayList<>();
        for (String s : value.split(java.util.regex.Pattern.quote(separator))) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    public OrientationEnum getType() {
        return mType;
    }

    /**
     * @return true if the orientation is made for pages of that kind ({@link #PAGE_COVER}...)
     */
    public boolean isForPage(String kind) {
        return mPages.isEmpty() || mPages.contains("any") || mPages.contains(kind);
    }

    /**
     * @return true if the orientation names the kind itself, rather than being for every page
     */
    public boolean namesPage(String kind) {
        return mPages.contains(kind);
    }

    public String getRulesetName() {
        return mRuleset;
    }

    /**
     * @return the ruleset of the orientation with what it takes from its parents; an empty
     * ruleset if the style lacks it
     */
    public Ruleset getEffectiveRuleset() {
        Ruleset r = mRulesets.getEffectiveRuleset(mRuleset);
        return r != null ? r : new Ruleset(mRuleset, null, null, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * @return the names of the layout collections whose layouts the pages may have
     */
    public List<String> getLayoutCollectionsDesignElementIds() {
        return mLayoutCollections;
    }

    /**
     * @return the layout filters of the orientation's collections
     */
    public LayoutProvider.LayoutFilterRef getLayoutFilter(LayoutProvider provider) {
        return provider.loadLayoutFilters(mLayoutCollections);
    }

    @Override
    public String toString() {
        return mType + Arrays.toString(mPages.toArray()) + "->" + mRuleset;
    }
}
