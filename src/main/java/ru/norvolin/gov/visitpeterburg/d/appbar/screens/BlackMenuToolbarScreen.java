/*
 * Sets up a toolbar that uses the drawer icon for navigation and shows the main_black menu items.
 * Its back action is still a BackPressAction bound to the activity, and every item tap is passed
 * to BaseToolbar.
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

public class BlackMenuToolbarScreen extends BaseToolbar {
    public BlackMenuToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new BackPressAction(activity));
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that inflating adds main_black's items once, instead of
        // appending them to items already present.
        menu.clear();
        inflater.inflate(R.menu.main_black, menu);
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
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
    }
}
