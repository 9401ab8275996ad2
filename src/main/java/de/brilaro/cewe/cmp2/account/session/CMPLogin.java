package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.core.json.JSONObject;

/**
 * Body of a session request: the way the user logs in.
 */
public interface CMPLogin {

    JSONObject toJSON();
}
