/*
 * Sets up a toolbar with a back arrow, no built-in title and no menu items, over a translucent
 * gradient background. Its back action is a BackPressAction bound to the activity, and every item
 * tap falls through to BaseToolbar.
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

public class BackToolbarScreen extends BaseToolbar {
    public BackToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new BackPressAction(activity));
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes any items already in the menu, so this screen shows none.
        menu.clear();
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        // Only the default branch exists, so every item id reaches the base handler.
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
        toolbar.setTitle(null);
        toolbar.setBackgroundResource(R.drawable.background_gradient_alfa);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
    }
}
