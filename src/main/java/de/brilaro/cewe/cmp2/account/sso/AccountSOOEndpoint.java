/*
 * Acts as a parent for two child endpoints and sends no requests itself. connect and session each
 * build a new child with the same API and this endpoint as parent. Each passes two path segments:
 * the given value first, then the fixed name.
 */
package de.brilaro.cewe.cmp2.account.sso;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.sso.connect.AccountSSOConnectEndpoint;
import de.brilaro.cewe.cmp2.account.sso.session.AccountSSOSessionEndpoint;

import javax.annotation.Nonnull;

public class AccountSOOEndpoint extends APIEndpoint {

  public AccountSOOEndpoint(@Nonnull API api, APIEndpoint prefix, @Nonnull String... path) {
    super(api, prefix, path);
  }

  public AccountSSOConnectEndpoint connect(@Nonnull String val) {
    return new AccountSSOConnectEndpoint(api, this, val, "connect");
  }

  public AccountSSOSessionEndpoint session(@Nonnull String val) {
    return new AccountSSOSessionEndpoint(api, this, val, "session");
  }
}
