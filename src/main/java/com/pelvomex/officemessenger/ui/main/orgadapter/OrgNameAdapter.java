/*
 * Lists OrganizationViewItem names, starting empty and growing or shrinking through addItem and
 * removeItem. Each row shows its name with an arrow, except the first row, which has none. A tap
 * on a name reports that row's index to the OnPositionSelectedListener given at construction.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewItem;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

public class OrgNameAdapter extends RecyclerView.Adapter<OrgNameAdapter.NameViewHolder> {
    private ArrayList<OrganizationViewItem> items;
    private Context context;
    OnPositionSelectedListener listener;

    OrgNameAdapter(Context context, OnPositionSelectedListener listener) {
        this.items = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }

    public OrganizationViewItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(NameViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    @NonNull
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_org_drawer_name, parent, false);
        return new NameViewHolder(view);
    }


    /**
     * An index at or past the end is ignored, and a negative one throws. After removal, the rows
     * from i onward are rebound, because each row's click handler keeps the position it was bound
     * with.
     */
    public void removeItem(int i) {
        if (i < items.size()) {
            items.remove(i);
            notifyItemRemoved(i);
            notifyItemRangeChanged(i, getItemCount() - i);
        }
    }

    public void addItem(OrganizationViewItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
        // The range starts at the new last index and covers one item: with 4 items after the add
        // it is (3, 4 - 3) = (3, 1).
        notifyItemRangeChanged(items.size() - 1, getItemCount() - (items.size() - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class NameViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView arrowView;
        private AppCompatTextView nameView;

        NameViewHolder(View view) {
            super(view);

            arrowView = view.findViewById(R.id.iv_arrow);
            nameView = view.findViewById(R.id.tv_name);
        }

        public void bind(OrganizationViewItem model, final int position) {
            // Only the row at position 0 hides the arrow, so a row that moves to index 0 must be
            // rebound to lose it.
            arrowView.setVisibility(position == 0? View.GONE: View.VISIBLE);
            nameView.setText(model.getName());

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositionSelected(position);
                }
            });
        }
    }
}
