/*
 * Groups the account sub-endpoints. Each child is built with this node as its parent, so its full
 * path begins with this endpoint's path segment.
 */
package de.brilaro.cewe.cmp2.account;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.cmpLocales.CMPLocalesEndpoint;
import de.brilaro.cewe.cmp2.account.session.SessionEndpoint;
import de.brilaro.cewe.cmp2.account.sso.AccountSOOEndpoint;
import de.brilaro.cewe.cmp2.account.user.UserEndpoint;

import javax.annotation.Nonnull;

public class AccountEndpoint extends APIEndpoint {
    /**
     * Field initializers run after the super constructor returns, so api is already assigned when
     * these children are created.
     */
    public final CMPLocalesEndpoint cmpLocales = new CMPLocalesEndpoint(api, this, "cmpLocales");

    public final SessionEndpoint session = new SessionEndpoint(api, this, "session");

    public final AccountSOOEndpoint sso = new AccountSOOEndpoint(api, this, "sso");

    public final UserEndpoint user = new UserEndpoint(api, this, "user");


    public AccountEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String path) {
        super(api, parent, path);

    }
}
