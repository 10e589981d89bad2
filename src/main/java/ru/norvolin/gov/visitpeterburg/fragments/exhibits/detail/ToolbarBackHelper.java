/*
 * Sets up the exhibit detail toolbar as a bar with no title and only a back button. It becomes the
 * activity's action bar with a gradient background and back icon. Its back action is a
 * BackPressAction, and its menu is always emptied.
 */
package ru.norvolin.gov.visitpeterburg.fragments.exhibits.detail;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.menu.BackPressAction;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;

class ToolbarBackHelper extends BaseToolbar {

  ToolbarBackHelper(AppCompatActivity activity, View mainView) {
    super(activity, mainView);
    setBackAction(new BackPressAction(activity));
  }

  @Override
  public void inflateMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
  }

  @Override
  public void onMenuItemSelected(MenuItem item) {
    // No item ids are handled here; every selection falls through to the base toolbar.
    switch (item.getItemId()) {

    }
    super.onMenuItemSelected(item);
  }

  @Override
  public void configure() {
    activity.setSupportActionBar(toolbar);
    toolbar.setTitle(null);
    toolbar.setBackgroundResource(R.drawable.background_gradient_alfa);
    toolbar.setNavigationIcon(R.drawable.ic_ab_back);
  }
}
