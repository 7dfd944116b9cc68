/*
 * Builds Block objects through JsonRows.blocks, using "blocked_id" as the other user's id, so
 * these are the blocks this user made.
 */
package com.dravovo.englishspeaking.dao.imp;

import android.content.Context;

import com.dravovo.englishspeaking.dao.IBlockeduserDao;
import com.dravovo.englishspeaking.model.Block;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUserDao implements IBlockeduserDao {
    public Context context;

    public BlockedUserDao(Context context) {
        this.context = context;
    }

    @Override
    public Block GetBlockedUserFromJSONObject(JSONObject response) throws JSONException {
        ArrayList<Block> list = GetAllBlockedUsersFromJSONObject(response);
        // Any rows after the first are dropped. An empty "data" array gives null, not an
        // exception.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ArrayList<Block> GetAllBlockedUsersFromJSONObject(JSONObject response) throws JSONException {
        return JsonRows.blocks(response, "blocked_id");
    }
}
