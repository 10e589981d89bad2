/*
 * Stores and reads downloaded-audio rows in the audio table through the activity's open database
 * handle. Each row is keyed by the caller's obj_id and holds a file path, name and image. Every
 * method runs one insert, query or delete on activity.database and closes its cursor before
 * returning, so the methods share no state beyond that handle. Nothing prevents two rows with the
 * same obj_id, so the readers cope by taking the last row, counting matches, or deleting all of
 * them.
 */
package ru.norvolin.gov.visitpeterburg.utils.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.Audio;

public class AudioDb {

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure. The obj_id
     * null-column hack only matters for empty values, and here the values always hold four
     * entries.
     */
    public static long saveAudio(int id, String path, String name, String img, MainDrawerActivity activity) {

        ContentValues values = new ContentValues();
        values.put("obj_id", id);
        values.put("name", name);
        values.put("image", img);
        values.put("path", path);
        return activity.database.insert("audio", "obj_id", values);
    }

    public static String getAudioPath(MainDrawerActivity activity, int id) {

        // Loops over every match and keeps the last path, so when obj_id rows are duplicated the
        // last row returned wins. With no match it returns the empty string, not null.
        Cursor cursor = activity.database.query("audio", new String[]{"path"}, "obj_id=?", new String[]{String.valueOf(id)}, null, null, null);
        String result = "";
        while (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public static ArrayList<Audio> getAudios(MainDrawerActivity activity) {

        ArrayList<Audio> list = new ArrayList<>();
        Cursor cursor = activity.database.query("audio", new String[]{"_id", "obj_id", "name", "image", "path"}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Audio obj = new Audio();
            // obj_id, not the table's own _id, becomes the Audio id, so callers get back the id
            // they passed to saveAudio.
            obj.id = (cursor.getInt(cursor.getColumnIndex("obj_id")));
            obj.name =(cursor.getString(cursor.getColumnIndex("name")));
            obj.image =(cursor.getString(cursor.getColumnIndex("image")));
            obj.path =(cursor.getString(cursor.getColumnIndex("path")));

            list.add(obj);
        }

        cursor.close();
        return list;
    }

    public static int getAudioCount(MainDrawerActivity activity) {

        // A count query yields one row, so the loop runs once and 0 is only a fallback.
        Cursor cursor = activity.database.query("audio", new String[]{"count(_id)"}, null, null, null, null, null);
        int result = 0;
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public static Boolean hasAudio(MainDrawerActivity activity, int id) {

        Boolean result = false;
        Cursor cursor = activity.database.query("audio", new String[]{"count(obj_id)"}, "obj_id=?", new String[]{String.valueOf(id)}, null, null, null);

        while (cursor.moveToNext()) {
            // Any count above zero gives true, so duplicate rows still read as present.
            result = cursor.getInt(0) != 0;
        }
        cursor.close();
        return result;
    }

    public static Boolean deleteAudio(MainDrawerActivity activity, int id) {

        // Deletes every row with that obj_id and reports true if at least one went. The file at
        // the stored path is not touched here.
        return activity.database.delete("audio", "obj_id=?", new String[]{String.valueOf(id)}) > 0;

    }
}
