/*
 * Stores saved guides as opaque info strings keyed by guide_id in fav_guides, using the static
 * database field on MainDrawerActivity; the activity parameters are not read. hasGuide is built on
 * getGuideInfo. Because guide_id is the primary key, a second saveGuide for the same id hits a
 * constraint conflict, and SQLiteDatabase.insert then returns -1.
 */
package ru.norvolin.gov.visitpeterburg.utils.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;

public final class FavoriteGuideDb {

    private static final String[] COLUMNS = new String[] {"guide_id", "info"};

    public static long saveGuide(MainDrawerActivity activity, int id, String data) {
        ContentValues values = new ContentValues();
        values.put("guide_id", id);
        values.put("info", data);
        return MainDrawerActivity.database.insert("fav_guides", "guide_id", values);
    }

    public static List<String> getGuides(MainDrawerActivity activity) {
        List<String> list = new ArrayList<>();
        Cursor cursor = MainDrawerActivity.database.query("fav_guides", COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("info")));
        }

        cursor.close();
        // The returned list is read-only, and adding to it throws UnsupportedOperationException.
        return Collections.unmodifiableList(list);
    }

    public static boolean deleteGuide(MainDrawerActivity activity, Integer id) {
        // Reports true only if a row with that id existed; id must not be null, since toString is
        // called on it.
        return MainDrawerActivity.database.delete("fav_guides", "guide_id=?", new String[] {id.toString()}) > 0;
    }

    //сохраненная информация о гиде
    public static String getGuideInfo(MainDrawerActivity activity, Integer id) {
        Cursor cursor = MainDrawerActivity.database.query("fav_guides", COLUMNS, "guide_id=?", new String[] {id.toString()}, null, null, null);
        String result = null;
        while (cursor.moveToNext()) {
            // The WHERE clause already filters by id, and guide_id as key allows at most one row.
            // A stored null info still makes hasGuide report false.
            if (cursor.getInt(cursor.getColumnIndex("guide_id")) == id)
                result = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return result;
    }

    public static boolean hasGuide(MainDrawerActivity activity, Integer id) {
        return getGuideInfo(activity, id) != null;
    }
}
