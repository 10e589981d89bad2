/*
 * Defines the app's SQLite schema, file visit_database.db at version 11, for the storage classes
 * in this package. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored
 * version is lower than 11. The upgrade drops every table and rebuilds the schema. Any schema
 * change must therefore edit onCreate and raise the version, and each raise wipes cached
 * responses, favourites, guides and audio records on installed copies.
 */
package ru.norvolin.gov.visitpeterburg.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // A null factory means the default cursor factory. Raising 11 is what triggers onUpgrade
        // on existing installs.
        super(context, "visit_database.db", null, 11);
    }

    /**
     * Runs once, when the file does not yet exist. The table and column names here must match the
     * string literals the other classes in this package use in their queries.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

//Таблица запросов
        db.execSQL("CREATE TABLE req_cache (" +
                " _id INTEGER PRIMARY KEY," +
                "request TEXT," +
                "response BLOB," +
                "dttime INTEGER" +
                ");");

//Таблица избранных объектов с id
        db.execSQL("CREATE TABLE favorite (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "obj_id INTEGER," +
                "type VARCHAR(255)," +
                "name VARCHAR(255)," +
                "image VARCHAR(255)" +
                ");");
//Таблица скачанных аудио
        db.execSQL("CREATE TABLE audio (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "obj_id INTEGER," +
                "path VARCHAR(255)," +
                "name VARCHAR(255)," +
                "image VARCHAR(255)" +
                ");");

        // lastvalue keeps a locale string of up to five characters under an integer _id.
        db.execSQL("CREATE TABLE lastvalue (" +
                "_id INTEGER PRIMARY KEY," +
                "locale VARCHAR(5)" +
                ");");

//Таблица напоминаний(анонсов)
        db.execSQL("CREATE TABLE notifications (" +
                "_id INTEGER PRIMARY KEY," +
                "name VARCHAR(255)," +
                "address VARCHAR(255)," +
                "date_from VARCHAR(255)," +
                "date_to VARCHAR(255)," +
                "day VARCHAR(255)," +
                "weekday VARCHAR(255)," +
                "month VARCHAR(255)," +
                "image VARCHAR(255)," +
                "flag INTEGER " +
                ");");

        // geopositions uses row_id as its key, which becomes an alias of SQLite's rowid rather
        // than a column named _id.
        db.execSQL("CREATE TABLE geopositions ( row_id INTEGER PRIMARY KEY," +
                "latitude REAL," +
                "longitude REAL," +
                "date_time INTEGER" +
                ");");

        db.execSQL("CREATE TABLE fav_guides (guide_id INTEGER PRIMARY KEY," +
                "info TEXT" +
                ");");

        // exhibits_cache declares no key, so ExhibitsCache selects SQLite's implicit rowid and
        // finds rows by exhibit_uuid.
        db.execSQL("CREATE TABLE exhibits_cache ( exhibit_uuid INTEGER," +
                "info TEXT" +
                ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // The data-loss warning only goes to the log; the user is not asked.
        Log.w("LOG_TAG", "Обновление базы данных с версии " + oldVersion + " до версии " + newVersion + ", которое удалит все старые данные");

        // IF EXISTS lets an upgrade from any older version succeed whatever tables it had. The
        // list must cover every table onCreate creates, or the following CREATE TABLE fails on a
        // table that still exists.
        db.execSQL("DROP TABLE IF EXISTS favorite");
        db.execSQL("DROP TABLE IF EXISTS audio");
        db.execSQL("DROP TABLE IF EXISTS lastvalue");
        db.execSQL("DROP TABLE IF EXISTS req_cache");
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS geopositions");
        db.execSQL("DROP TABLE IF EXISTS fav_guides");
        db.execSQL("DROP TABLE IF EXISTS exhibits_cache");

        // Recreates an empty schema at the new version.
        onCreate(db);
    }

}
