/*
 * Supplies the rows of the drawer menu, each showing a DrawerMenuItem's title and icon drawable. A
 * row is inflated from drawer_list_item the first time it is needed. Its title and icon views are
 * cached in a ViewHolder stored as the row's tag, so recycled rows reuse them.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.menu.DrawerMenuItem;

public class DrawerAdapter extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;
    ArrayList<DrawerMenuItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerMenuItem> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public DrawerMenuItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so an item's id changes if items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DrawerMenuItem item = items.get(position);

        ViewHolder holder;

        if(convertView == null)
        {
            // The inflater is fetched only when a new row has to be created, and it is kept in the
            // field.
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed with attachToRoot false, so the root's layout params are
            // resolved against the list while the list adds the view itself.
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title and icon are set on every bind, for new and recycled rows alike, so a reused row
        // never keeps the previous item's text or drawable.
        holder.title.setText(item.title);
        holder.icon.setImageDrawable(item.icon);

        return convertView;
    }

    private static class ViewHolder
    {
        TextView title;
        ImageView icon;

        ViewHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);

            LinearLayout item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
        }
    }
}
