/*
 * Holds the link section's heading row, which needs no data; the activity argument is not stored.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import b.view.layout.databinding.LinkHeaderBinding;

public class LinkHeaderViewHolder extends RecyclerView.ViewHolder {
    public LinkHeaderViewHolder(Activity activity, LinkHeaderBinding binding) {
        super(binding.getRoot());
    }
}
