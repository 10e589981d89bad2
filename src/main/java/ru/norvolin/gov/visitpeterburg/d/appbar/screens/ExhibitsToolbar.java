/*
 * Toolbar setup for the exhibits screen: drawer icon, exhibits title, and a home button that opens
 * the drawer.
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

public class ExhibitsToolbar extends BaseToolbar {

    public ExhibitsToolbar(AppCompatActivity activity, View view) {
        super(activity, view);
        setBackAction(new DrawerToggleAction(activity));
    }
    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu, so no option items show.
        menu.clear();
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        }

        super.onMenuItemSelected(item);
    }
    @Override
    public void configure(){
        // Makes the shared Toolbar the action bar.
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);

        // No extra setTitle("") is needed, because setTitleRes blanks the built-in title itself
        // after the action bar is set.
        setTitleRes(R.string.exhibits);
    }
}
