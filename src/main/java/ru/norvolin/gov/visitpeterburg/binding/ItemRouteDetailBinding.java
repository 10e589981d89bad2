/*
 * Abstract binding for a route detail item with the same shape as the route list item binding: it
 * exposes the duration text, name text and image, keeps the route reference, and leaves setRoute
 * to an implementing class.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.types.Route;

public abstract class ItemRouteDetailBinding extends ViewDataBinding {

  public final TextView durationText;

  public final TextView nameText;

  public final ImageView imageView;

  protected Route mRoute;

  protected ItemRouteDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView durationText, TextView nameText, ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.durationText = durationText;
    this.nameText = nameText;
    this.imageView = image;
  }

  public abstract void setRoute(Route route);
}
