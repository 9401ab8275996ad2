package std.datasource.abstractions.ds;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A source whose login is kept as a token: a set of named values to store and log in with again.
 */
public interface DSAuthenticationToken {

    /**
     * The named values of a login.
     */
    final class AuthDataToken {
        private final Map<String, String> mValues;

        AuthDataToken(Map<String, String> values) {
            mValues = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }

        /**
         * @return the value, or the alternative if there is none
         */
        public String getValue(String key, String alternative) {
            final String v = mValues.get(key);
            return v != null ? v : alternative;
        }

        public Map<String, String> getValues() {
            return mValues;
        }
    }

    final class AuthDataTokenBuilder {
        private final Map<String, String> mValues = new LinkedHashMap<>();

        public AuthDataTokenBuilder put(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public AuthDataToken create() {
            return new AuthDataToken(mValues);
        }
    }
}
