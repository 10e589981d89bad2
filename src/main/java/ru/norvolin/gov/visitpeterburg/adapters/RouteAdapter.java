/*
 * Shows routes in a RecyclerView. Each row binds a Route and loads its image from the API base url
 * at resolution 256. A tap clears the back stack and opens CardInfoFragment for the route id. The
 * context passed in must be a MainDrawerActivity, because the click handler casts it. Routes are
 * only appended through addRoutes.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.ar.ArFragment;
import ru.norvolin.gov.visitpeterburg.binding.ItemRouteBinding;
import ru.norvolin.gov.visitpeterburg.tours.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.types.Route;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class RouteAdapter extends RecyclerView.Adapter {

    ArrayList<Route> routes = new ArrayList<>();
    Context context;

    public RouteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    /**
     * Appends after the existing routes and keeps duplicates.
     */
    public void addRoutes(List<Route> routes) {
        this.routes.addAll(routes);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RouteViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RouteViewHolder routeHolder = ((RouteViewHolder) holder);

        Route route = routes.get(position);
        routeHolder.bind(route);
        // route.image is a path template whose "<resolution>" is replaced by 256 and which is
        // appended to ApiEndpoints.baseUrl. For example "/img/<resolution>/a.jpg" becomes baseUrl
        // + "/img/256/a.jpg". That url, the row's imageView and the shared
        // MainDrawerActivity.displayOptions go to the call on ImageLoader.getInstance(). A null image throws here.
        ImageLoader.getInstance().displayImage(ApiEndpoints.baseUrl +
                        route.image.replace("<resolution>", "256"),
                routeHolder.binding.imageView,
                MainDrawerActivity.displayOptions
        );
        routeHolder.binding.getRoot().setOnClickListener(v -> {
            // The route id travels as "CATID" in the bundle given to showFragment. The back stack
            // is cleared first with the activity's getSupportFragmentManager() result, and CardInfoFragment is then shown
            // in simple_fragment. dismiss is called on ArFragment.placeDialog only when that static
            // field is set.
            Bundle args = new Bundle();
            args.putInt("CATID", route.id);
            ((MainDrawerActivity)context).clearBackStack(((MainDrawerActivity)context).getSupportFragmentManager());
            ((MainDrawerActivity)context).showFragment(args, CardInfoFragment.class, R.id.simple_fragment, true);
            if (ArFragment.placeDialog != null) {
                ArFragment.placeDialog.dismiss();
            }
        });

    }

    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        ItemRouteBinding binding;

        private RouteViewHolder(ItemRouteBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Inflates audio_list_item_new as the route row layout, bound as ItemRouteBinding.
         */
        static RouteViewHolder create(ViewGroup parent) {
            ItemRouteBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.audio_list_item_new,
                    parent,
                    false);
            return new RouteViewHolder(binding);
        }

        public void bind(Route route) {
            binding.setRoute(route);
        }
    }

}
