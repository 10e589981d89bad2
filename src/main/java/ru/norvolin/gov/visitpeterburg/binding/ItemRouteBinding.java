/*
 * Abstract binding for a route list item that exposes the duration text, name text and image, and
 * holds the route whose duration and name the implementing class writes into the two text views
 * after setRoute.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.types.Route;

public abstract class ItemRouteBinding extends ViewDataBinding {

  public final TextView durationText;

  public final TextView nameText;

  public final ImageView imageView;

  protected Route mRoute;

  protected ItemRouteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView durationText, TextView nameText, ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.durationText = durationText;
    this.nameText = nameText;
    this.imageView = image;
  }

  public abstract void setRoute(Route route);
}
