/*
 * Declares how category rows are read from a server answer. CategoryListDao maps each "data" row
 * onto a Category.
 */
package com.dravovo.englishspeaking.dao;

import com.dravovo.englishspeaking.model.Category;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface ICategoryDao {
    ArrayList<Category> GetAllCategoriesFromJSONObject(JSONObject response) throws JSONException;
}
