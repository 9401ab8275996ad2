package std.datasource.abstractions.ds;

/**
 * A source logged in with OAuth 2.
 */
public interface DSAuthenticationOAuth2 {

    /**
     * The client (app) registered at the OAuth 2 provider.
     */
    final class Client {
        private final String mId;

        public Client(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
