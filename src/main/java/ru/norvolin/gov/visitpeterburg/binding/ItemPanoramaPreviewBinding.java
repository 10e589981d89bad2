/*
 * Abstract binding for the panorama preview layout; it keeps the panorama reference read by the
 * implementing class but exposes no views and no setter.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;

public abstract class ItemPanoramaPreviewBinding extends ViewDataBinding {

  protected PanoramaObj mPanorama;

  protected ItemPanoramaPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView panoPreview) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
