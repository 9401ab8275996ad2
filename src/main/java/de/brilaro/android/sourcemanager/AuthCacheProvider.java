package de.brilaro.android.sourcemanager;

/**
 * Gives the cache in which sources keep the credentials of their logins.
 */
public interface AuthCacheProvider {

    /**
     * The credentials of the logins of sources, by key (e.g. the id of the source).
     */
    interface AuthCache {
        /**
         * @return the kept credential, null when there is none
         */
        String get(String key);

        void put(String key, String credential);

        void remove(String key);
    }

    AuthCache getAuthCache();
}
