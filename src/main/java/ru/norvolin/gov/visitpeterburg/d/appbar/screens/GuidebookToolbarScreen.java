/*
 * Sets up a drawer-icon toolbar with no menu items and passes the menu_tourist_guidebook string to
 * setTitleRes. A DrawerToggleAction bound to the activity serves as its back action.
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

public class GuidebookToolbarScreen extends BaseToolbar {
    public GuidebookToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new DrawerToggleAction(activity));
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        // Every item goes straight to BaseToolbar; there are no per-id cases.
        super.onMenuItemSelected(item);
    }

    @Override
    public void configure() {
        ToolbarHelper.setup(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setTitleRes(R.string.menu_tourist_guidebook);
        // This is set after setTitleRes, so the toolbar's built-in title is left empty.
        toolbar.setTitle("");
    }
}
