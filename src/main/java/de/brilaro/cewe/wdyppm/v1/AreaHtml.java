package de.brilaro.cewe.wdyppm.v1;

/**
 * The text of a text area, as HTML.
 */
public class AreaHtml extends AreaAbstraction {

    static final String KEY_REFINED = "refined";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_MIN_AUTO_TEXT_SIZE = "minAutoTextSize";

    AreaHtml(Area area) {
        super(area);
    }

    public String getMarkup() {
        return mArea.markup;
    }

    public void setMarkup(String markup) {
        mArea.markup = markup;
    }

    public boolean isEmpty() {
        return mArea.isEmpty();
    }

    /**
     * @return true if the text is printed with the document's refinement (e.g. gold foil)
     */
    public boolean willBeRefined() {
        return Boolean.parseBoolean(mArea.getSetting(KEY_REFINED));
    }

    public void setWillBeRefined(boolean refined) {
        mArea.setSetting(KEY_REFINED, refined ? "true" : null);
    }

    /**
     * @return the ARGB color behind the text, transparent (0) by default
     */
    public int getBackgroundColor() {
        String c = mArea.getSetting(KEY_BACKGROUND);
        return c == null ? 0 : (int) Long.parseLong(c);
    }

    public void setBackgroundColor(int argb) {
        mArea.setSetting(KEY_BACKGROUND, argb == 0 ? null : Integer.toString(argb));
    }

    /**
     * @return the smallest text size to which a text that does not fit is shrunk; 0 when it is
     * not shrunk
     */
    public float getMinAutoTextSize() {
        String s = mArea.getSetting(KEY_MIN_AUTO_TEXT_SIZE);
        return s == null ? 0f : Float.parseFloat(s);
    }

    public void setMinAutoTextSize(float size) {
        mArea.setSetting(KEY_MIN_AUTO_TEXT_SIZE, size <= 0 ? null : Float.toString(size));
    }
}
