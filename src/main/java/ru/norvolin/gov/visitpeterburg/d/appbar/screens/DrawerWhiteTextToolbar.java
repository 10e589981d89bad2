/*
 * Toolbar setup with a drawer icon and white custom title text, but no title string of its own;
 * the home button goes back through the activity.
 */
package ru.norvolin.gov.visitpeterburg.d.appbar.screens;

import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.menu.BackPressAction;

public class DrawerWhiteTextToolbar extends BaseToolbar {

    public DrawerWhiteTextToolbar(AppCompatActivity activity, View view) {
        super(activity, view);
        setBackAction(new BackPressAction(activity));
    }
    /**
     * Leaves the menu as given: unlike the other screens it neither clears nor inflates, so items
     * already there remain.
     */
    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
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
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        // Only the color changes; the text is whatever the view already holds.
        TextView textView =  toolbar.findViewById(R.id.toolbarTitle);
        textView.setTextColor(Color.WHITE);
    }
}
