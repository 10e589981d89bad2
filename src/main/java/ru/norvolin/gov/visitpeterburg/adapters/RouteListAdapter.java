/*
 * Backs a RecyclerView of routes. It starts empty and grows through addRoutes. Each row is
 * data-bound from route_list_item_new and gets its 256-resolution image loaded into the binding's
 * imageView. Tapping a row clears the drawer activity's back stack, shows a RouteCardFragment for
 * that route's id in simple_fragment, and dismisses ArFragment's place dialog if one is set. The
 * click handler casts the constructor's context to MainDrawerActivity, so it has to be one.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.ar.ArFragment;
import ru.norvolin.gov.visitpeterburg.binding.ItemRouteDetailBinding;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteCardFragment;
import ru.norvolin.gov.visitpeterburg.types.Route;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.RouteViewHolder> {

    /**
     * Starts empty and is only appended to, through addRoutes.
     */
    ArrayList<Route> routes = new ArrayList<>();
    Context context;

    public RouteListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public void addRoutes(List<Route> routeList) {
        routes.addAll(routeList);
        // This is a full refresh, so every visible row is rebound after each batch.
        notifyDataSetChanged();
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RouteViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, final int position) {
        Route item = routes.get(position);
        holder.bind(item);

        // "<resolution>" becomes "256", and the path is appended straight to the base URL with no
        // "/" added.
        ImageLoader.getInstance().displayImage(ApiEndpoints.baseUrl + item.image.replace("<resolution>", "256"), holder.binding.imageView, MainDrawerActivity.displayOptions);

        // item is captured at bind time, so the click opens the route this row currently shows.
        holder.binding.getRoot().setOnClickListener(v -> {
            Bundle args = new Bundle();
            // RouteCardFragment receives the route's id under the "CATID" key.
            args.putInt("CATID", item.id);

            ((MainDrawerActivity) context).clearBackStack(((MainDrawerActivity) context).getSupportFragmentManager());
            ((MainDrawerActivity) context).showFragment(args, RouteCardFragment.class, R.id.simple_fragment, true);

            // This is a static field on ArFragment. It is dismissed only when a dialog is
            // currently set.
            DialogFragment placeDialog = ArFragment.placeDialog;
            if (placeDialog != null) {
                placeDialog.dismiss();
            }
        });

    }

    public static class RouteViewHolder extends RecyclerView.ViewHolder {

        ItemRouteDetailBinding binding;

        private RouteViewHolder(ItemRouteDetailBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        static RouteViewHolder create(ViewGroup parent) {
            ItemRouteDetailBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.route_list_item_new, parent, false);
            return new RouteViewHolder(binding);
        }

        public void bind(Route route) {
            binding.setRoute(route);
        }
    }
}
