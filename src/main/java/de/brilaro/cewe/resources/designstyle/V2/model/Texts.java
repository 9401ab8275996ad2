package de.brilaro.cewe.resources.designstyle.V2.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The text rules of a ruleset, in the order the style gives them.
 */
public class Texts {

    private final List<Text> mTexts;

    public Texts(List<Text> texts) {
        mTexts = Collections.unmodifiableList(new ArrayList<>(texts));
    }

    public List<Text> getTexts() {
        return mTexts;
    }

    /**
     * @return the rule of the role, null if the ruleset has none
     */
    public Text getText(String name) {
        for (Text t : mTexts) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
