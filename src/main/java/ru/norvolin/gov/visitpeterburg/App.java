/*
 * Application that keeps the application context in a static field, starts the social login SDKs,
 * tracks their access tokens and turns beacon exhibit results into a notification. In onCreate
 * both token trackers route their changes to onTokenChanged, which logs the session out when a
 * token becomes null. The BeaconScanner singleton's exhibit subject is filtered to non-empty
 * lists. Each such list posts or replaces one notification that opens MainActivity with a
 * "notification" extra.
 */
package ru.norvolin.gov.visitpeterburg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.vk.sdk.VKSdk;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.fragments.exhibits.BeaconScanner;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitItem;

public class App extends androidx.multidex.MultiDexApplication {
    /**
     * Set in onCreate, so getContext returns null before then.
     */
    private static Context context;
    BeaconScanner exhibitsRepository;
    private static AccessTokenTracker facebookTokenTracker;
    private static com.vk.sdk.VKAccessTokenTracker vkTokenTracker;

    public static Context getContext() {
        return context;
    }

    /**
     * Both SDK trackers share this through the type parameter. Only the new token is looked at,
     * and a null one ends the session for either SDK.
     */
    public static <T> void onTokenChanged(T oldToken, T newToken) {
        if (newToken == null) {
            SessionManager.logout();
        }
    }

    /**
     * Uses the trackers created in onCreate, so onCreate must have run first.
     */
    public static void stopTracking() {
        vkTokenTracker.stopTracking();
        facebookTokenTracker.stopTracking();
    }

    private void showExhibitsNotification(List<ExhibitItem> exhibits) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Visit Petersburg");
        builder.setSmallIcon(R.drawable.ic_menu_exhibits);
        builder.setAutoCancel(true);
        // The filter in onCreate passes only non-empty lists, so exhibits.get(0) always has an
        // element. Three exhibits give the multiple-exhibits text with 3; one exhibit gives the
        // single text with its title.
        builder.setContentText(exhibits.size() > 1
                ? getString(R.string.notification_content_multiple, exhibits.size())
                : getString(R.string.notification_content_one, exhibits.get(0).title));

        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity.isNotificationIntent looks for exactly this value. SINGLE_TOP delivers the
        // intent to onNewIntent when MainActivity is already on top.
        intent.putExtra("notification", "yes");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent PIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(PIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        Log.d("APP", "App started up");

        VKSdk.initialize(context);
        FacebookSdk.sdkInitialize(context);
        com.facebook.CallbackManager.Factory.create();

        facebookTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                onTokenChanged(oldToken, newToken);
            }
        };

        vkTokenTracker = new com.vk.sdk.VKAccessTokenTracker() {
            @Override
            public void onVKAccessTokenChanged(com.vk.sdk.VKAccessToken oldToken, com.vk.sdk.VKAccessToken newToken) {
                onTokenChanged(oldToken, newToken);
            }
        };

        vkTokenTracker.startTracking();
        facebookTokenTracker.startTracking();

        exhibitsRepository = BeaconScanner.getInstance(context);
        exhibitsRepository.getExhibitsSubject()
                .filter(list -> !list.isEmpty())
                .subscribe(this::showExhibitsNotification,
                        error -> System.out.print(error.getMessage()));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The database is closed before its helper.
        MainDrawerActivity.database.close();
        MainDrawerActivity.dbHelper.close();
    }
}
