/*
 * Sets up a toolbar with a back arrow on the local_weather colour, no menu items, and the settings
 * string passed to setTitleRes. A BackPressAction bound to the activity is its back action, and
 * item taps go to BaseToolbar.
 */
package ru.norvolin.gov.visitpeterburg.d.appbar.screens;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.menu.BackPressAction;

public class SettingsToolbarScreen extends BaseToolbar {
    public SettingsToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new BackPressAction(activity));
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default: {
                super.onMenuItemSelected(item);
                break;
            }
        }
    }

    @Override
    public void configure() {
        ToolbarHelper.setup(toolbar);
        // The built-in title is cleared before setTitleRes runs, whereas the drawer screens blank
        // it afterwards.
        toolbar.setTitle(null);
        // A colour resource works here because setBackgroundResource accepts any drawable resource
        // id, and a colour resolves to a colour drawable.
        toolbar.setBackgroundResource(R.color.local_weather);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setTitleRes(R.string.settings);
    }
}
