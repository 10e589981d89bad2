/*
 * Sets up the toolbar for the guide details screen. Back navigation is a BackPressAction on the
 * hosting activity, and the menu is replaced by the favourite menu. configure gives the toolbar a
 * gradient background, a back icon and no title.
 */
package ru.norvolin.gov.visitpeterburg.fragments.guides.details;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.menu.BackPressAction;

public class GuideToolbarHelper extends BaseToolbar {

  public GuideToolbarHelper(AppCompatActivity activity, View view) {
    super(activity, view);
    setBackAction(new BackPressAction(activity));
  }

  @Override public void inflateMenu(Menu menu, MenuInflater inflater) {
    // Clearing first means repeated calls never stack duplicate items.
    menu.clear();
    inflater.inflate(R.menu.favourite, menu);
  }

  @Override public void onMenuItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      default:
        super.onMenuItemSelected(item);
        break;
    }
  }

  @Override public void configure() {
    activity.setSupportActionBar(toolbar);
    toolbar.setTitle(null);
    toolbar.setBackgroundResource(R.drawable.background_gradient_alfa);
    toolbar.setNavigationIcon(R.drawable.ic_ab_back);
  }
}
