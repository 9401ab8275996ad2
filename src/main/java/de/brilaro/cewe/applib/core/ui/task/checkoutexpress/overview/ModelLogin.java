package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

/**
 * The login part of the checkout's overview: who orders.
 */
public class ModelLogin {

    private final String mLogin;

    /**
     * @param login the login (email) of the user, null while nobody is logged in
     */
    public ModelLogin(String login) {
        mLogin = login;
    }

    public String getLogin() {
        return mLogin;
    }

    public boolean isLoggedIn() {
        return mLogin != null;
    }
}
