/*
 * Caches response strings per request string in req_cache with an expiry time. saveResponse stores
 * the expiry as Date.toString text computed by expiryDate from a lifetime in hours. getResponse
 * reads the first matching row, parses that text back, and deletes the row once it has expired. An
 * empty string signals a miss, an expired entry and any error alike, so callers cannot tell them
 * apart.
 */
package ru.norvolin.gov.visitpeterburg.utils.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;

public class RequestCache {

    /**
     * The arithmetic is long, so long lifetimes do not overflow. Example: 24 hours adds
     * 86,400,000 ms. The text uses Date.toString, which getResponse parses back with
     * a matching pattern.
     */
    private static String expiryDate(int hours) {

        Date now = new Date();
        Date expiry = new Date(now.getTime() + (1000L * 3600 * hours));
        return expiry.toString();
    }

    public static String getResponse(String req) {

        try {
            Cursor cursor =
                    MainDrawerActivity.database.query("req_cache",
                            new String[]{"_id", "response", "dttime"}, "request = ?",
                            new String[]{req}, null, null, null);
            // Only the first matching row is read. saveResponse adds rows without removing older
            // ones, so several rows may exist for one request.
            if (cursor.moveToNext()) {
                String datetime = cursor.getString(cursor.getColumnIndex("dttime"));
                String resp = cursor.getString(cursor.getColumnIndex("response"));
                Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.close();
                // Locale.ENGLISH matches the English day and month names that Date.toString
                // writes, whatever the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                Date expiry = sdf.parse(datetime);

                Date now = new Date();
                // Example: an entry saved with ttl 1 at 10:00 and read at 11:01 has its row
                // deleted, and the method returns empty.
                if (expiry.before(now)) {
                    MainDrawerActivity.database.delete("req_cache", "_id=" + id, null);
                    return "";
                }

                return resp == null ? "" : resp;
            }
            cursor.close();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * ttl is in hours. The row is always added, never replaced.
     */
    public static void saveResponse(String req, String response, int ttl) {

        ContentValues values = new ContentValues();
        values.put("request", req);
        values.put("response", response);
        values.put("dttime", expiryDate(ttl));
        MainDrawerActivity.database.insert("req_cache", "request", values);

    }


}
