/*
 * Declares how UserInfoCall rows are read from a server answer, either the whole list or only the
 * first. UserInfoCallDao builds both forms from the "data" array.
 */
package com.dravovo.englishspeaking.dao;

import com.dravovo.englishspeaking.model.UserInfoCall;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IUserInforCallDao {
    /**
     * The first row of the answer, or null when it has none.
     */
    UserInfoCall GetFirstUserInfoFromJSONObject(JSONObject response) throws JSONException;

    ArrayList<UserInfoCall> GetUserInfoFromJSONObject(JSONObject response) throws JSONException;
}
