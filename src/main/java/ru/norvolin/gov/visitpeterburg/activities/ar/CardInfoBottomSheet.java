/*
 * Shows a bottom sheet for one place: the title, a localized category, a favourite star backed by
 * FavoriteDb, and links to videos, audio guides, panoramas and a walking route. The place arrives
 * as the "item" parcelable that newInstance stores and onCreate reads, so onViewCreated relies on
 * the sheet being built through that factory. onViewCreated binds the views and then starts
 * CardInfoLoader, which fetches the object's JSON off the main thread and wires the media and
 * route links in onPostExecute. onStop cancels the loader, and onDestroyView then drops the view
 * holder.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.RecyclerViewActivity;
import ru.norvolin.gov.visitpeterburg.fragments.RouteMapFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.types.CardInfo;
import ru.norvolin.gov.visitpeterburg.types.CardInfoRoute;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;

public class CardInfoBottomSheet extends BottomSheetDialogFragment {
    private static final String TAG = CardInfoBottomSheet.class.getSimpleName();
    /**
     * Created in onViewCreated from the host activity and used on the loader's background thread
     * for cached downloads.
     */
    AppUtils downloader;
    CardInfoLoader loader;
    private PlacesClick place;
    /**
     * Holds the loaded details once onPostExecute runs; it is null before then or when loading
     * failed.
     */
    CardInfo cardInfo;
    CardInfoViews views;

    /**
     * Packs the place into the arguments Bundle so it survives fragment recreation; onCreate
     * restores it under the same "item" key.
     */
    public static CardInfoBottomSheet newInstance(PlacesClick place) {

        Bundle args = new Bundle();
        CardInfoBottomSheet fragment = new CardInfoBottomSheet();
        args.putParcelable("item", place);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the destroyed view tree;
        // onViewCreated builds a new holder.
        views.clear();
        views = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_info_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // downloader and views must exist before the loader starts below, because doInBackground
        // and onPostExecute read them.
        downloader = new AppUtils(getActivity());
        views = new CardInfoViews(getView());
        CardInfo cardInfo = new CardInfo();

        String type = place.type;

        //проверка - если избранное, установить желтую звезду
        if (FavoriteDb.isFavorite(((MainDrawerActivity) getActivity()), place.id, place.type))
            views.favButton.setBackgroundResource(R.drawable.ic_fav_yellow);
        else views.favButton.setBackgroundResource(R.drawable.ic_fav_yellow_off);

        //при нажатии на звезду - изменение ее состояния и сохранение в базу
        views.favButton.setOnClickListener(v -> {
            // The database is queried on every click instead of trusting the icon, so each toggle
            // acts on the stored state.
            if (FavoriteDb.isFavorite(((MainDrawerActivity) getActivity()), place.id, place.type)) {
                FavoriteDb.RemoveFavorite(((MainDrawerActivity) getActivity()), place.id, place.type);
                views.favButton.setBackgroundResource(R.drawable.ic_fav_yellow_off);
            } else {
                FavoriteDb.saveFavorite(place.id, place.type, place.name, place.image, ((MainDrawerActivity) getActivity()));
                views.favButton.setBackgroundResource(R.drawable.ic_fav_yellow);
            }

        });

        String category;

        // Maps the API type to a Russian label, and unknown types get an empty label. For example,
        // "shop" takes the shop label, while a type outside the five cases would show nothing in
        // the ru locale.
        switch (type) {
            case "showplace": category = "Достопримечательность";
                break;
            case "stayplace": category = "Гостиница";
                break;
            case "restaurant": category = "Ресторан";
                break;
            case "leisure": category = "Досуг";
                break;
            case "shop": category = "Магазин";
                break;
            default: category = "";
                break;
        }

        Log.e("Locale - ", AppState.currentLocale);

        // Only the ru locale uses the mapped label; any other locale shows the raw type string,
        // such as "restaurant".
        if (AppState.currentLocale.equalsIgnoreCase("ru")) views.categoryView.setText(category);
        else views.categoryView.setText(place.type);
        views.titleView.setText(place.name);
        // Opens the full object card through the host activity and then closes the sheet so it
        // does not stay on top.
        views.nameLayout.setOnClickListener(V -> {
            place.goToObjCard(((MainDrawerActivity) getActivity()));
            dismiss();
        });


        // A new loader is made each time the view is created; onStop cancels it and clears the
        // reference.
        loader = new CardInfoLoader();
        loader.execute();

    }

    @Override
    public void onStop() {
        super.onStop();
        if(loader!=null){
            // cancel(true) may interrupt the download, and a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so the result never reaches views after they are cleared.
            loader.cancel(true);
        }
        loader=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present when the sheet is built by newInstance; place is read once here
        // and used by every later callback.
        if (getArguments() != null) {
            place = getArguments().getParcelable("item");
        }
    }

    /**
     * Looks up each view once from the inflated layout, and applies the bold typeface to the title
     * when AppState.boldFont is set.
     */
    public class CardInfoViews {

        TextView titleView;
        TextView categoryView;
        ImageButton favButton;
        ImageView videoIcon, audioIcon, panoramaIcon;
        LinearLayout videoLayout, audioguidesLayout, panoLayout, routesLayout, nameLayout;


        public CardInfoViews(View view) {
            this.categoryView = view.findViewById(R.id.cat_name);
            this.titleView = view.findViewById(R.id.obj_title);
            this.favButton = view.findViewById(R.id.fav);
            videoIcon = view.findViewById(R.id.video_icon);
            audioIcon = view.findViewById(R.id.audio_icon);
            panoramaIcon = view.findViewById(R.id.panorama_icon);
            ImageView routeIcon = view.findViewById(R.id.route_icon);
            NestedScrollView sv = (NestedScrollView) view.findViewById(R.id.sv);
            videoLayout = view.findViewById(R.id.video_layout);
            audioguidesLayout = view.findViewById(R.id.audioguides_layout);
            panoLayout = view.findViewById(R.id.pano_layout);
            routesLayout = view.findViewById(R.id.routes_layout);
            nameLayout = view.findViewById(R.id.name_layout);

            if( AppState.boldFont )
                titleView.setTypeface(MainActivity.boldTypeface);

        }

        /**
         * Called from onDestroyView to release every field reference.
         */
        public void clear() {
            titleView = null;
            categoryView = null;
            favButton = null;
            videoIcon = null;
            audioIcon = null;
            panoramaIcon = null;
            videoLayout = null;
            audioguidesLayout = null;
            panoLayout = null;
            routesLayout = null;
            nameLayout = null;
        }
    }

    /**
     * Downloads in doInBackground and applies the result on the main thread, reading the outer
     * place, downloader and views.
     */
    class CardInfoLoader extends AsyncTask<Void,Void,CardInfo>{

        @Override
        protected CardInfo doInBackground(Void... voids) {
            try {
                // Builds the object URL from the locale, the pluralised type and the id: locale
                // "en", type "shop" and id 5 give baseUrl + apiPrefix + "en/objects/shops/5".
                String url=ApiEndpoints.baseUrl+ApiEndpoints.apiPrefix+ AppState.currentLocale+"/"+"objects"+"/"+place.type+"s"+"/"+place.id;
                Log.i(TAG, "url="+url);
                // Gson parses the text returned by loadWithCache into CardInfo; a failure in
                // either step is logged below and the task returns null.
                String info = downloader.loadWithCache(url, 240);
                Log.e(TAG,info);
                Gson gson = new Gson();
                return gson.fromJson(info, CardInfo.class);
            } catch (Exception e) {
                Log.d(TAG,"Exception in doInBackground in DownloaderWorker class. Message: "+e.getMessage() );
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CardInfo info) {
            // With a null result, the first field access throws and is caught below, so the sheet
            // keeps the state set in onViewCreated.
            try {
                cardInfo=info;
                views.titleView.setText(info.name);

                // Each media section follows the same rule. An empty list greys the icon with a
                // translucent colour and removes the click handler; a non-empty list opens
                // RecyclerViewActivity with the whole CardInfo under "cardinfo" and the section's
                // title resource under "title".
                if (info.videos.isEmpty()) {
                    views.videoIcon.setImageDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.white_alfaAA)));
                    views.videoLayout.setOnClickListener(null);
                } else {
                    views.videoLayout.setOnClickListener(V -> {
                        Bundle b = new Bundle();
                        b.putParcelable("cardinfo", info);
                        b.putInt("title", R.string.videos);
                        getActivity().startActivity(new Intent(getActivity(), RecyclerViewActivity.class).putExtras(b));
                    });
                }

                if (info.audioguides.isEmpty()) {
                    views.audioIcon.setImageDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.white_alfaAA)));
                    views.audioguidesLayout.setOnClickListener(null);
                } else {
                    views.audioguidesLayout.setOnClickListener(V -> {
                        Bundle b = new Bundle();
                        b.putParcelable("cardinfo", info);
                        b.putInt("title", R.string.audioguides);
                        getActivity().startActivity(new Intent(getActivity(), RecyclerViewActivity.class).putExtras(b));
                    });
                }


                if (info.panoramas.isEmpty()) {
                    views.panoramaIcon.setImageDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.white_alfaAA)));
                    views.panoLayout.setOnClickListener(null);
                } else {
                    views.panoLayout.setOnClickListener(V -> {
                        Bundle b = new Bundle();
                        b.putParcelable("cardinfo", info);
                        b.putInt("title", R.string.panoramas);
                        getActivity().startActivity(new Intent(getActivity(), RecyclerViewActivity.class).putExtras(b));
                    });
                }


                // The route request is sent only when the user taps. It uses the host activity's
                // latitude and longitude as the origin and the object's coordinates as the
                // destination, passes "ru" and "walking" as given, runs on the io scheduler and
                // delivers results on the main thread.
                views.routesLayout.setOnClickListener(V -> {

                    RouteMapFragment rmf=new RouteMapFragment();

                    // Filled only when a route comes back; rmf receives it just before the
                    // fragment opens, and the sheet is dismissed afterwards.
                    CardInfoRoute infoRoute = new CardInfoRoute();

                    //возьмем в апи геолокацию местонахождения юзера
                    ApiFactory.getGoogleRoutes().getDirections((((MainDrawerActivity) getActivity()).latitude + "," + ((MainDrawerActivity) getActivity()).longitude),
                            (info.latitude + "," + info.longitude),
                            true,
                            "ru",
                            "walking",
                            getString(R.string.google_api_key))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    route -> {
                                                // Only the first leg of the first route is used for
                                                // the duration; an empty or missing route marks it
                                                // absent and opens nothing.
                                                if (route != null && route.getRoutes() != null && route.getRoutes().size() > 0) {
                                                    infoRoute.absent = false;
                                                    infoRoute.duration = route.getRoutes().get(0).getLegs().get(0).getDuration().getText();
                                                    infoRoute.name = info.name;
                                                    infoRoute.places.add(info);
                                                    infoRoute.points.addAll(route.getRoutes().get(0).getPoints());
                                                    rmf.route = infoRoute;
                                                    ((MainDrawerActivity) getActivity()).openFragment(rmf, true, false, false);
                                                    dismiss();
                                                } else {
                                                    infoRoute.absent = true;
                                                }
                                    }
                                    , e -> {
                                        // A request error only prints a stack trace; the sheet
                                        // stays open and the user sees nothing.
                                        logError(e);
                                    }
                            );

                });
            } catch (Exception e) {
                // Any exception while binding, including the null-result case, stops the remaining
                // setup and is only logged.
                e.printStackTrace();
                Log.v("BaseFragmentCardInfo","onPostExecute");
            }
        }

        private void logError(Throwable throwable) {
            throwable.printStackTrace();
        }

    }
}
