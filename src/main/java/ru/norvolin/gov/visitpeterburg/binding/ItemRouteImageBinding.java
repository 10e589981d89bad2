/*
 * Abstract binding for a route image item; it keeps the route whose name the implementing class
 * shows and exposes no views or setter.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.types.Route;

public abstract class ItemRouteImageBinding extends ViewDataBinding {

  protected Route mRoute;

  protected ItemRouteImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
