/*
 * Turns a server answer into AppData objects by passing it to JsonRows.read, which maps each
 * element of "data" through Gson. A missing array throws JSONException; an empty one gives an
 * empty list.
 */
package com.dravovo.englishspeaking.dao.imp;

import android.content.Context;

import com.dravovo.englishspeaking.dao.IAppDataDao;
import com.dravovo.englishspeaking.model.AppData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataDao implements IAppDataDao {
    public Context context;

    public AppDataDao(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<AppData> GetAppdataFromJSONObject(JSONObject response) throws JSONException {
        return JsonRows.read(response, AppData.class);
    }
}
