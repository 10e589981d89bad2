/*
 * Abstract binding for the main drawer layout that receives every view of the layout from the
 * implementing class but stores only the drawer layout, the header icon, the title and the
 * subtitle. It also holds the SessionManager whose values fill the header, which is set through
 * setViewModel.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;

public abstract class MainDrawerBinding extends ViewDataBinding {

  public final DrawerLayout drawerLayout;

  public final ImageView icon;

  public final TextView title;

  public final TextView subtitle;

  protected SessionManager mViewModel;

  /**
   * The menu, list, button, counter and fragment container views are accepted here but not kept in
   * fields.
   */
  protected MainDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, LinearLayout drawerMenu, ListView listview, ImageView icon,
      TextView title, TextView subtitle, ImageView menuAudio, RelativeLayout menuAudioBtn,
      TextView menuAudioNum, ImageView menuFav, RelativeLayout menuFavBtn, TextView menuFavNum,
      RelativeLayout menuLoginBtn, RelativeLayout menuMapBtn, FrameLayout simpleFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
  }

  public abstract void setViewModel(SessionManager viewModel);
}
