/*
 * Sets up a toolbar with the drawer icon for navigation but a BackPressAction bound to the
 * activity as its back action. It has no menu items, passes the weather string to setTitleRes, and
 * colours the toolbarTitle view's text white.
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

public class WeatherToolbarScreen extends BaseToolbar {
    public WeatherToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new BackPressAction(activity));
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
        setTitleRes(R.string.weather);
        // The toolbar must contain a toolbarTitle view; if it is missing, the next line throws a
        // NullPointerException.
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setTextColor(Color.WHITE);
        // This is the last step, so the built-in title ends up empty after setTitleRes.
        toolbar.setTitle("");
    }
}
