/*
 * Runs the registration screen. onCreate inflates the layout, builds a toolbar with an empty menu,
 * wraps the content view in a RegistrationForm and creates a RegistrationPresenter. The presenter
 * gets the form in onStart and drops it in onStop, so it holds the view only while the activity is
 * visible. onDestroy tells the presenter it is finished only when the activity is not being
 * recreated for a configuration change.
 */
package ru.norvolin.gov.visitpeterburg.activities.login.registration.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.registration.presenter.RegistrationPresenter;
import ru.norvolin.gov.visitpeterburg.controllers.CustomToolbar;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class RegistrationActivity extends MainDrawerActivity {

    private RegistrationPresenter presenter;
    private RegistrationForm view;
    private CustomToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        CustomToolbar.Builder builder = new CustomToolbar.Builder(this, getWindow().getDecorView().getRootView());
        builder.setTitleRes(R.string.registration);
        builder.setMenuRes(R.menu.menu_empty);

        toolbar = builder.build();
        toolbar.configure();

        view = new RegistrationForm(findViewById(android.R.id.content));

        // Tapping the background layout closes the soft keyboard.
        view.layout.setOnClickListener(v -> AppUtils.hideKeyboard(this));
        presenter = new RegistrationPresenter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar fills the menu from the resource set on the builder; returning true lets the
        // menu show.
        toolbar.inflateMenu(menu, new MenuInflater(this));
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations()) presenter.onDestroyed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        toolbar.onMenuItemSelected(item);

        // Every selection is reported as handled, whatever the toolbar did with it.
        return true;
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
