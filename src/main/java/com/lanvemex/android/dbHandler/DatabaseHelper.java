/*
 * Creates the three tables when the database is first opened. The version number comes from the
 * caller, and no table is changed on upgrade, so stored rows carry over across versions as they
 * are.
 */
package com.lanvemex.android.dbHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: campaigns (one row per message), phonebook (one row per contact,
 * carrying its group) and clients.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "sms_reseller.db";

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        // Every instance opens the same file, whatever version it passes.
        super(context, DATABASE_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the only generated key; lists of groups and numbers are each stored as a single
        // TEXT value.
        db.execSQL("CREATE TABLE campaigns (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_name TEXT,"
                + " group_name_list TEXT, group_id_list TEXT, number_list TEXT, sender_id TEXT, route TEXT,"
                + " request_id TEXT, message_text TEXT, type_of_message TEXT, schedule_time TEXT, time TEXT)");
        // The table has no key, so the same contact can be inserted twice, and a group's name and
        // count repeat on each of its rows.
        db.execSQL("CREATE TABLE phonebook (contact_id TEXT, contact_name TEXT, contact_number TEXT,"
                + " group_id TEXT, group_name TEXT, group_count TEXT)");
        // user_id is the key, so a second plain insert of the same client fails; replacing a
        // client needs an update or a replace.
        db.execSQL("CREATE TABLE clients (user_id TEXT PRIMARY KEY, f_name TEXT, l_name TEXT, u_name TEXT,"
                + " mobile_number TEXT, company TEXT, industry TEXT, address TEXT, country TEXT, expiry TEXT,"
                + " email TEXT, type TEXT, date TEXT, status TEXT, promo_bal TEXT, trans_bal TEXT, last_login TEXT)");
    }

    /**
     * Each app version is a new database version (UserService); the tables have kept one schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
