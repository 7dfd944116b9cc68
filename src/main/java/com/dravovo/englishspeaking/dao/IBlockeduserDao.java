/*
 * Declares how block rows are read from a server answer. BlockedUserDao fills each Block's
 * blocked_user_id from the row's blocked_id and returns the first row for the single form.
 */
package com.dravovo.englishspeaking.dao;

import com.dravovo.englishspeaking.model.Block;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IBlockeduserDao {
    /**
     * The block row the server made, or null when the answer has none.
     */
    Block GetBlockedUserFromJSONObject(JSONObject response) throws JSONException;

    /**
     * The blocks this user made, each holding the blocked user's id.
     */
    ArrayList<Block> GetAllBlockedUsersFromJSONObject(JSONObject response) throws JSONException;
}
