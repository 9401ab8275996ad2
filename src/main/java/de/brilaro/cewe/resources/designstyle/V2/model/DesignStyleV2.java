package de.brilaro.cewe.resources.designstyle.V2.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A design style of photo books, as the content server gives it (designstyles/ID.xml): its
 * rulesets, the orientations that say which ruleset and layouts the pages of each shape and kind
 * follow, and the previews that show it.
 * <pre>
 * &lt;designstyle id="125105" name="Travel"&gt;
 *   &lt;ruleset name="default"&gt;...&lt;/ruleset&gt;
 *   &lt;orientation type="PORTRAIT" pages="inner" ruleset="default" layouts="A4-portrait"/&gt;
 *   &lt;preview file="portrait_cover.jpg"/&gt;
 * &lt;/designstyle&gt;
 * </pre>
 * A preview's file name begins with the page shape it shows.
 */
public class DesignStyleV2 {

    private final String mDesignElementId;
    private final String mName;
    private final Rulesets mRulesets;
    private final List<Orientation> mOrientations;
    private final List<String> mPreviews;

    public DesignStyleV2(String designElementId, String name, Rulesets rulesets, List<Orientation> orientations, List<String> previews) {
        mDesignElementId = designElementId;
        mName = name;
        mRulesets = rulesets;
        mOrientations = Collections.unmodifiableList(new ArrayList<>(orientations));
        mPreviews = Collections.unmodifiableList(new ArrayList<>(previews));
    }

    /**
     * @throws IOException if the stream holds no design style
     */
    public static DesignStyleV2 parse(InputStream in) throws IOException {
        final Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("can't read the design style", e);
        }
        if (!"designstyle".equals(root.getTagName()) || root.getAttribute("id").isEmpty()) {
            throw new IOException("not a design style: " + root.getTagName());
        }
        List<Ruleset> rulesets = new ArrayList<>();
        List<Element> orientations = new ArrayList<>();
        List<String> previews = new ArrayList<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if (e.getTagName().equals("ruleset")) {
                rulesets.add(Ruleset.parse(e));
            } else if (e.getTagName().equals("orientation")) {
                orientations.add(e);
            } else if (e.getTagName().equals("preview")) {
                previews.add(e.getAttribute("file"));
            }
        }
        Rulesets sets = new Rulesets(rulesets);
        List<Orientation> parsed = new ArrayList<>();
        try {
            for (Element e : orientations) {
                parsed.add(Orientation.parse(e, sets));
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("design style " + root.getAttribute("id") + " has an unknown orientation", e);
        }
        return new DesignStyleV2(root.getAttribute("id"), root.getAttribute("name"), sets, parsed, previews);
    }

    /**
     * @return the id of the style among the content server's design elements
     */
    public String getDesignElementId() {
        return mDesignElementId;
    }

    public String getName() {
        return mName;
    }

    /**
     * @return the name the user sees for the style
     */
    public String getDisplayName() {
        return getName();
    }

    /**
     * @throws InterruptedException if the thread was interrupted, as each step of the style work
     *                              checks
     */
    public Rulesets getRulesets() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        return mRulesets;
    }

    public List<Orientation> getOrientations() {
        return mOrientations;
    }

    /**
     * @return the preview pictures of the style, files of designstyles/ID/ on the content server
     */
    public List<String> getPreviews() {
        return mPreviews;
    }

    /**
     * @return the previews made for pages of that shape: those whose file name begins with the
     * shape's name and '_', e.g. "portrait_cover.jpg"
     */
    public List<String> getPreviews(OrientationEnum shape) {
        String prefix = shape.name().toLowerCase(java.util.Locale.ROOT) + "_";
        List<String> out = new ArrayList<>();
        for (String p : mPreviews) {
            if (p.toLowerCase(java.util.Locale.ROOT).startsWith(prefix)) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * @return the fonts of the style's text rules, each once
     */
    public Set<String> gatherRequiredFonts() {
        Set<String> fonts = new LinkedHashSet<>();
        for (Ruleset r : mRulesets.getRulesets()) {
            if (r.getTexts() != null) {
                for (Text t : r.getTexts().getTexts()) {
                    if (t.getFont() != null && !t.getFont().isEmpty()) {
                        fonts.add(t.getFont());
                    }
                }
            }
        }
        return fonts;
    }

    /**
     * @return the production backgrounds that the style's rulesets put on pages, each once
     */
    public String[] gatherRequiredBackgrounds() {
        Set<String> backgrounds = new LinkedHashSet<>();
        for (Ruleset r : mRulesets.getRulesets()) {
            backgrounds.addAll(r.getBackgrounds());
        }
        return backgrounds.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return "DesignStyleV2{" + mDesignElementId + " " + mName + "}";
    }
}
