/*
 * Declares how a server answer becomes AppData rows. AppDataDao reads them from the "data" array.
 */
package com.dravovo.englishspeaking.dao;

import com.dravovo.englishspeaking.model.AppData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IAppDataDao {
    ArrayList<AppData> GetAppdataFromJSONObject(JSONObject response) throws JSONException;
}
