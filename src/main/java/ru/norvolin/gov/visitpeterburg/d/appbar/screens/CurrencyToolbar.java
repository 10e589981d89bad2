/*
 * Toolbar setup for the currency converter screen: converter_currency title in white and a drawer
 * icon. The home button goes back through the activity rather than opening the drawer.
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

public class CurrencyToolbar extends BaseToolbar {

    public CurrencyToolbar(AppCompatActivity activity, View view) {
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
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);

        setTitleRes(R.string.converter_currency);
        // This is the same TextView that setTitle just wrote into; only its color changes here.
        TextView textView =  toolbar.findViewById(R.id.toolbarTitle);
        textView.setTextColor(Color.WHITE);
        // Repeats the blanking already done inside setTitleRes.
        toolbar.setTitle("");
    }
}
