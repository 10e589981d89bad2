/*
 * Shows a checklist of id/title entries passed in the arguments and remembers which ones are
 * checked. onCreate turns the "list" argument into FilterCheckableItems and marks those whose id
 * is in the "item_id" string set of the preferences file named "filters_" plus the "type"
 * argument. onViewCreated shows them in a vertical RecyclerView. onPause writes the checked ids
 * and titles back to that file under "item_id" and "item_name", replacing the previous sets.
 * Arguments must be set before onCreate runs.
 */
package ru.norvolin.gov.visitpeterburg.ui.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FiltersToolbar;
import ru.norvolin.gov.visitpeterburg.adapters.FilterAdapter;
import ru.norvolin.gov.visitpeterburg.types.FilterCheckableItem;
import ru.norvolin.gov.visitpeterburg.types.IdTitleObject;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;

public class FilterSelectorFragment extends BaseFragment implements ToolbarOwner {
    private String title;
    private String filterType;
    private BaseToolbar presenter;

    FilterAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Backing list of the adapter, built in onCreate and read again in onPause to save the checked
     * state.
     */
    ArrayList<FilterCheckableItem> items;
    private String tag = FilterSelectorFragment.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.filter_selector, null);
        setPresenter(new FiltersToolbar((AppCompatActivity) getActivity(), v));
        return v;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        presenter.inflateMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // title comes from the arguments read in onCreate, which runs before this.
        presenter.setTitle(title);
        presenter.setBackgroundColor(getResources().getColor(R.color.white_classic));

        recyclerView = view.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);
    }

    public void setPresenter(final BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unlockDrawer();

        // Same file that onCreate reads, so the next instance of this type starts from what is
        // saved here.
        SharedPreferences.Editor edit = activity.getSharedPreferences("filters_" + filterType, Context.MODE_PRIVATE).edit();
        Set<String> idSet= new HashSet<>();
        Set<String> nameSet = new HashSet<>();

        // Items that are unchecked now are left out and so drop out of the saved sets; with
        // nothing checked, both sets are saved empty.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked) {
                idSet.add(String.valueOf(items.get(i).id));
                // Titles go into a set, so two checked items with the same title are stored once.
                nameSet.add(items.get(i).title);
            }
        }

        edit.putStringSet("item_id", idSet);
        edit.putStringSet("item_name", nameSet);
        // commit writes synchronously, so the sets are stored before a screen that reads them is
        // shown.
        edit.commit();

        Log.e(tag, "onPause: ");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        presenter.onMenuItemSelected(menuItem);

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<FilterCheckableItem>();
        // A missing type gives the empty string, and the preferences file is then named just
        // "filters_".
        filterType = getArguments().getString("type", "");
        adapter = new FilterAdapter(items, filterType);
        title = getArguments().getString("title", "");
        // A missing list becomes an empty one, which gives an empty checklist.
        ArrayList<IdTitleObject> guides = getArguments().getParcelableArrayList("list");
        if (guides == null) {
            guides = new ArrayList<>();
        }
        Set<String> savedFilterList = activity.getSharedPreferences("filters_"+filterType, Context.MODE_PRIVATE).getStringSet("item_id", new LinkedHashSet<String>());

        for (IdTitleObject item : guides) {
            FilterCheckableItem checkItem = new FilterCheckableItem();
            checkItem.id = item.id;
            checkItem.title = item.title;
            // Ids are compared as strings because onPause stores them that way.
            checkItem.isChecked = savedFilterList.contains(String.valueOf(item.id));
            items.add(checkItem);
            // The adapter already holds this list, so each insertion is reported to it.
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
