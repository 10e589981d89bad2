/*
 * Abstract binding for a compact route item; it exposes the text view that the implementing class
 * fills with the route's duration and keeps the route reference that class reads.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.types.Route;

public abstract class ItemRouteSimpleBinding extends ViewDataBinding {

  public final TextView distanceText;

  protected Route mRoute;

  protected ItemRouteSimpleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView distanceText, ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.distanceText = distanceText;
  }
}
