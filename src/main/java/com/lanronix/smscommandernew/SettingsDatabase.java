/*
 * Stores the app's login password and its list of SMS commands in a SQLite database named
 * settings, at schema version 3. Table user holds the login row with id 1, carrying the hashed
 * password and an askForLogin flag. Table commands holds one row per command, with its optional
 * password, location receiver and sender restriction. The constructor opens a writable handle kept
 * in database, which most methods share. The per-command getters that Command falls back on obtain
 * their own handle through getWritableDatabase. The login password is stored and compared only as
 * a PasswordHasher hash.
 */
package com.lanronix.smscommandernew;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

class SettingsDatabase extends SQLiteOpenHelper {
    /**
     * Columns requested when querying user; only the row count of those queries is used.
     */
    private static final String userColumns[] = {"id", "passwd"};

    private SQLiteDatabase database;
    private final Context context;

    SettingsDatabase(Context context) {
        // Version 3 drives onUpgrade below, so raising this number needs a matching step there.
        super(context, "settings", null, 3);
        this.context = context;
        // Opening the database here triggers onCreate or onUpgrade the first time a fresh or older
        // database is used.
        database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install creates both tables with every column, including the ones onUpgrade adds
        // to older databases, so both paths end at the same schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS user(" +
                "id INTEGER PRIMARY KEY," +
                "passwd TEXT," +
                "" +
                "askForLogin INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS commands(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "command TEXT," +
                "function INTEGER," +
                "passwd TEXT," +
                "locationReceiver TEXT," +
                "restrictSenderNumber TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative and not chained with else: a version 1 database gets both
        // ALTERs, and a version 2 database gets only the second.
        if(oldVersion < 2)
            db.execSQL("ALTER TABLE commands ADD restrictSenderNumber TEXT");
        if(oldVersion < 3)
            db.execSQL("ALTER TABLE user ADD askForLogin INTEGER DEFAULT 1");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * With setPasswords true, each Command gets its optional columns up front. Otherwise Command
     * is built from id, text and function only, has its function name resolved, and reads its
     * optional values later by id.
     */
    ArrayList<Command> getCommands(boolean setPasswords) {

        ArrayList<Command> commands = new ArrayList<Command>();

        Cursor cursor = database.rawQuery("SELECT * FROM commands", null);

        if(setPasswords)
            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String command = cursor.getString(cursor.getColumnIndex("command"));
                int function = cursor.getInt(cursor.getColumnIndex("function"));
                String passwd = cursor.getString(cursor.getColumnIndex("passwd"));
                String locationReceiver = cursor.getString(cursor.getColumnIndex("locationReceiver"));
                String restrictSenderNumber = cursor.getString(cursor.getColumnIndex("restrictSenderNumber"));

                commands.add(new Command(id, command, function, passwd, locationReceiver, restrictSenderNumber, context));
            }
        else
            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String command = cursor.getString(cursor.getColumnIndex("command"));
                int function = cursor.getInt(cursor.getColumnIndex("function"));

                commands.add(new Command(id, command, function, context));
            }

        cursor.close();

