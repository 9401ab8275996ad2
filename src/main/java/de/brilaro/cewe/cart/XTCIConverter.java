package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONObject;

/**
 * Turns a project into the order position the order service prices and declares: its article,
 * quantity, page count and add-ons, without producing any files.
 */
public interface XTCIConverter {

    JSONObject convert(CWProject<?> project, int quantity) throws Exception;
}
