/*
 * Sets up a toolbar with a back arrow over a translucent gradient and shows the menu_filter items,
 * using a BackPressAction bound to the activity as its back action. The title goes through
 * setActionBarTitleRes with the empty string resource, where the sibling screens use setTitleRes.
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

public class FilterToolbarScreen extends BaseToolbar {
    public FilterToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new BackPressAction(activity));
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Clearing before inflating keeps menu_filter's items from stacking on top of items
        // already in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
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
        toolbar.setBackgroundResource(R.drawable.background_gradient_alfa);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setActionBarTitleRes(R.string.empty);
    }
}
