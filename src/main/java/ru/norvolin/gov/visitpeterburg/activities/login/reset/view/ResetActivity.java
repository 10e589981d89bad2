/*
 * Runs the password reset screen in the same way as registration. onCreate builds a toolbar with
 * an empty menu, a ResetForm over the content view and a ResetPasswordPresenter. The form is
 * attached to the presenter in onStart and detached in onStop. The presenter is told it is
 * destroyed only on a real finish, not on a configuration change.
 */
package ru.norvolin.gov.visitpeterburg.activities.login.reset.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.reset.presenter.ResetPasswordPresenter;
import ru.norvolin.gov.visitpeterburg.controllers.CustomToolbar;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class ResetActivity extends MainDrawerActivity {

    private ResetPasswordPresenter presenter;
    private ResetForm view;
    private CustomToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        CustomToolbar.Builder builder = new CustomToolbar.Builder(this, getWindow().getDecorView().getRootView());
        builder.setTitleRes(R.string.reset_label);
        builder.setMenuRes(R.menu.menu_empty);

        toolbar = builder.build();
        toolbar.configure();

        view = new ResetForm(findViewById(android.R.id.content));
        // Tapping the background layout hides the soft keyboard.
        view.layout.setOnClickListener(v -> AppUtils.hideKeyboard(this));
        presenter = new ResetPasswordPresenter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(menu, new MenuInflater(this));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // During a configuration change the activity is recreated, so the presenter is not told it
        // is finished.
        if (!isChangingConfigurations()) presenter.onDestroyed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        toolbar.onMenuItemSelected(item);

        // Always reports the item as handled, whatever the toolbar did with it.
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
