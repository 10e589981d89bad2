/*
 * Toolbar setup with the favourite options menu, a gradient drawable background and a back arrow;
 * tapping home goes back through the activity. It does the same as FavouriteBackToolbar.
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

public class FavouritesToolbar extends BaseToolbar {

    public FavouritesToolbar(AppCompatActivity activity, View view) {
        super(activity, view);
        setBackAction(new BackPressAction(activity));
    }
    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so that repeated inflation does not duplicate the favourite items.
        menu.clear();
        inflater.inflate(R.menu.favourite,menu);
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        }

        super.onMenuItemSelected(item);
    }
    @Override
    public void configure(){
        activity.setSupportActionBar(toolbar);
        // Removes the built-in title; the custom title view is left as it is.
        toolbar.setTitle(null);
        toolbar.setBackgroundResource(R.drawable.background_gradient_alfa);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
    }
}
