/*
 * Reads the users who blocked this user. JsonRows.blocks stores each row's "my_id", the blocker,
 * as the Block's blocked_user_id. This is the reverse of BlockedUserDao, which uses "blocked_id".
 */
package com.dravovo.englishspeaking.dao.imp;

import android.content.Context;

import com.dravovo.englishspeaking.dao.ITOBlockeduserDao;
import com.dravovo.englishspeaking.model.Block;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TOBlockedUserDao implements ITOBlockeduserDao {
    public Context context;

    public TOBlockedUserDao(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<Block> GetAllBlockedUsersFromJSONObject(JSONObject response) throws JSONException {
        return JsonRows.blocks(response, "my_id");
    }
}
