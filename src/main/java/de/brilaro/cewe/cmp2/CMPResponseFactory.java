package de.brilaro.cewe.cmp2;

import de.brilaro.core.json.JSONException;

/**
 * Turns the JSON text of a cloud API answer into its model.
 *
 * @param <T> the model type
 */
public interface CMPResponseFactory<T> {

    T instance(String json) throws JSONException;
}
