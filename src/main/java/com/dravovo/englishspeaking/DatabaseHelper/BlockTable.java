/*
 * Stores blocked-user records in a local SQLite table and turns its rows into Block objects. A
 * caller builds it with a Context and calls open() to get a writable database from DataBaseHelper.
 * It then inserts, reads, updates or deletes rows, and calls close() at the end. Every query
 * method reads the public database field, so it must run after open(). Rows are read by column
 * position, which relies on the localID, blocked_user_id, serverid order fixed in TABLE_CREATE.
 */
package com.dravovo.englishspeaking.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravovo.englishspeaking.model.Block;

import java.util.ArrayList;

public class BlockTable {
    public static final String COLUMN_LocalID = "localID";
    public static final String COLUMN_blocked_user_id = "blocked_user_id";
    public static final String COLUMN_serverid = "serverid";
    public static final String TABLENAME = "callsTable";

    /**
     * With an autoincrement primary key, localID values start at 1 and are not reused after
     * deletes.
     */
    public static final String TABLE_CREATE = "create table if not exists  "+ TABLENAME +"( "+ COLUMN_LocalID +" integer primary key autoincrement, "+ COLUMN_blocked_user_id  +" text, " + COLUMN_serverid   +
            " text  );";

    /**
     * This is null until open() sets it to the helper's writable database.
     */
    public SQLiteDatabase database;
    public DataBaseHelper dbHelper;

    public BlockTable(Context context) {
        this.dbHelper = new DataBaseHelper(context);
    }

    public void close() {
        this.dbHelper.close();
    }

    /**
     * Returns null instead of throwing when a column cannot be read.
     */
    private Block getBlockFromCursor(Cursor cursor) {
        try {
            Block fl = new Block();
            fl.setLocalID(cursor.getLong(0));
            fl.setBlocked_user_id(cursor.getString(1));
            fl.setServerid(cursor.getString(2));

            return fl;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert. It returns 0 when an exception
     * is caught, such as when open() was never called. Any localID on ob is ignored because SQLite
     * assigns it.
     */
    public long createCallTable(Block ob) {
        long insertId = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_blocked_user_id, ob.getBlocked_user_id());
            values.put(COLUMN_serverid, ob.getServerid());


            insertId = this.database.insert(TABLENAME, null, values);
            if (insertId == -1) {
                Log.d("insertId", " error" + insertId);
            } else {
                Log.d("insertId", " ok.." + insertId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * True only if a row with that localID existed and was removed.
     */
    public boolean deleteCallsLocalId(long localId) {
        return this.database.delete(TABLENAME, "localID=" + localId, null) > 0;
    }

    /**
     * Returns an empty list for an empty table and null if the query throws.
     */
    public ArrayList<Block> getAllCalls() {
        try {
            ArrayList<Block> arrayList = new ArrayList<>();
            Block fl;
            Cursor cursor = this.database.rawQuery("SELECT * FROM callsTable order by localID asc ", null);
            while (cursor.moveToNext()) {
                fl = new Block();
                fl.setLocalID(cursor.getLong(0));
                fl.setBlocked_user_id(cursor.getString(1));
                fl.setServerid(cursor.getString(2));

                arrayList.add(fl);
            }
            cursor.close();
            return arrayList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When no row matches, get(0) throws and the catch returns null, so null means either not
     * found or failed.
     */
    public Block getCallsByLocalID(long localId) {
        try {
            Block fl;
            ArrayList<Block> arrayList = new ArrayList<>();

            Cursor cursor = this.database.rawQuery("SELECT * FROM callsTable where localID = " + localId + " order by localID asc ", null);
            while (cursor.moveToNext()) {
                fl = new Block();
                fl.setLocalID(cursor.getLong(0));
                fl.setBlocked_user_id(cursor.getString(1));
                fl.setServerid(cursor.getString(2));


                arrayList.add(fl);
            }
            cursor.close();
            return arrayList.get(0);
        } catch (Exception e) {
            return null;
        }
    }
    public Block getblockbyCallerid(String  callerId) {
        try {

            // SQLite LIKE matches ASCII letters case-insensitively, and a % or _ inside callerId
            // acts as a wildcard, so several rows can match.
            Cursor cursor = this.database.rawQuery("SELECT * FROM callsTable where blocked_user_id like ? order by localID asc ", new String[]{"" + callerId});

           Block b=null;
            // Each pass overwrites b, so with several matches the last row in localID order wins.
            while (cursor.moveToNext()) {
            b=    getBlockFromCursor(cursor);
            }
            cursor.close();

            // A missing row or a non-positive localID is reported as null.
            if(b!=null && b.getLocalID()>0)
            {return b;}
        } catch (Exception e) {
            Log.v("dd",e.toString());
        }
        return null;
    }


    /**
     * Returns true when at least one row was removed. Deleting from an empty table returns false.
     */
    public Boolean DeleteAllDataFromTable() {
        try {
            if (this.database.delete(TABLENAME, null, null) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void open() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    public Boolean updateCallsTable(Block ob) {
        try {
            ContentValues values = new ContentValues();

            values.put(COLUMN_blocked_user_id, ob.getBlocked_user_id());
            values.put(COLUMN_serverid, ob.getServerid());


            String[] whereArgs = {"" + ob.getLocalID()};
            // localID is the primary key, so at most one row changes. An unknown localID or any
            // caught exception gives false.
            if (this.database.update(TABLENAME, values, "localID = ?", whereArgs) == 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
