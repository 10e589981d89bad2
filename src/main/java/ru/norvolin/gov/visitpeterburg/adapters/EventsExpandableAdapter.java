/*
 * Backs an ExpandableListView of events grouped by month. Each group holds a month label and its
 * list of events. Each child row shows an event's image, name, place, day and weekday. Counts and
 * lookups read straight from the groups list, which is held by reference. Group headers force
 * their group open when drawn, and child rows reuse views through an EventViewHolder kept in the
 * view's tag.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.Event;
import ru.norvolin.gov.visitpeterburg.types.Events;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class EventsExpandableAdapter extends BaseExpandableListAdapter {

    private ArrayList<Events> groups;
    /**
     * Used for inflating rows and for its image loader.
     */
    private MainActivity activity;

    public EventsExpandableAdapter(MainActivity context, ArrayList<Events> groups) {
        this.activity = context;
        this.groups = groups;
    }


    /**
     * A non-static inner class. Its fields are public, but they are only filled and read in
     * getChildView.
     */
    public class EventViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
        public TextView day;
        public TextView weekday;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).events.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are event ids and hasStableIds reports true, so the list relies on each event
        // keeping the same id across data changes.
        return groups.get(groupPosition).events.get(childPosition).id;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        EventViewHolder holder;
        // Looked up before the view is built, so every binding below uses the same event.
        final Event event = groups.get(groupPosition).events.get(childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.events_items_list,
                    null);
            holder = new EventViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.searchAB);
            holder.title = (TextView) convertView
                    .findViewById(R.id.event_title);

            // Checked only when a row is inflated, so recycled rows keep their typeface.
            if (AppState.boldFont) {
                holder.title
                        .setTypeface(
                                MainActivity.boldTypeface);
            }
            holder.description = (TextView) convertView
                    .findViewById(R.id.event_desc);
            holder.day = (TextView) convertView
                    .findViewById(R.id.event_day);
            holder.weekday = (TextView) convertView.findViewById(R.id.event_wday);
            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }
        // Any exception here is printed and the row is returned as far as binding got. A failure
        // on the image line skips every text update, so a recycled row may still show the previous
        // event's text.
        try {
            // A '/' goes between the base URL and the image path, and the path's "<resolution>"
            // marker is replaced by 256.
            activity.imageLoader.displayImage(ApiEndpoints.baseUrl + '/' + event.image.replace("<resolution>", "256"),
                    holder.image, MainDrawerActivity.displayOptions);
            holder.title.setText(event.name);
            holder.description.setText(Html.fromHtml(event.place));
            // Concatenating with "" turns the day into text, so setText gets a string.
            holder.day.setText(event.day + "");
            holder.weekday.setText(event.weekday);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).events.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions while hasStableIds is true, so group ids stay stable only as
        // long as groups are not reordered.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Header views are reused, and only the month title is rebound below.
            convertView = infalInflater.inflate(R.layout.exp_item, null);
        }
        TextView textMonth = (TextView) convertView.findViewById(R.id.exp_item_title);
        textMonth.setText(groups.get(groupPosition).month);
        // Every month group is kept expanded
        ((ExpandableListView) parent).expandGroup(groupPosition);
        // expandGroup runs every time a header is drawn, and the cast above means this adapter
        // works only inside an ExpandableListView.
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so the list's child click handling reaches each event.
        return true;
    }

}
