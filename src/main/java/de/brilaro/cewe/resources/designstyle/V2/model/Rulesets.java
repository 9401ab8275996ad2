package de.brilaro.cewe.resources.designstyle.V2.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rulesets of a design style, by name; "default" is the one the style's pages fall back to.
 */
public class Rulesets {

    public static final String DEFAULT = "default";

    private final List<Ruleset> mRulesets;

    public Rulesets(List<Ruleset> rulesets) {
        mRulesets = Collections.unmodifiableList(new ArrayList<>(rulesets));
    }

    public List<Ruleset> getRulesets() {
        return mRulesets;
    }

    /**
     * @return the ruleset of that name as given, null if there is none
     */
    public Ruleset getRuleset(String name) {
        for (Ruleset r : mRulesets) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    /**
     * @return the ruleset of that name with the rules of its parents, null if there is none; a
     * parent that can't be found or that was met before ends the chain
     */
    public Ruleset getEffectiveRuleset(String name) {
        Ruleset r = getRuleset(name);
        if (r == null) {
            return null;
        }
        List<String> seen = new ArrayList<>();
        seen.add(name);
        Ruleset effective = r;
        while (effective.getParent() != null && !seen.contains(effective.getParent())) {
            Ruleset parent = getRuleset(effective.getParent());
            if (parent == null) {
                break;
            }
            seen.add(parent.getName());
            effective = effective.inherit(parent);
        }
        return effective;
    }
}
