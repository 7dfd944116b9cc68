/*
 * Shared parsing for every DAO and for DetailsActivity. rows fetches the "data" array, read maps
 * each element onto a model class with Gson, and blocks builds Block objects field by field. All
 * three throw JSONException when "data" is missing or an element is not an object.
 */
package com.dravovo.englishspeaking.dao.imp;

import com.dravovo.englishspeaking.model.Block;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server answer holds its rows under "data", each keyed by the model's field names.
 */
public class JsonRows {
    public static final String DATA = "data";

    public static JSONArray rows(JSONObject response) throws JSONException {
        return response.getJSONArray(DATA);
    }

    public static <T> ArrayList<T> read(JSONObject response, Class<T> type) throws JSONException {
        JSONArray rows = rows(response);
        Gson gson = new Gson();
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < rows.length(); i++) {
            // Each row is turned back into text and parsed by a Gson made for this call. Keys
            // without a matching field are ignored, and a missing key leaves that field's initial
            // value.
            list.add(gson.fromJson(rows.getJSONObject(i).toString(), type));
        }
        return list;
    }

    /**
     * Server block rows hold id, my_id and blocked_id; idKey picks which user id goes into the
     * Block's blocked_user_id.
     */
    public static ArrayList<Block> blocks(JSONObject response, String idKey) throws JSONException {
        JSONArray rows = rows(response);
        ArrayList<Block> list = new ArrayList<Block>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Block block = new Block();
            // getString throws when idKey or "id" is absent, and it turns a numeric id into its
            // string form.
            block.setBlocked_user_id(row.getString(idKey));
            block.setServerid(row.getString("id"));
            list.add(block);
        }
        return list;
    }
}
