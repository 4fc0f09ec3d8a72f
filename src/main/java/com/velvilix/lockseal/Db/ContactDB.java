/*
 * Keeps contact records in a local SQLite table. create inserts a row whose flag starts at '0',
 * findAllreport and countthedata read only rows still flagged '0', and status_change_remove flips
 * all such rows to '1' so later reads skip them without deleting anything. islogin checks whether
 * a name exists, and countthedata also leaves its result in the static count.
 */
package com.velvilix.lockseal.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velvilix.lockseal.Modal.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactDB extends SQLiteOpenHelper {
    public static int database_version = 1;
    public static  String file_dir = "Android";
    private static String dbName = "ContactDB";
    private static String tableName = "contact";
    private static String idColumn = "id";
    private static String appidcolumn = "appid";
    private static String imeicolumn = "imei";
    private static String namecolumn = "name";
    private static String passwordcolumn = "password";
    private static String flagcolumn = "flag";
    private Context context;
    Contact contact;
    private SQLiteDatabase database;

    public static int count;

    public static SQLiteDatabase sqLiteDatabase;


    public ContactDB(Context context) {
        super(context, dbName, null, database_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here (id, appid, name, password, imei, flag) is what findAllreport reads by
        // index; the UNIQUE appid makes a second insert with the same appid fail, and flag falls
        // back to '0' because create never sets it.
        String createQuery = "Create table " + tableName + "(" + idColumn + " integer primary key AutoIncrement," + appidcolumn + " UNIQUE ," + namecolumn + " text," + passwordcolumn + " Text," + imeicolumn + " Text," + flagcolumn + " Text default '0'" + ")";
        db.execSQL(createQuery);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored rows are lost before it is recreated
        // empty.
        db.execSQL("Drop table IF EXISTS " + tableName);
        onCreate(db);

    }

    public boolean create(Contact p) {
        boolean createSuccessful = false;

        try {
            sqLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(appidcolumn, p.getAppid());
            values.put(namecolumn, p.getName());
            values.put(passwordcolumn, p.getPassword());
            values.put(imeicolumn, p.getImei());
            // insert returns -1 on failure such as a duplicate appid, so only a positive row id
            // counts as success; exceptions are caught and leave the result false.
            createSuccessful = sqLiteDatabase.insert(tableName, null, values) > 0;
            sqLiteDatabase.close();

        } catch (Exception e) {

        }
        return createSuccessful;
    }

    public boolean islogin(String name) {
        sqLiteDatabase = this.getWritableDatabase();
        // Matches on name alone; any row with that name, whatever its flag, makes this true.
        String query = "Select * FROM " + tableName + " WHERE " + namecolumn + " = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{name});

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }


    public List<Contact> findAllreport() {
        List<Contact> storeContacts = new ArrayList<Contact>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + tableName + " Where " + flagcolumn + " = " + "'0'" + " ORDER BY " + idColumn + " ASC", null);

        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact();
                // Indexes 0 to 4 follow the column order of the table created in onCreate.
                contact.setId(cursor.getInt(0));
                contact.setAppid(cursor.getString(1));
                contact.setName(cursor.getString(2));
                contact.setPassword(cursor.getString(3));
                contact.setImei(cursor.getString(4));
                storeContacts.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return storeContacts;
    }


    public int countthedata() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The unquoted 0 still matches the text '0' that findAllreport uses, because SQLite gives
        // the literal the TEXT affinity of the flag column, so both count the same rows.
        Cursor cursor = db.rawQuery("select * from " + tableName + " Where " + flagcolumn + " = " + 0, null);
        count = cursor.getCount();
        Log.e("count", String.valueOf(count));
        cursor.close();
        db.close();
        return count;
    }

    public void status_change_remove() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Rows are hidden rather than deleted; a row inserted later starts at '0' again and shows
        // up.
        String updateQuery = "UPDATE " + tableName +
                " SET " + flagcolumn + " = " + "'1'" + " Where " + flagcolumn + " = " + "'0'";
        db.execSQL(updateQuery);
    }
}
