/*
 * Caches exhibit lists as JSON text per exhibit UUID in the exhibits_cache table. Writes and
 * single-UUID lookups go through the activity's shared database. getExhibits instead opens its own
 * connection from a Context, decodes each row's JSON with Gson into ExhibitItem lists, and closes
 * that connection afterwards. updateExhibit only changes rows that hasExhibit finds, so the first
 * save for a UUID must go through saveExhibit.
 */
package ru.norvolin.gov.visitpeterburg.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitItem;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitsResponse;

public class ExhibitsCache {

    /**
     * rowid is SQLite's implicit key; it is selected because the table declares no key of its own.
     */
    private static final String[] COLUMNS = new String[] {"rowid", "exhibit_uuid", "info"};

    /**
     * The activity argument is not read; the insert goes through the static database field.
     */
    public static long saveExhibit(MainDrawerActivity activity, String uuid, String jsonExhibitList) {
        ContentValues values = new ContentValues();
        values.put("exhibit_uuid", uuid);
        values.put("info", jsonExhibitList);

        return MainDrawerActivity.database.insert("exhibits_cache", "rowid", values);
    }

    public static List<ExhibitsResponse> getExhibits(Context context) {
        List<ExhibitsResponse> result = new ArrayList<>();
        Cursor cursor =  queryAllExhibits(context);
        while (cursor.moveToNext()) {
            // Each row becomes one ExhibitsResponse whose exhibits list is decoded from that row's
            // info JSON.
            ExhibitsResponse response = new ExhibitsResponse();
            response.UUID = cursor.getString(cursor.getColumnIndex("exhibit_uuid"));
            response.exhibits = parseExhibitItems(cursor.getString(cursor.getColumnIndex("info")));
            result.add(response);
        }
        cursor.close();
        // The database was opened by queryAllExhibits for this call alone.
        ((SQLiteCursor) cursor).getDatabase().close();
        return result;
    }

    private static List<ExhibitItem> parseExhibitItems(String s) {
        Type t = new TypeToken<List<ExhibitItem>>() {}.getType();
        Gson gson = new Gson();
        // Gson returns null for null or empty input, so a row with no info yields a null exhibits
        // list.
        return gson.fromJson(s, t);
    }

    public static boolean hasExhibit(MainDrawerActivity activity, String uuid) {
        Cursor cursor = queryExhibit(activity, uuid);
        // Only the row count is needed, so the cursor is never moved.
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }

    /**
     * This opens the database through a new helper from a Context, not through the activity's
     * shared database, so it also works without MainDrawerActivity; getExhibits closes it.
     */
    private static Cursor queryAllExhibits(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        return db.query("exhibits_cache", COLUMNS, null, null, null, null, null);
    }

    private static Cursor queryExhibit(MainDrawerActivity activity, String uuid) {
        return activity.database.query("exhibits_cache", COLUMNS, "exhibit_uuid=?", new String[]{uuid}, null, null, null);
    }

    /**
     * With no matching row nothing is written and the call silently does nothing. Every row
     * matching the UUID receives the same JSON.
     */
    public static void updateExhibit(MainDrawerActivity activity, String uuid, String jsonExhibitList) {
        if (hasExhibit(activity, uuid)) {
            ContentValues values = new ContentValues();
            values.put("info", jsonExhibitList);

            activity.database.update("exhibits_cache", values, "exhibit_uuid=?", new String[]{uuid});
        }
    }
}
