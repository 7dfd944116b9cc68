/*
 * Opens the ieltslivetalk.db SQLite file and owns the schema for the two block tables. Android
 * calls onCreate the first time the file is opened. It calls onUpgrade when DATABASE_VERSION is
 * raised above the stored version.
 */
package com.dravovo.englishspeaking.DatabaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ieltslivetalk.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Appends a space after every part, so buildQuery("a", "b") returns "a b " with a trailing
     * space, and no parts give "".
     */
    public static String buildQuery(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
            builder.append(" ");
        }
        return builder.toString();
    }

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(BlockTable.TABLE_CREATE);
            db.execSQL(TOBlockTable.TABLE_CREATE);

        } catch (Exception e) {
            // An exception while creating a table is caught and discarded, so that table stays
            // absent and no error is raised.
            e.getMessage();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DataBaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // Both tables are dropped before onCreate recreates them, so every stored row is lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + BlockTable.TABLENAME);
        db.execSQL("DROP TABLE IF EXISTS " + TOBlockTable.TABLENAME);
        onCreate(db);
    }
}
