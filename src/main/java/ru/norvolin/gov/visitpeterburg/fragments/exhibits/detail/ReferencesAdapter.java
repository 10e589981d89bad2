/*
 * Lists an exhibit's references in a RecyclerView. Each row shows a title and an image and opens
 * the referenced item's detail screen when tapped. addReferences does not notify the view, so the
 * caller must call notifyDataSetChanged afterwards.
 */
package ru.norvolin.gov.visitpeterburg.fragments.exhibits.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.Navigation;
import ru.norvolin.gov.visitpeterburg.model.exhibits.detail.ReferenceDetail;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class ReferencesAdapter extends RecyclerView.Adapter<ReferencesAdapter.ReferenceViewHolder> {

  private final List<ReferenceDetail> references = new ArrayList<>();
  private final MainDrawerActivity activity;

  /**
   * The activity is kept only to pass to Navigation when a row is clicked.
   */
  ReferencesAdapter(MainDrawerActivity activity) {
    this.activity = activity;
  }

  private void loadImage(ImageView view, String url) {
    ImageLoader.getInstance().displayImage(url.replace("<resolution>", "256"),
        view, MainDrawerActivity.displayOptions);
  }

  @Override
  public ReferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return ReferenceViewHolder.create(parent);
  }

  @Override
  public int getItemCount() {
    return references.size();
  }

  /**
   * Appends without clearing, so calling it twice keeps both batches in order.
   */
  public void addReferences(List<ReferenceDetail> references) {
    this.references.addAll(references);
  }

  @Override
  public void onBindViewHolder(ReferenceViewHolder holder, int position) {
    final ReferenceDetail reference = references.get(position);
    holder.titleView.setText(reference.title);
    // The reference's image path is appended to the API base URL before the "<resolution>"
    // placeholder is replaced.
    loadImage(holder.imageView, ApiEndpoints.baseUrl + reference.image);
    holder.itemView.setOnClickListener(view -> {
      // The id is unboxed with intValue when the row is clicked, so a reference with a null id
      // throws at that point.
      Navigation.openCategoryDetail(activity, reference.type, reference.typeName, reference.id.intValue());
    });
  }


  static class ReferenceViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView imageView;

    ReferenceViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.item_name);
      imageView = (ImageView) itemView.findViewById(R.id.item_image);
    }

    public static ReferenceViewHolder create(ViewGroup parent) {
      // Reuses the exhibits list item layout, inflated without attaching so that RecyclerView
      // attaches it itself.
      View item = LayoutInflater
          .from(parent.getContext())
          .inflate(R.layout.exhibits_list_item, parent, false);
      return new ReferenceViewHolder(item);
    }

  }

}
