/*
 * Shows one link row with its name and either its title or the host part of its address, and opens
 * the address in a browser when the row is tapped.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.app.Activity;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import b.view.layout.databinding.LinkItemBinding;

import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;

public class LinkViewHolder extends RecyclerView.ViewHolder {
    private LinkItemBinding binding;
    Activity activity;
    public LinkViewHolder(Activity activity, LinkItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.activity = activity;
    }

    public void bind(final OrganizationMenuItem item) {
        // getCode supplies the visible name, while getLabel holds the address that a tap opens.
        binding.title.setText(item.getCode());
        if (TextUtils.isEmpty(item.getTitle())) {
            binding.hostText.setText(extractHost(item.getLabel()));
        } else {
            binding.hostText.setText(item.getTitle());
        }

        // A new listener is set on each bind so that a reused row opens its current item.
        binding.linkLayout.setOnClickListener(new LinkClickListener(this, item));
    }

    // 스킴을 떼고 첫 "/" 앞까지만 남김
    private String extractHost(String url) {
        // replace removes every occurrence of each scheme, then the text is cut at the first "/"
        // only when that slash is past index 0. So "intra/home" becomes "intra", while "/home"
        // stays whole. A null address throws on the first replace, the exception is caught, and
        // null is returned.
        try {
            url = url.replace("http://", "");
            url = url.replace("https://", "");
            if (url.indexOf("/") > 0) {
                url = url.substring(0, url.indexOf("/"));
            }
        } catch (Exception e) { }
        return url;
    }
}
