/*
 * Sets up a toolbar with a back arrow and the visit_petersburg string passed to setTitleRes, and
 * turns the text of its toolbarTitle view white. A BackPressAction bound to the activity is its
 * back action.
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

public class VisitPetersburgToolbarScreen extends BaseToolbar {
    public VisitPetersburgToolbarScreen(AppCompatActivity activity, View containerView) {
        super(activity, containerView);
        setBackAction(new BackPressAction(activity));
    }

    /**
     * Unlike the sibling screens, this does not clear the menu, so any items it holds when called
     * stay in place.
     */
    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {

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
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        toolbar.setTitle("");
        // The toolbar must contain a view with id toolbarTitle, because the result is used further
        // down without a null check.
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        setTitleRes(R.string.visit_petersburg);
        toolbarTitle.setTextColor(Color.WHITE);
    }
}
