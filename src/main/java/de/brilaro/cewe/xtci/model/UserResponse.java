package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * Answer of the user operation: the logged-in user's account.
 */
public class UserResponse extends Response<UserResponseContent> {

    public UserResponse(JSONObject json) {
        setHead(Head.fromJSON(json.optJSONObject("head")));
        JSONObject content = json.optJSONObject("content");
        setContent(UserResponseContent.fromJSON(content != null ? content : new JSONObject()));
    }
}
