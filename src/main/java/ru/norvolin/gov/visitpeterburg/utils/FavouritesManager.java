/*
 * Toggles three kinds of saved state from taps: favourite guides in FavoriteGuideDb, favourite
 * items keyed by id and type in FavoriteDb, and downloaded audio recorded in AudioDb. Each toggle
 * checks its database first, then removes or adds the entry, shows a centered toast built from the
 * favourite_toast layout, and updates the icon or alpha of the tapped control. Adding audio is
 * asynchronous: the file is downloaded through the activity's aQuery and recorded only once the
 * callback receives a file.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.utils.database.AudioDb;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteGuideDb;

public class FavouritesManager {
    /**
     * Does nothing when the guide is not stored, so the toast and icon change only on an actual
     * delete.
     */
    private static void removeFavouriteItem(MainActivity activity, int targetId, MenuItem favouriteButton) {
        if (FavoriteGuideDb.hasGuide(activity, targetId))

        {
            FavoriteGuideDb.deleteGuide(activity, targetId);
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // The removal toasts overwrite the layout's text and image, while the add branches
            // show the inflated layout as it is.
            View toastLayout = activity.getLayoutInflater().inflate(R.layout.favourite_toast, null);
            ((TextView) toastLayout.findViewById(R.id.fav_toast_text)).setText(R.string.favorites_removed);
            ((ImageView) toastLayout.findViewById(R.id.fav_toast_image)).setImageResource(R.drawable.ic_fav_big_off);
            toast.setView(toastLayout);
            toast.show();
            favouriteButton.setIcon(R.drawable.ic_fav_off);
        }
    }

    /**
     * Whether the guide is already stored decides the branch; guideInfo is used only when adding.
     */
    public static void toggleFavourite(MainActivity activity, int guideId, String guideInfo, MenuItem item) {
        if (FavoriteGuideDb.hasGuide(activity, guideId)) {
            removeFavouriteItem(activity, guideId, item);
        } else {
            FavoriteGuideDb.saveGuide(activity, guideId, guideInfo);
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastLayout = activity.getLayoutInflater().inflate(R.layout.favourite_toast, null);
            toast.setView(toastLayout);
            toast.show();
            item.setIcon(R.drawable.ic_fav);
        }
    }

    public static void toggleFavouriteItem(MainActivity activity, int id, String type, String name, String imageSrc, MenuItem item) {
        // Items are matched on both id and type, so one id stored under two types counts as two
        // separate favourites.
        if (FavoriteDb.isFavorite(activity, id, type)) {
            FavoriteDb.RemoveFavorite(activity, id, type);
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastLayout = activity.getLayoutInflater().inflate(R.layout.favourite_toast, null);
            ((TextView) toastLayout.findViewById(R.id.fav_toast_text)).setText(R.string.favorites_removed);
            ((ImageView) toastLayout.findViewById(R.id.fav_toast_image)).setImageResource(R.drawable.ic_fav_big_off);
            toast.setView(toastLayout);
            toast.show();
            item.setIcon(R.drawable.ic_fav_off);
        } else {
            FavoriteDb.saveFavorite(id, type, name, imageSrc, activity);
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastLayout = activity.getLayoutInflater().inflate(R.layout.favourite_toast, null);
            toast.setView(toastLayout);
            toast.show();
            item.setIcon(R.drawable.ic_fav);
        }
    }

    /**
     * If audio is already stored, it deletes the database row and then the file; otherwise it
     * downloads to audio/<itemId>.mp3 under the external storage root, for example audio/42.mp3
     * for item 42.
     */
    public static void toggleAudioDownload(MainActivity activity, int itemId, String name, String imageSrc, String audioPath, View buttonView) {
        if (AudioDb.hasAudio(activity, itemId)) {
            // The path is read before the row is deleted, because the path is looked up from that
            // row.
            String path = AudioDb.getAudioPath(activity, itemId);
            AudioDb.deleteAudio(activity, itemId);
            new File(path).delete();
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastLayout = activity.getLayoutInflater().inflate(R.layout.favourite_toast, null);
            ((TextView) toastLayout.findViewById(R.id.fav_toast_text)).setText(R.string.audiofav_removed);
            ((ImageView) toastLayout.findViewById(R.id.fav_toast_image)).setImageResource(R.drawable.ic_fav_big_off);
            toast.setView(toastLayout);
            toast.show();
            // Full alpha marks the item as not downloaded; the success callback sets 0.5 to mark
            // it as downloaded.
            buttonView.setAlpha(1.0f);
        } else {
            File storageDir = Environment.getExternalStorageDirectory();
            File file = new File(storageDir, "audio/" + itemId + ".mp3");
            final Context context = activity.getApplicationContext();
            // The indefinite snackbar stays on screen until the callback dismisses it, which
            // happens on both success and failure.
            final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.sv), R.string.downloading, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            // The button is disabled during the download so another tap cannot start a second
            // download; both callback branches re-enable it.
            buttonView.setClickable(false);
            final AjaxCallback<File> fileDownloadListener = new AjaxCallback<File>() {

                @Override
                public void callback(String url, File downloadedFile, AjaxStatus data) {
                    // A null file means the download failed; only the success path records the
                    // file in AudioDb, using the path the file actually landed at.
                    if (downloadedFile != null) {
                        Log.d("ssssss", "File_size:" + downloadedFile.length()+" filePath="+downloadedFile.getAbsolutePath());
                        AudioDb.saveAudio(itemId, downloadedFile.getAbsolutePath(), name, imageSrc, activity);
                        Toast toast = new Toast(activity);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        View toastLayout = activity.getLayoutInflater().inflate(R.layout.favourite_toast, null);
                        ((TextView) toastLayout.findViewById(R.id.fav_toast_text)).setText(R.string.audiofav_added);
                        ((ImageView) toastLayout.findViewById(R.id.fav_toast_image)).setImageResource(R.drawable.ic_fav_big);
                        toast.setView(toastLayout);
                        toast.show();

                        buttonView.setAlpha(0.5f);
                        snackbar.dismiss();
                        buttonView.setClickable(true);
                    } else {
                        snackbar.dismiss();
                        buttonView.setClickable(true);
                        // Uses the application context captured before the download started.
                        Toast.makeText(context, "Download Failed", Toast.LENGTH_LONG).show();
                    }
                }
            };

            // audioPath is appended directly to baseUrl with no separator added between them.
            activity.aQuery.download(ApiEndpoints.baseUrl + audioPath, file, fileDownloadListener);
        }
    }
}
