/*
 * Turns a server answer into Category objects through JsonRows.read. Each "data" element becomes
 * one Category, matched by field name. A missing array throws JSONException.
 */
package com.dravovo.englishspeaking.dao.imp;

import android.content.Context;

import com.dravovo.englishspeaking.dao.ICategoryDao;
import com.dravovo.englishspeaking.model.Category;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListDao implements ICategoryDao {
    public Context context;

    public CategoryListDao(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<Category> GetAllCategoriesFromJSONObject(JSONObject response) throws JSONException {
        return JsonRows.read(response, Category.class);
    }
}