        return commands;
    }

    /**
     * Checks for the login row with id 1, which setPassword creates.
     */
    boolean isPasswordUnset() {

        Cursor cursor = database.query("user", userColumns, " id = ?", new String[]{String.valueOf(1)}, null, null, null, null);

        int count = cursor.getCount();

        cursor.close();

        return count == 0;
    }

    int addCommand(String command, int function, String restrictSenderNumber) {
        // Spaces are stripped, so "12 34 56" is stored as "123456".
        if (restrictSenderNumber != null)
            restrictSenderNumber = restrictSenderNumber.replaceAll(" ", "");
        ContentValues contentValues = new ContentValues();
        contentValues.put("command", command);
        contentValues.put("function", function);
        // The column is left out when null, so SQLite stores NULL.
        if (restrictSenderNumber != null)
            contentValues.put("restrictSenderNumber", restrictSenderNumber);
        // Stays -1 if insert throws; SQLiteDatabase.insert also returns -1 on error, and the long
        // row id is narrowed to int.
        int id = -1;
        try {
            id = (int) database.insert("commands", null, contentValues);
        } catch (Exception ignored) {
        }
        return id;
    }

    int addCommandForType(String command, int function, String extra, int type, String restrictSenderNumber) {
        int id = -1;
        if (restrictSenderNumber != null)
            restrictSenderNumber = restrictSenderNumber.replaceAll(" ", "");
        ContentValues contentValues = new ContentValues();
        contentValues.put("command", command);
        contentValues.put("function", function);
        if (restrictSenderNumber != null)
            contentValues.put("restrictSenderNumber", restrictSenderNumber);

        // Only these types carry an extra value; any other type is not stored
        switch (type) {
            // Type 2 puts extra in the command's password column, and type 4 puts it in the
            // location receiver column.
            case 2:
                contentValues.put("passwd", extra);
                break;
            case 4:
                contentValues.put("locationReceiver", extra);
                break;
            default:
                return id;
        }

        try {
            id = (int) database.insert("commands", null, contentValues);
        } catch (Exception e) {
            Log.e("Add Command", e.getMessage());
        }

        return id;
    }

    boolean removeCommand(int id) {
        boolean success = true;
        try {
            // Deleting an id that does not exist still reports success; false comes only from an
            // exception.
            database.delete("commands", "id = " + id, null);
        } catch (Exception e) {
            success = false;
            Log.e("Remove Command", e.getMessage());
        }
        return success;
    }

    boolean setPassword(String password) {

        boolean success = true;

        String hashedPassword = PasswordHasher.hash(password);
        try {
            // Always inserts row id 1. If that row already exists, the primary key conflict makes
            // execSQL throw, so this returns false, and changePassword is the way to replace it.
            database.execSQL("INSERT INTO user (id,passwd) VALUES (1, '" + hashedPassword + "')");
        } catch (Exception e) {
            Log.e("Set Password", e.getMessage());
            success = false;
        }

        return success;
    }

    boolean changePassword(String password, String changeTo) {
        boolean success = true;

        String hashedPassword = PasswordHasher.hash(password);
        String changeToHashed = PasswordHasher.hash(changeTo);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("passwd", changeToHashed);

            // Succeeds only when exactly one user row holds the old hash, so a wrong current
            // password leaves the stored one unchanged and returns false.
            if (database.update("user", contentValues, "passwd='" + hashedPassword + "'", null) != 1) {
                success = false;
            }
        } catch (Exception e) {
            Log.e("Change Password", e.getMessage());
            success = false;
        }

        return success;
    }

    boolean setAskForLogin(boolean askForLogin) {

        boolean success = true;

        try {
            // There is no WHERE clause, so the flag is written to every user row.
            database.execSQL("UPDATE user SET askForLogin = " + (askForLogin ? 1 : 0));
        } catch (Exception e) {
            Log.e("Set Password", e.getMessage());
            success = false;
        }

        return success;
    }

    boolean isAskForLogin() {
        // Reads the flag from the first user row, which setPassword creates. 0 means false and any
        // other value means true.
        Cursor cursor = database.rawQuery("SELECT askForLogin FROM user", null);
        cursor.moveToNext();
        boolean askForLogin = cursor.getInt(cursor.getColumnIndex("askForLogin")) != 0;
        cursor.close();
        return askForLogin;
    }

    boolean checkPassword(String password) {

        String hashedPassword = PasswordHasher.hash(password);

        // True when any user row holds the hash of the given password.
        Cursor cursor = database.query("user", userColumns, "passwd='" + hashedPassword + "'", null, null, null, null, null);

        int matchingPasswordCount = cursor.getCount();

        cursor.close();

        return matchingPasswordCount > 0;
    }

    /**
     * Returns null both when no command has this id and when its passwd column is NULL.
     */
    String getCommandPassword(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String passwd = null;
        Cursor cursor = db.rawQuery("SELECT passwd FROM commands WHERE id = " + id, null);
        if (cursor.moveToFirst())
            passwd = cursor.getString(cursor.getColumnIndex("passwd"));
        cursor.close();
        return passwd;
    }

    /**
     * Same lookup as getCommandPassword, but for the location receiver column.
     */
    String getLocationReceiver(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String locationReceiver = null;
        Cursor cursor = db.rawQuery("SELECT locationReceiver FROM commands WHERE id = " + id, null);
        if (cursor.moveToFirst())
            locationReceiver = cursor.getString(cursor.getColumnIndex("locationReceiver"));
        cursor.close();
        return locationReceiver;
    }

    /**
     * Same lookup again, for the sender restriction stored without spaces by the add methods.
     */
    String getRestrictSenderNumber(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String restrictSenderNumber = null;
        Cursor cursor = db.rawQuery("SELECT restrictSenderNumber FROM commands WHERE id = " + id, null);
        if (cursor.moveToFirst())
            restrictSenderNumber = cursor.getString(cursor.getColumnIndex("restrictSenderNumber"));
        cursor.close();
        return restrictSenderNumber;
    }

}
