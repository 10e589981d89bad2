/*
 * Abstract binding for a panorama list item that exposes the name text view and holds the panorama
 * whose name the implementing class writes into nameText after setPanorama.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;

public abstract class ItemPanoramaBinding extends ViewDataBinding {

  public final TextView nameText;

  protected PanoramaObj mPanorama;

  protected ItemPanoramaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameText, ImageView panoPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
  }

  public abstract void setPanorama(PanoramaObj panorama);
}
