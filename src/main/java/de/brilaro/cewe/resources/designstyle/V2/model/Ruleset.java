package de.brilaro.cewe.resources.designstyle.V2.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A named set of rules of a design style: the text rules, the production backgrounds that the
 * pages get in turn, and the borders that the photos get in turn. A ruleset may name a parent
 * whose rules it takes where it gives none.
 * <pre>
 * &lt;ruleset name="travel" parent="default"&gt;
 *   &lt;text name="title" font="Arial" size="28" color="#ff202020"/&gt;
 *   &lt;background id="travel_1"/&gt;
 *   &lt;border width="2" color="#ffffffff"/&gt;
 * &lt;/ruleset&gt;
 * </pre>
 */
public class Ruleset {

    /**
     * The border that a photo gets: its width in millimetres and its ARGB colour.
     */
    public static class Border {
        private final float mWidth;
        private final int mColor;

        public Border(float width, int color) {
            mWidth = width;
            mColor = color;
        }

        public float getWidth() {
            return mWidth;
        }

        public int getColor() {
            return mColor;
        }
    }

    private final String mName;
    private final String mParent;
    private final Texts mTexts;
    private final List<String> mBackgrounds;
    private final List<Border> mBorders;

    public Ruleset(String name, String parent, Texts texts, List<String> backgrounds, List<Border> borders) {
        mName = name;
        mParent = parent;
        mTexts = texts;
        mBackgrounds = Collections.unmodifiableList(new ArrayList<>(backgrounds));
        mBorders = Collections.unmodifiableList(new ArrayList<>(borders));
    }

    static Ruleset parse(Element e) {
        List<Text> texts = new ArrayList<>();
        List<String> backgrounds = new ArrayList<>();
        List<Border> borders = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            switch (c.getTagName()) {
                case "text":
                    texts.add(Text.parse(c));
                    break;
                case "background":
                    backgrounds.add(c.getAttribute("id"));
                    break;
                case "border":
                    String color = c.getAttribute("color");
                    borders.add(new Border(Float.parseFloat(c.getAttribute("width")),
                            color.isEmpty() ? 0xffffffff : (int) Long.parseLong(color.replace("#", ""), 16)));
                    break;
                default:
                    break;
            }
        }
        String parent = e.getAttribute("parent");
        return new Ruleset(e.getAttribute("name"), parent.isEmpty() ? null : parent,
                texts.isEmpty() ? null : new Texts(texts), backgrounds, borders);
    }

    public String getName() {
        return mName;
    }

    /**
     * @return the ruleset whose rules this one takes where it gives none, null for none
     */
    public String getParent() {
        return mParent;
    }

    /**
     * @return the text rules, null if the ruleset gives none
     */
    public Texts getTexts() {
        return mTexts;
    }

    /**
     * @return the production backgrounds (ids of the content server's backgrounds) that the pages
     * get in turn
     */
    public List<String> getBackgrounds() {
        return mBackgrounds;
    }

    /**
     * @return the borders that the photos get in turn
     */
    public List<Border> getBorders() {
        return mBorders;
    }

    /**
     * @return this ruleset with the rules it lacks taken from the parent; text rules of the same
     * role are this ruleset's
     */
    Ruleset inherit(Ruleset parent) {
        if (parent == null) {
            return this;
        }
        Texts texts = mTexts;
        if (parent.mTexts != null) {
            Map<String, Text> merged = new LinkedHashMap<>();
            for (Text t : parent.mTexts.getTexts()) {
                merged.put(t.getName(), t);
            }
            if (mTexts != null) {
                for (Text t : mTexts.getTexts()) {
                    merged.put(t.getName(), t);
                }
            }
            texts = new Texts(new ArrayList<>(merged.values()));
        }
        return new Ruleset(mName, parent.mParent, texts,
                mBackgrounds.isEmpty() ? parent.mBackgrounds : mBackgrounds,
                mBorders.isEmpty() ? parent.mBorders : mBorders);
    }
}
