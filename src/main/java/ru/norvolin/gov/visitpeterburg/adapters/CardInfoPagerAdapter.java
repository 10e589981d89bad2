/*
 * Builds, from one card's details, a fixed set of titled pages for a ViewPager. Each page is a
 * RecyclerView list backed by its own adapter. All views are inflated and filled in the
 * constructor and kept in tabs. The pager callbacks only attach, detach and title these prebuilt
 * views. Because tabs never changes after construction, page count and order are fixed for the
 * adapter's life, and a new card needs a new adapter.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import androidx.core.util.Pair;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.CardInfo;
import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;

/**
 * Pager whose pages are prebuilt views, one per non-empty content list of a card (an empty panorama
 * list gives a Street View entry), in the fixed order panoramas, videos, routes, audio guides; a
 * card with none of these yields zero pages.
 */
public class CardInfoPagerAdapter extends PagerAdapter {
    RouteListAdapter routeAdapter;
    RouteAdapter audioGuideAdapter;
    /**
     * The panorama and video adapters are created together with the pager. The route and audio
     * guide adapters need the activity, so they are created in the constructor.
     */
    PanoramaAdapter panoramaAdapter = new PanoramaAdapter();
    VideoAdapter videoAdapter = new VideoAdapter();


    /**
     * Title and view for each page, in page order. getCount, getPageTitle and instantiateItem all
     * index into this list.
     */
    ArrayList<Pair<String, View>> tabs;

    public CardInfoPagerAdapter(FragmentActivity activity, CardInfo cardInfo) {
        super();
        routeAdapter = new RouteListAdapter(activity);
        audioGuideAdapter = new RouteAdapter(activity);
        tabs = new ArrayList<Pair<String, View>>();
        // Panoramas have three cases: a non-empty list is shown as is, an empty list is replaced
        // by one Street View entry, and null gives no panorama page at all.
        if (cardInfo.panoramas != null && !cardInfo.panoramas.isEmpty()) {
            panoramaAdapter.addPanoramas(cardInfo.panoramas);
        } else if (cardInfo.panoramas != null && cardInfo.panoramas.isEmpty()) {
            // No panoramas: fall back to a Street View entry at the object's location
            PanoramaObj panoramaObj = new PanoramaObj(cardInfo.latitude, cardInfo.longitude, cardInfo.name + " (StreetView)");
            panoramaAdapter.addPanorama(panoramaObj);
        }
        // Empty and non-empty lists both reach this point, so any non-null panorama list yields
        // the first page.
        if (cardInfo.panoramas != null) {
            // Inflated with no parent, because the pager attaches the view later in
            // instantiateItem.
            View view = activity.getLayoutInflater().inflate(R.layout.cardinfo_tab, null);
            ((RecyclerView) view.findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            ((RecyclerView) view.findViewById(R.id.list)).setAdapter(panoramaAdapter);
            tabs.add(new Pair<String, View>(activity.getResources().getString(R.string.panoramas), view));
        }
        // Videos get a page only when the list is non-null and has at least one entry, and it
        // follows the panorama page if there is one.
        if (cardInfo.videos != null && !cardInfo.videos.isEmpty()) {
            videoAdapter.addVideos(cardInfo.videos);
            View view = activity.getLayoutInflater().inflate(R.layout.cardinfo_tab, null);
            ((RecyclerView) view.findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            ((RecyclerView) view.findViewById(R.id.list)).setAdapter(videoAdapter);
            tabs.add(new Pair<String, View>(activity.getResources().getString(R.string.videos), view));
        }
        // Routes go to the route list adapter under the menu_2 title.
        if (cardInfo.routes != null && !cardInfo.routes.isEmpty()) {
            routeAdapter.addRoutes(cardInfo.routes);
            View view = activity.getLayoutInflater().inflate(R.layout.cardinfo_tab, null);
            ((RecyclerView) view.findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            ((RecyclerView) view.findViewById(R.id.list)).setAdapter(routeAdapter);
            tabs.add(new Pair<String, View>(activity.getResources().getString(R.string.menu_2), view));
        }

        // Audio guides are shown through a RouteAdapter under the menu_5 title, and are always the
        // last page when present.
        if (cardInfo.audioguides != null && !cardInfo.audioguides.isEmpty()) {
            audioGuideAdapter.addRoutes(cardInfo.audioguides);
            View view = activity.getLayoutInflater().inflate(R.layout.cardinfo_tab, null);
            ((RecyclerView) view.findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            ((RecyclerView) view.findViewById(R.id.list)).setAdapter(audioGuideAdapter);
            tabs.add(new Pair<String, View>(activity.getResources().getString(R.string.menu_5), view));
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).first;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("size - ", "" + tabs.size());
        // The same prebuilt view is added each time a page is instantiated, so destroyItem must
        // remove it first, because Android lets a view have only one parent. For example, a card
        // with videos and routes but null panoramas gives two pages: videos at 0 and routes at 1.
        container.addView(tabs.get(position).second);
        return tabs.get(position).second;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view but keeps it in tabs so it can be reused.
        container.removeView((View) object);
    }
}
