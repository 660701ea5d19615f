/*
 * Stores account entries made of accountId, picUrl and handle in one SQLite table through
 * SQLiteOpenHelper. add inserts a row without checking for duplicates. exists and getPicUrl look
 * up one row for an accountId, and update rewrites picUrl and handle only when the stored picUrl
 * differs. list returns every row as string maps in insertion order, count returns the row total
 * and delete removes every row for an account id. Every lookup binds accountId as text to match
 * the TEXT column.
 */
package com.dm.singkaraokesmule.dmdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class UsersDataB extends SQLiteOpenHelper {

    /**
     * Raising this version runs onUpgrade, which drops the table and so discards every saved user.
     */
    private static final int VERSION = 1;

    public UsersDataB(Context context) {
        // The database file is named after the application package plus "_userDB.dmdb", so each
        // package gets its own file.
        super(context, context.getApplicationContext().getPackageName() + "_userDB.dmdb", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;

        query = "CREATE TABLE users("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "accountId TEXT,"
                + "picUrl TEXT,"
                + "handle TEXT)";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS users");
        onCreate(db);
    }

    /**
     * Returns false only when an SQLException is thrown during the insert.
     */
    public boolean add(String accountId, String picUrl, String handle) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("accountId", accountId);
            values.put("picUrl", picUrl);
            values.put("handle", handle);
            // No existence check is made here; exists is the separate lookup a caller can use to
            // avoid a second row for the same account.
            db.insert("users", null, values);
            result = true;
        } catch (SQLException e) {
            result = false;
        }
        return result;
    }

    public boolean exists(String accountId) {
        boolean doesExist = false;
        String str;

        str =
                "SELECT id FROM users" + " WHERE accountId = ? LIMIT 1";
        Cursor cursorExists = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // String.valueOf turns a null accountId into the text "null", so a null id looks up
            // that literal rather than failing.
            cursorExists = db.rawQuery(str, new String[]{String.valueOf(accountId)});
            if (cursorExists != null) {
                if (cursorExists.moveToFirst()) {
                    doesExist = true;
                }
            }
        } finally {
            if (cursorExists != null) {
                cursorExists.close();
            }
        }
        return doesExist;
    }

    public String getPicUrl(String accountId) {
        String str, picUrl;

        // Stays null when no row matches, so callers cannot tell a missing account from a row
        // whose picUrl is NULL.
        picUrl = null;
        str = "SELECT picUrl FROM users"
                + " WHERE accountId = ? LIMIT 1";
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(str, new String[]{String.valueOf(accountId)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    //set acc data
                    picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return picUrl;
    }

    public void update(String accountId, String picUrl, String handleName) {
        String savedPicUrl = getPicUrl(accountId);
        // Comparison is null-safe, so two nulls count as equal; a new handle with an unchanged
        // picUrl is not written.
        if(!StringUtils.equals(savedPicUrl, picUrl)) {
            String query = "UPDATE users SET picUrl = ?"
                    + ", handle = ?"
                    + " WHERE accountId = ?";
            SQLiteDatabase db;
            db = getWritableDatabase();
            // The UPDATE changes every row with this accountId and changes nothing when the
            // account was never added.
            db.execSQL(query, new Object[]{String.valueOf(picUrl), String.valueOf(handleName),
                    String.valueOf(accountId)});
        }
    }

    public ArrayList<HashMap<String, String>> list() {
        HashMap<String, String> userListMap;
        String query;

        query = "SELECT * FROM users ORDER BY id ASC";
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> userListItems;

        userListItems = new ArrayList<HashMap<String, String>>();

        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Each row becomes one map keyed accountId, picUrl and handle with string
                    // values; an empty table yields an empty list, never null.
                    while (!cursor.isAfterLast()) {
                        userListMap = new HashMap<String, String>();
                        //accountId
                        userListMap.put("accountId",
                                cursor.getString(cursor.getColumnIndex("accountId")));
                        //picUrl
                        userListMap.put("picUrl", cursor.getString(cursor.getColumnIndex("picUrl")));
                        userListMap.put("handle", cursor.getString(cursor.getColumnIndex("handle")));
                        userListItems.add(userListMap);

                        cursor.moveToNext();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userListItems;
    }

    public int count() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, "users");
    }

    public void delete(int accountId) {
        String query;
        SQLiteDatabase db;

        query = "DELETE FROM users WHERE accountId = ?";
        db = getWritableDatabase();
        // The int is bound as decimal text to match the TEXT column: 123 matches a row stored as
        // "123" but not one stored as "0123", and every matching row is removed.
        db.execSQL(query, new Object[]{String.valueOf(accountId)});
    }
}
