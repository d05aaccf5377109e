/*
 * Drives a RecyclerView of contacts that can be narrowed by a text search and can show checkboxes
 * for multi-select. The full list is kept in items for the filter to search, while filteredItems
 * holds what is actually drawn; the filter and the data-binding hook replace only filteredItems.
 * Each row shows a photo, status icon, team and rank text and a checkbox, and a click is handed to
 * the listener through a per-row click object. Selection is a shared list of employee numbers as
 * strings, changed through check and uncheck.
 */
package com.pelvomex.officemessenger.ui.main.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.ListItemContactBinding;
import app.draft.SearchType;

import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> implements Filterable {

    /**
     * A null list turns selection off and hides every checkbox; check and uncheck must only be
     * called when a non-null list was given.
     */
    private ArrayList<String> checkedIds;
    ArrayList<Contact> items;
    ArrayList<Contact> filteredItems;
    ContactSelectListener listener;
    SearchType searchType = SearchType.ALL;

    public ContactAdapter(ContactSelectListener listener, ArrayList<Contact> items, ArrayList<String> checkedIds) {
        this.items = items;
        // Both fields start as the same list object, so the whole list is shown until a filter or
        // setItems replaces filteredItems.
        this.filteredItems = items;
        this.checkedIds = checkedIds;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new ContactFilter(this);
    }

    @Override
    public int getItemCount() {
        return this.filteredItems == null ? 0 : this.filteredItems.size();
    }

    /**
     * Removes the first equal string only and redraws every row, since the checked row's position
     * is not tracked.
     */
    public void uncheck(String employeeNo) {
        this.checkedIds.remove(employeeNo);
        notifyDataSetChanged();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so a click listener holding only this holder can reach the adapter's listener.
         */
        final ContactAdapter adapter = ContactAdapter.this;
        ListItemContactBinding binding;

        ContactViewHolder(ListItemContactBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Contact item, int position) {
            binding.setVariable(1, item);
            // Holders are recycled, so the default image is set first; otherwise an offline
            // contact could keep a previous row's photo.
            binding.photo.setImageResource(R.drawable.main_bg_photo_default);
            if (item.isOnline()) {
                TextUtil.loadMemberProfileThumbnail(
                        binding.photo,
                        item.getEmployeeNo(),
                        item.getPhotoUrl()
                );
            }

            // 선택과 관련된 뷰처리
            binding.checkBox.setVisibility(checkedIds == null ? View.GONE : View.VISIBLE);
            if(checkedIds != null) {
                // Matches on the string form of the employee number, the same form check and
                // uncheck receive.
                binding.checkBox.setChecked(checkedIds.contains(String.valueOf(item.getEmployeeNo())));
            }

            String connectionType = item.getConnectionType();
            if ("PC".equals(connectionType)) {
                binding.statusIcon.setVisibility(View.GONE);
                binding.photoOverlay.setVisibility(View.GONE);
            }
            else if ("Mobile".equals(connectionType)) {
                binding.statusIcon.setVisibility(View.VISIBLE);
                binding.statusIcon.setImageResource(R.drawable.main_icon_p_mo);
                binding.photoOverlay.setVisibility(View.GONE);
            }
            else if ("LeftSeat".equals(connectionType)) {
                binding.statusIcon.setVisibility(View.VISIBLE);
                binding.statusIcon.setImageResource(R.drawable.main_icon_p_seat);
                binding.photoOverlay.setVisibility(View.GONE);
            }
            else if ("Push".equals(connectionType)) {
                binding.statusIcon.setVisibility(View.VISIBLE);
                binding.statusIcon.setImageResource(R.drawable.main_icon_p_mo);
                if (!item.isOnline()) {
                    // Both branches show the overlay and differ only in its image, chosen by the
                    // online flag.
                    binding.photoOverlay.setVisibility(View.VISIBLE);
                    binding.photoOverlay.setImageResource(R.drawable.main_bg_photo_default);
                }
                else {
                    binding.photoOverlay.setVisibility(View.VISIBLE);
                    binding.photoOverlay.setImageResource(R.drawable.main_bg_logout_photo);
                }
            }
            else {
                // Reached for any connection type not listed above, null included.
                binding.statusIcon.setVisibility(View.VISIBLE);
                binding.statusIcon.setImageResource(R.drawable.main_icon_p_logout);
                if (!item.isOnline()) {
                    binding.photoOverlay.setVisibility(View.VISIBLE);
                    binding.photoOverlay.setImageResource(R.drawable.main_bg_photo_default);
                }
                else {
                    binding.photoOverlay.setVisibility(View.VISIBLE);
                    binding.photoOverlay.setImageResource(R.drawable.main_bg_logout_photo);
                }
            }

            // With team "Dev" and rank "Lead" this gives " / Dev" and "[Lead]"; with an empty team
            // the rank moves into the team text as " / Lead" and the rank text stays empty.
            String team = item.getTeam();
            String rankText = "";
            team = team.isEmpty() ? "" : " / " + team;
            String rank = item.getRank();
            if (!rank.isEmpty()) {
                if (team.isEmpty()) {
                    team = " / " + rank;
                } else {
                    rankText = "[" + rank + "]";
                }
            }
            binding.teamView.setText(team);
            binding.rankView.setText(rankText);
            binding.statusMessageView.setText(item.getStatusMessage());
            binding.nicknameView.setText(item.getNickname());
            // A new listener is made on each bind so a recycled row always reports the contact it
            // currently shows.
            binding.container.setOnClickListener(new ContactItemClickListener(this, item));
        }
    }

    @Override
    @NonNull
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ListItemContactBinding binding = ListItemContactBinding.inflate(
                LayoutInflater.from(viewGroup.getContext()),
                viewGroup,
                false
        );
        return new ContactViewHolder(binding);
    }

    /**
     * Only filteredItems is replaced, so later filtering still searches the list given to the
     * constructor; it does nothing until an adapter is attached.
     */
    @BindingAdapter("bind:item")
    public static void bindItems(RecyclerView recyclerView, ArrayList<Contact> items) {
        ContactAdapter adapter = (ContactAdapter) recyclerView.getAdapter();
        if (adapter != null) adapter.setItems(items);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int i) {
        if (this.filteredItems != null) {
            holder.bind(this.filteredItems.get(i), i);
        }
    }

    /**
     * A null list is ignored and keeps the current rows.
     */
    void setItems(ArrayList<Contact> items) {
        if (items != null) {
            this.filteredItems = items;
            notifyDataSetChanged();
        }
    }

    /**
     * ArrayList allows repeats, so checking the same number twice needs two unchecks to clear it.
     */
    public void check(String employeeNo) {
        this.checkedIds.add(employeeNo);
        notifyDataSetChanged();
    }

    public SearchType getSearchType() {
        return searchType;
    }

    /**
     * Does not re-run the filter; the new type takes effect on the next filter call.
     */
    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }
}
