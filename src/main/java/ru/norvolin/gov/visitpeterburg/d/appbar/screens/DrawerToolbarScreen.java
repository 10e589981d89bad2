/*
 * Sets up a drawer-icon toolbar with an empty menu and the menu_4 string passed to setTitleRes.
 * The back action is a DrawerToggleAction bound to the activity, and all item taps are handed to
 * BaseToolbar.
 */
package ru.norvolin.gov.visitpeterburg.d.appbar.screens;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;

public class DrawerToolbarScreen extends BaseToolbar {
    public DrawerToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new DrawerToggleAction(activity));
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
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setTitleRes(R.string.menu_4);
        // Because this comes after setTitleRes, the toolbar's built-in title ends up as the empty
        // string.
        toolbar.setTitle("");
    }
}
