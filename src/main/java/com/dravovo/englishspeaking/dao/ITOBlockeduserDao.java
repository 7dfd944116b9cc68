/*
 * Declares how the rows of users who blocked this user are read. TOBlockedUserDao puts each row's
 * my_id into the Block.
 */
package com.dravovo.englishspeaking.dao;

import com.dravovo.englishspeaking.model.Block;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface ITOBlockeduserDao {
    /**
     * The users who blocked this user, each held as a Block with the blocker's id.
     */
    ArrayList<Block> GetAllBlockedUsersFromJSONObject(JSONObject response) throws JSONException;
}
