/*
 * Abstract binding for a point-of-interest item; it receives the distance, icon and title views
 * but stores none of them.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemPoiBinding extends ViewDataBinding {

  protected ItemPoiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView distance, ImageView poiIcon, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
