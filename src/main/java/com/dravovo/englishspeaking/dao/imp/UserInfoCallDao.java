/*
 * Turns a server answer into UserInfoCall objects through JsonRows.read. The single-row form is
 * built on top of the list form.
 */
package com.dravovo.englishspeaking.dao.imp;

import android.content.Context;

import com.dravovo.englishspeaking.dao.IUserInforCallDao;
import com.dravovo.englishspeaking.model.UserInfoCall;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoCallDao implements IUserInforCallDao {
    public Context context;

    public UserInfoCallDao(Context context) {
        this.context = context;
    }

    @Override
    public UserInfoCall GetFirstUserInfoFromJSONObject(JSONObject response) throws JSONException {
        ArrayList<UserInfoCall> list = GetUserInfoFromJSONObject(response);
        // Any rows after the first are dropped. An empty "data" array gives null, while a missing
        // array still throws.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ArrayList<UserInfoCall> GetUserInfoFromJSONObject(JSONObject response) throws JSONException {
        return JsonRows.read(response, UserInfoCall.class);
    }
}
