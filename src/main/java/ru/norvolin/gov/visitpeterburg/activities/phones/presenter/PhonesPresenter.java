/*
 * Binds two phone-call buttons on the attached PhonesForm: one dials 112 and the other a fixed
 * tour number. Each click builds an ACTION_CALL intent and, on Android 6.0 and later, checks
 * CALL_PHONE first; if the permission is missing it is requested, and the click ends without
 * placing a call. Listeners are set when a view is attached, and detaching only clears the view
 * reference.
 */
package ru.norvolin.gov.visitpeterburg.activities.phones.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.phones.view.PhonesForm;
import ru.norvolin.gov.visitpeterburg.model.Presenter;

public class PhonesPresenter implements Presenter<PhonesForm> {
    private PhonesForm view;
    private MainDrawerActivity activity;

    public PhonesPresenter(MainDrawerActivity activity) {
        this.activity = activity;
    }

    private void bindListeners() {
        // Nothing is bound until a view is attached.
        if (view != null) {
            view.emergencyButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:112"));
                // Request codes 112 and 7812 tell the two buttons' permission requests apart.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    if (!hasPermissions(activity, permissions)) {
                        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, 112);
                        return;
                    }
                }
                activity.startActivity(intent);
            });

            view.tourButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+70000000000"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    if (!hasPermissions(activity, permissions)) {
                        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, 7812);
                        return;
                    }
                }
                activity.startActivity(intent);
            });
        }
    }

    /**
     * Returns true below API 23, where CALL_PHONE is granted at install time, and also when the
     * context or the list is null; otherwise it returns false at the first permission that is not
     * granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onViewAttached(PhonesForm view) {
        this.view = view;
        bindListeners();
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onViewDetached() {
        // The listeners already set on the old buttons stay in place.
        view = null;
    }
}
