/*
 * Shows the phones screen: a toolbar with an empty menu, a PhonesForm over the content view and a
 * PhonesPresenter. The form is attached to the presenter in onStart and detached in onStop. When a
 * permission request with code 112 or 7812 is granted, the matching form button is clicked again
 * through callOnClick. If it is denied, a toast is shown.
 */
package ru.norvolin.gov.visitpeterburg.activities.phones.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.phones.presenter.PhonesPresenter;
import ru.norvolin.gov.visitpeterburg.controllers.CustomToolbar;

public class PhonesActivity extends MainDrawerActivity {

    private PhonesPresenter presenter;
    private PhonesForm view;
    private CustomToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phones);

        CustomToolbar.Builder builder = new CustomToolbar.Builder(this, getWindow().getDecorView().getRootView());
        builder.setTitleRes(R.string.phones);
        builder.setMenuRes(R.menu.menu_empty);

        toolbar = builder.build();
        toolbar.configure();

        view = new PhonesForm(findViewById(android.R.id.content));

        presenter = new PhonesPresenter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(menu, new MenuInflater(this));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told it is finished only when the activity is not being recreated for a
        // configuration change.
        if (!isChangingConfigurations()) presenter.onDestroyed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        toolbar.onMenuItemSelected(item);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked; an empty array counts as denied.
        switch (requestCode) {
            case 112:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant for code 112, the emergency button's click listener runs again,
                    // and returning skips the toast.
                    view.emergencyButton.callOnClick();
                    return;
                }
            // A denied 112 falls through to here; this identical check also fails, so it reaches
            // break and the toast.
            case 7812:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant for code 7812, the tour button's click listener runs again.
                    view.tourButton.callOnClick();
                    return;
                }
                break;
            default:
                // Other request codes return without a toast.
                return;
        }

        // Permission request was denied.
        Toast.makeText(PhonesActivity.this, "The app was not allowed to call.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onViewAttached(view);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onViewDetached();
    }
}
