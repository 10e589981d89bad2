/*
 * Opens the app's screens through MainDrawerActivity.openFragment and passes their parameters in
 * argument bundles under the keys the target fragments read: TYPE, TITLE, CATNAME and CATID. The
 * top-level entries for leisures, restaurants, shops, showplaces and stayplaces all go through
 * openTyped to a CategoryListFragment. From there, openObjectsList leads to an ObjectListFragment,
 * and openCategoryDetail to a CardInfoFragment. Top-level and nested openings pass different flag
 * combinations to openFragment.
 */
package ru.norvolin.gov.visitpeterburg.cardinfo;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;

public class Navigation {

    public static void openLeisures(MainDrawerActivity activity) {
        Navigation.openTyped(activity, "leisures", activity.getString(R.string.leisures));
    }

    /**
     * The type string becomes the API path segment in CategoryListFragment, which falls back to
     * showplaces if it is missing.
     */
    public static void openTyped(MainDrawerActivity activity, String type, String title) {
        Bundle extras = new Bundle();
        extras.putString("TYPE", type);
        extras.putString("TITLE", title);
        Fragment fragment = new CategoryListFragment();
        fragment.setArguments(extras);
        activity.openFragment(fragment, true, false, true);
    }

    /**
     * objectId is stored under CATID, the same key openObjectsList uses for a category id.
     */
    public static void openCategoryDetail(MainDrawerActivity activity, String type, String catName, int objectId) {
        Bundle extras = new Bundle();
        extras.putString("TYPE", type);
        extras.putString("CATNAME", catName);
        extras.putInt("CATID", objectId);
        Fragment fragment = new CardInfoFragment();
        fragment.setArguments(extras);
        activity.openFragment(fragment, false, true, false);
    }

    public static void openRestaurants(MainDrawerActivity activity) {
        Navigation.openTyped(activity, "restaurants", activity.getString(R.string.restaurants));
    }

    /**
     * ObjectListFragment reads CATID into catId and uses 0 when it is missing.
     */
    public static void openObjectsList(MainDrawerActivity activity, String type, String title, int catId) {
        Bundle extras = new Bundle();
        extras.putString("TYPE", type);
        extras.putString("TITLE", title);
        extras.putInt("CATID", catId);
        Fragment fragment = new ObjectListFragment();
        fragment.setArguments(extras);
        activity.openFragment(fragment, false, true, false);
    }

    public static void openShops(MainDrawerActivity activity) {
        Navigation.openTyped(activity, "shops", activity.getString(R.string.shops));
    }

    public static void openShowPlaces(MainDrawerActivity activity) {
        Navigation.openTyped(activity, "showplaces", activity.getString(R.string.showplaces));
    }

    public static void openStayPlaces(MainDrawerActivity activity) {
        Navigation.openTyped(activity, "stayplaces", activity.getString(R.string.stayplaces));
    }

}
