/*
 * Bare toolbar setup: back arrow, no title text, no menu items, and a home button that goes back
 * through the activity.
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

public class PlainBackToolbar extends BaseToolbar {

    public PlainBackToolbar(AppCompatActivity activity, View view) {
        super(activity, view);
        setBackAction(new BackPressAction(activity));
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
        // Null removes the built-in title; the custom title view is not touched.
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
    }
}
