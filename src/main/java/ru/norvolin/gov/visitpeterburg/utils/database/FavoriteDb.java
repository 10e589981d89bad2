/*
 * Keeps the user's favourite objects in the favorite table, each identified by the pair obj_id and
 * type string, with a display name and image. Methods run directly on the activity's shared
 * database and map rows into ObjectCategory instances. The three list readers differ only in their
 * WHERE clause: none, a single type, or a fixed set of five category types. Lookups and removal
 * match on both id and type, so one numeric id can be a favourite under two different types at
 * once.
 */
package ru.norvolin.gov.visitpeterburg.utils.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.ObjectCategory;

public class FavoriteDb {
    /**
     * Log tag for the debug trace written by saveFavorite.
     */
    private static final String TAG = "e";

    public static long saveFavorite(int id, String type, String name, String img, MainDrawerActivity activity) {

        // Logs each saved favourite at debug level before writing it.
        Log.d(TAG, String.format("saved object to fav{%d %s %s %s}", id, type, name, img));

        ContentValues values = new ContentValues();
        values.put("obj_id", id);
        values.put("type", type);
        values.put("name", name);
        values.put("image", img);
        // No existing-pair check is made, so each call adds a row even if the pair is already
        // saved.
        return activity.database.insert("favorite", "obj_id", values);
    }

    public static Boolean isFavorite(MainDrawerActivity activity, int id, String type) {

        Boolean result = false;
        // A count query yields one row; any non-zero count, duplicates included, means the pair is
        // a favourite.
        Cursor cursor = activity.database.query("favorite", new String[]{"count(obj_id)"}, "obj_id=? AND type=?", new String[]{String.valueOf(id), type}, null, null, null);

        while (cursor.moveToNext()) {
            result = cursor.getInt(0) != 0;
        }
        cursor.close();
        return result;
    }

    public static ArrayList<ObjectCategory> getFavorites(MainDrawerActivity activity) {

        ArrayList<ObjectCategory> list = new ArrayList<>();
        Cursor cursor = activity.database.query("favorite", new String[]{"_id", "obj_id", "type", "name", "image"}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            ObjectCategory obj = new ObjectCategory();
            // obj_id, not the table's _id, becomes the object's id, matching what saveFavorite
            // received.
            obj.id = (cursor.getInt(cursor.getColumnIndex("obj_id")));
            obj.type = (cursor.getString(cursor.getColumnIndex("type")));
            obj.name = (cursor.getString(cursor.getColumnIndex("name")));
            obj.image = (cursor.getString(cursor.getColumnIndex("image")));

            list.add(obj);
        }

        cursor.close();
        return list;
    }

    public static ArrayList<ObjectCategory> getFavoritesByType(MainDrawerActivity activity, String type) {

        ArrayList<ObjectCategory> list = new ArrayList<>();
        // Type matching is exact string equality, so the case must match what was stored.
        Cursor cursor = activity.database.query("favorite", new String[]{"_id", "obj_id", "type", "name", "image"}, "type=?", new String[]{type}, null, null, null);

        while (cursor.moveToNext()) {
            ObjectCategory obj = new ObjectCategory();
            obj.id = (cursor.getInt(cursor.getColumnIndex("obj_id")));
            obj.type = (cursor.getString(cursor.getColumnIndex("type")));
            obj.name = (cursor.getString(cursor.getColumnIndex("name")));
            obj.image = (cursor.getString(cursor.getColumnIndex("image")));

            list.add(obj);
        }

        cursor.close();
        return list;
    }

    public static int countFavorites(MainDrawerActivity activity) {
        // Counts favourites of every type, including those that getCategoryFavorites leaves out.
        Cursor cursor = activity.database.query("favorite", new String[]{"count(_id)"}, null, null, null, null, null);
        int result = 0;
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * This removes every row matching the pair and returns true if any went.
     */
    public static Boolean RemoveFavorite(MainDrawerActivity activity, int id, String type) {

        return activity.database.delete("favorite", "obj_id=? AND type=?", new String[]{String.valueOf(id), type}) > 0;
    }

    public static ArrayList<ObjectCategory> getCategoryFavorites(MainDrawerActivity activity) {

        ArrayList<ObjectCategory> list = new ArrayList<>();
        // Only these five type strings are returned. Favourites saved under any other type appear
        // in getFavorites but not here. Adding a category needs both another placeholder and
        // another argument.
        Cursor cursor = activity.database.query("favorite", new String[]{"_id", "obj_id", "type", "name", "image"},
                "type=? or type=? or type=? or type=? or type=?",
                new String[]{"showplaces", "stayplaces", "restaurants", "leisures", "shops"}, null, null, null);

        while (cursor.moveToNext()) {
            ObjectCategory obj = new ObjectCategory();
            obj.id = (cursor.getInt(cursor.getColumnIndex("obj_id")));
            obj.type = (cursor.getString(cursor.getColumnIndex("type")));
            obj.name = (cursor.getString(cursor.getColumnIndex("name")));
            obj.image = (cursor.getString(cursor.getColumnIndex("image")));

            list.add(obj);
        }

        cursor.close();
        return list;
    }

}
