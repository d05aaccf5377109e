/*
 * Pages emoticon grids, one HeaderGridView per page with a header row. Page 0 is special: its
 * empty-state view and grid adapter are kept so that refresh can show or hide the empty view and
 * redraw that grid. destroyItem calls refresh after removing any page.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvomex.officemessenger.projectlib.HeaderGridView;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

class EmoticonPagerAdapter extends PagerAdapter {
    private final FragmentActivity activity;
    private final ArrayList<ArrayList<EmoticonData>> emoticonPages;
    private final EmoticonGridAdapter.OnEmoticonSelectedListener listener;
    private final int columns;
    /**
     * Belongs to page 0 and stays null until page 0 has been instantiated.
     */
    private View emptyView;
    private EmoticonGridAdapter currentAdapter;

    public EmoticonPagerAdapter(FragmentActivity activity, ArrayList<ArrayList<EmoticonData>> emoticonPages, EmoticonGridAdapter.OnEmoticonSelectedListener listener, int columns) {
        this.emoticonPages = emoticonPages;
        this.activity = activity;
        this.listener = listener;
        this.columns = columns;
    }

    public void refresh(){
        if (emptyView != null) {
            // The empty view shows when there are no pages or when page 0 has no emoticons.
            if (emoticonPages.size() > 0 && emoticonPages.get(0).size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        if(currentAdapter != null){
            currentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        refresh();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflatedView = activity.getLayoutInflater().inflate(R.layout.layout_popupview_emoticon_grid, null);
        HeaderGridView grid = (HeaderGridView) inflatedView.findViewById(R.id.gv_emoticon);

        grid.addHeaderView(activity.getLayoutInflater().inflate(R.layout.layout_popupview_emoticon_grid_header, null));

        EmoticonGridAdapter adapter = new EmoticonGridAdapter(activity.getApplicationContext(), emoticonPages.get(position), position, listener, columns);
        // Only page 0 keeps its empty view and adapter. The other pages get no empty-state
        // handling.
        if (position == 0) {
            emptyView = inflatedView.findViewById(R.id.l_empty_emoticon);
            if (emoticonPages.size() > 0 && emoticonPages.get(0).size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            currentAdapter = adapter;
        }

        grid.setAdapter(adapter);
        container.addView(inflatedView);

        return inflatedView;
    }

    @Override
    public int getCount() {
        // The page count is fixed at four, so emoticonPages must hold at least four lists or
        // emoticonPages.get(position) throws.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
