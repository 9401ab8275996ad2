/*
 * Wraps the list that fromJSON builds by parsing each array element, in order, into a
 * ClientStrategyException.
 */
package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The trading partner's client strategy exceptions, in the order the service lists them.
 */
public class ClientStrategyExceptions {

    private final List<ClientStrategyException> mClientStrategyExceptions = new ArrayList<>();

    public static ClientStrategyExceptions fromJSON(JSONArray json) {
        ClientStrategyExceptions l = new ClientStrategyExceptions();
        // Unlike Articles.fromJSON there is no null check here, so the array must not be null.
        for (int i = 0; i < json.length(); i++) {
            l.mClientStrategyExceptions.add(ClientStrategyException.fromJSON(json.optJSONObject(i)));
        }
        return l;
    }

    public List<ClientStrategyException> getClientStrategyExceptions() {
        return mClientStrategyExceptions;
    }
}
