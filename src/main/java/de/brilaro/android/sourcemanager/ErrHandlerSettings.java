package de.brilaro.android.sourcemanager;

/**
 * How {@link SM#ensureDTO} tries to get an entry: by default it answers from the cache of read
 * entries, and an entry that is not found is searched for under another path.
 */
public class ErrHandlerSettings {

    private boolean mSearchForAlternativePath = true;
    private boolean mUseDTOCache = true;

    /**
     * An entry that is not found is an error, without searching it elsewhere.
     */
    public ErrHandlerSettings disableSearchForAlternativePath() {
        mSearchForAlternativePath = false;
        return this;
    }

    /**
     * The entry is read from its source, even if it was read before.
     */
    public ErrHandlerSettings disableDTOCache() {
        mUseDTOCache = false;
        return this;
    }

    public boolean isSearchForAlternativePath() {
        return mSearchForAlternativePath;
    }

    public boolean isUseDTOCache() {
        return mUseDTOCache;
    }
}
