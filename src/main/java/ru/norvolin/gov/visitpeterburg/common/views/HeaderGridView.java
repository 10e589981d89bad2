/*
 * Any adapter set on the grid is wrapped in HeaderAdapter, which puts headers.size() × columns()
 * positions ahead of the wrapped items. In each header row, the first position returns the
 * header's FrameLayout and the others return blank fillers. Every later position is shifted down
 * onto the wrapped adapter. The headers list is shared with the wrapper and read on every call.
 */
package ru.norvolin.gov.visitpeterburg.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header spans a whole row, so it takes as many
 * positions as there are columns: with one header in two columns, the adapter's first item is at
 * position 2. Headers are added before the adapter is set; they are not clickable.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds each header's wrapping row, in the order added. A header's row index is its position
     * divided by columns().
     */
    private final ArrayList<View> headers = new ArrayList<>();
    // Set by GridView's constructor through setNumColumns, so it has no initialiser.
    private int requestedColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        // The row is forced to the grid's inner width, not one column's width. For example, a grid
        // 1080 px wide with 20 px padding on each side measures the row at exactly 1040 px.
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(v);
        headers.add(row);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Kept as a fallback for columns() while getNumColumns() does not report a positive count.
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    private int columns() {
        // If getNumColumns() gives 0 and 3 was requested, this returns 3. If AUTO_FIT (-1) was
        // requested, it falls through to 1.
        int columns = getNumColumns() > 0 ? getNumColumns() : requestedColumns;
        return columns > 0 ? columns : 1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    private class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerPositions() {
            // Recomputed on each call, so a change in column count moves every mapped position.
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header makes this false, because header positions are disabled.
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // With 1 header and 2 columns, position 1 is disabled and position 3 asks the wrapped
            // adapter about its item 1.
            return position >= headerPositions() && adapter.isEnabled(position - headerPositions());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged refreshes this
            // grid.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerPositions() ? null : adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : adapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerPositions()) {
                return adapter.getView(position - headerPositions(), convertView, parent);
            }
            // With 3 columns, position 5 gives header index 1 and remainder 2, so it gets a
            // filler.
            final View header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // The rest of a header's row: empty cells as tall as the header.
            return new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
        }

        @Override
        public int getItemViewType(int position) {
            // The negative header type keeps header and filler views out of the grid's recycler,
            // so they are never passed to the wrapped adapter as convertView.
            return position < headerPositions() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            // The header type is not counted, because it is not recycled.
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // True only when there are no headers and the wrapped adapter is empty.
            return getCount() == 0;
        }
    }
}
