package de.brilaro.cewe.resources.designstyle.calendar;

import java.util.Collections;
import java.util.List;

/**
 * A calendar design style of the catalogue: its id and the calendar articles it is made for.
 */
public class DS_MetaData {

    private final String mId;
    private final List<Integer> mArticleIds;

    public DS_MetaData(String id, List<Integer> articleIds) {
        mId = id;
        mArticleIds = Collections.unmodifiableList(articleIds);
    }

    public String getId() {
        return mId;
    }

    public List<Integer> getArticleIds() {
        return mArticleIds;
    }
}
