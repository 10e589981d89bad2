/*
 * Backs a RecyclerView of panoramas. It starts empty and grows through addPanoramas and
 * addPanorama, each of which reports the whole data set as changed. Rows are data-bound from
 * pano_list_item_new. bind sets the PanoramaObj on the binding and loads its preview when the
 * inner panorama is present. Tapping a row opens PanoActivity when the panorama has a non-empty
 * original and StreetViewActivity otherwise, passing the PanoramaObj as the "pano" extra.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.PanoActivity;
import ru.norvolin.gov.visitpeterburg.activities.StreetViewActivity;
import ru.norvolin.gov.visitpeterburg.binding.ItemPanoramaBinding;
import ru.norvolin.gov.visitpeterburg.types.Pano;
import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class PanoramaAdapter extends RecyclerView.Adapter<PanoramaAdapter.PanoramaViewHolder> {

    /**
     * Owned by the adapter and changed only by appending, so existing items keep their positions.
     */
    ArrayList<PanoramaObj> panoramas = new ArrayList<>();

    @Override
    public int getItemCount() {
        return panoramas.size();
    }

    public void addPanoramas(List<PanoramaObj> pnms) {
        panoramas.addAll(pnms);
        // This is a full refresh, so every visible row is rebound even when only the appended
        // items are new.
        notifyDataSetChanged();
    }

    public void addPanorama(PanoramaObj panorama) {
        panoramas.add(panorama);
        notifyDataSetChanged();
    }

    @Override
    public PanoramaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PanoramaViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(PanoramaViewHolder holder, final int position) {
        holder.bind(panoramas.get(position));

        // Items are only ever appended, so the position captured here keeps naming the same item
        // while this row stays bound.
        holder.binding.getRoot().setOnClickListener(v -> {
            final Context ctx = holder.binding.getRoot().getContext();

            final Pano pnm = panoramas.get(position).panorama;

            // A null panorama opens StreetViewActivity, and so does one with an empty original.
            // Only a non-empty original opens PanoActivity.
            final Class cls = pnm != null && !pnm.getOriginal().isEmpty() ? PanoActivity.class : StreetViewActivity.class;

            final Intent intent = new Intent(ctx, cls);
            // PanoramaObj travels as an Intent extra, so for this call to compile it must be
            // Serializable or Parcelable.
            intent.putExtra("pano", panoramas.get(position));
            ctx.startActivity(intent);
        });
    }

    public static class PanoramaViewHolder extends RecyclerView.ViewHolder {

        ItemPanoramaBinding binding;

        private PanoramaViewHolder(ItemPanoramaBinding binding, ViewGroup parent) {
            super(binding.getRoot());
            this.binding = binding;
        }

        static PanoramaViewHolder create(ViewGroup parent) {
            ItemPanoramaBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.pano_list_item_new, parent, false);
            return new PanoramaViewHolder(binding, parent);
        }

        public void bind(PanoramaObj panorama) {
            binding.setPanorama(panorama);

            // The preview path is appended to the base URL as is, with no separator and no
            // resolution substitution. When panorama is null nothing is loaded, so a recycled row
            // keeps its previous preview.
            if (panorama.panorama != null)
                ImageLoader.getInstance().displayImage(ApiEndpoints.baseUrl + panorama.panorama.getPreview(), (ImageView) binding.getRoot().findViewById(R.id.pano_preview));
        }
    }
}
