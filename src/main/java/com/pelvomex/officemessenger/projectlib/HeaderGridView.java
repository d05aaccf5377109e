/*
 * Adds header views above a GridView's items by wrapping the caller's adapter in HeaderAdapter.
 * Each header is put in a FullWidthLayout, which measures as wide as the grid's content area, and
 * it fills the first cell of its own row. The remaining cells of that row are Filler views that
 * copy the header's measured height. Because positions below headers × columns are header cells,
 * every other position is shifted by that amount before it reaches the wrapped adapter. Headers
 * are only taken into account when setAdapter runs, so they must be added first.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views above the items. Each header takes one whole row: its first cell is
 * stretched to the grid's width and the other cells of that row are empty fillers of the same
 * height. Headers must be added before setAdapter, as on ListView.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<FrameLayout> headers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headers.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers, or with a null adapter, the grid gets the adapter unchanged. A header
        // added after this call is not shown until setAdapter is called again.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // The divisor is kept at least 1, so the header cell count and the position arithmetic in
        // getView never work with zero or negative columns.
        return Math.max(1, getNumColumns());
    }

    /**
     * Measured as wide as the grid (inside its padding), whatever cell width the grid offers.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header's width comes from the grid itself, not from the cell width in
            // widthMeasureSpec, so the header spans the whole row.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Fills the rest of a header row; takes the header's height so the row lines up.
     */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The filler's height follows the header's measured height, so the row does not shrink
            // to an empty view's size.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerCells() {
            // One full row per header. For example, 2 headers in a 3-column grid take 6 cells, and
            // position 6 is the wrapped adapter's item 0.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells report the header-or-footer type, so the grid does not recycle them as
            // item views.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // With 3 columns, positions 3, 4 and 5 belong to header 1 (3/3 = 1). Position 3 (3 % 3
            // = 0) returns the header container itself, and 4 and 5 get new fillers.
            FrameLayout header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            return new Filler(parent.getContext(), header);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are passed to the wrapped adapter, so its data changes reach the grid
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
