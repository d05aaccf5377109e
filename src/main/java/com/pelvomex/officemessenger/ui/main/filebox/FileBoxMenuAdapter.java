/*
 * Shows the people linked to one file-box entry as a list with a single header row on top. The
 * constructor turns each member key into an OrganizationMember through OrganizationCache, and
 * every position after 0 maps back to that list shifted by one. The header shows a sender or
 * receiver title, picked by the isSender flag, and the member count. Each member row gets a photo,
 * the display name and title and detail strings built from the member's main relation in
 * OrganizationCache, in a form chosen by SessionState.getMemberViewType().
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.FileBoxHeaderMenuBinding;
import app.databinding2.FileBoxMenuBinding;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.List;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class FileBoxMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only picks the header's title string; member rows do not read it.
     */
    private boolean isSender;
    private Context context;

    /**
     * Each key is resolved through OrganizationCache.getMember. The items field is initialised
     * before this body runs, even though it is declared below.
     */
    public FileBoxMenuAdapter(Context context, List<Long> items, boolean isSender) {
        this.isSender = isSender;
        this.context = context;
        // One row per key, in the given order; a key that appears twice gives two rows.
        for (long memberKey : items) {
            this.items.add(OrganizationCache.getMember(memberKey));
        }
    }

    private ArrayList<OrganizationMember> items = new ArrayList<>();

    /**
     * Position 0 is the header, so adapter position 1 maps to items[0], and position n to
     * items[n-1].
     */
    private OrganizationMember getItem(int position) {
        return this.items.get(position-1);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty key list still shows the header, with a
        // count of 0.
        return this.items.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            OrganizationMember item = getItem(position);
            ((ItemViewHolder) holder).bind(item, position);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(this.isSender);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is only returned for position 0 by getItemViewType, so exactly one header holder
        // is bound per list.
        if (viewType == 0) {
            FileBoxHeaderMenuBinding binding = FileBoxHeaderMenuBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new HeaderViewHolder(binding);
        } else {
            FileBoxMenuBinding binding = FileBoxMenuBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemViewHolder(binding);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        FileBoxHeaderMenuBinding binding;

        HeaderViewHolder(FileBoxHeaderMenuBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(boolean isSender) {
            this.binding.tvTitle.setText(context.getString(isSender ? R.string.FileBox_Header_SenderMember : R.string.FileBox_Header_ReceiveMember));
            // Subtracting the header gives the member count; with three members getItemCount() is
            // 4 and the header shows 3.
            this.binding.tvCount.setText(String.valueOf(getItemCount() - 1));
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        FileBoxMenuBinding binding;

        ItemViewHolder(FileBoxMenuBinding binding)  {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(OrganizationMember item, int position) {
            this.binding.setVariable(1, item);
            // The last row hides backgroundView. With three members getItemCount() is 4, so only
            // the row at position 3 matches 4 - 1.
            this.binding.backgroundView.setVisibility(position == (getItemCount() - 1) ? View.GONE : View.VISIBLE);
            // Holders are recycled, so the default photo is set first and an earlier member's
            // picture cannot linger while the thumbnail loads or when there is none.
            this.binding.squircleView.setImageResource(R.drawable.main_bg_photo_default);
            if (item.isProfile()) {
                TextUtil.loadMemberProfileThumbnail(this.binding.squircleView, item.getMemberKey(), item.getThumbnailUrl());
            } else {
                this.binding.squircleView.setImageResource(R.drawable.main_bg_photo_default);
            }

            // All three strings start empty, so a view type other than 0, 1 or 2, or a blank name,
            // leaves its text field empty.
            String secondItemString = "";
            String title = "";
            String subtitle = "";
            // 멤버의 아이템 그룹 정보 정리
            if(SessionState.getMemberViewType() == 0) {
                // View type 0 uses both names. With group name "Sales" and order name "Lead", the
                // subtitle is " / Sales" and the second string "[Lead]". With no group name, the
                // order name moves into the subtitle as " / Lead".
                OrganizationAssignment user = OrganizationCache.getMainRelation(item.getMemberKey());
                String groupName = OrganizationCache.getRankName(user.getGroupKey());
                if (!groupName.isEmpty()) {
                    subtitle = " / " + groupName;

                    String orderName = OrganizationCache.getRoleName(user.getOrderKey());
                    if (!orderName.isEmpty())
                        secondItemString = "[" + orderName + "]";
                } else {
                    String orderName = OrganizationCache.getRoleName(user.getOrderKey());
                    if (!orderName.isEmpty())
                        subtitle = " / " + orderName;
                }

            }
            else if(SessionState.getMemberViewType() == 1) {
                OrganizationAssignment user = OrganizationCache.getMainRelation(item.getMemberKey());
                // View type 1 shows only the group name, and the second string stays empty.
                String groupName = OrganizationCache.getRankName(user.getGroupKey());
                if (!groupName.isEmpty())
                    subtitle = " / " + groupName;
            }
            else if(SessionState.getMemberViewType() == 2) {
                OrganizationAssignment user = OrganizationCache.getMainRelation(item.getMemberKey());
                // View type 2 shows only the order name, and the second string stays empty.
                String orderName = OrganizationCache.getRoleName(user.getOrderKey());
                if(!orderName.isEmpty())
                    subtitle = " / " + orderName;
            }

            // The title comes from the record for the rank key in group map 0. If its sort order
            // is not 1 and is itself a key in that map, that record's name is prefixed as "Parent
            // / Rank". With no record, the title stays empty.
            OrganizationAssignment relation = OrganizationCache.getMainRelation(item.getMemberKey());

            if (OrganizationCache.getGroupMap(0).containsKey(relation.getRankKey())) {
                OrganizationRecord dept = OrganizationCache.getGroupMap(0).get(relation.getRankKey());

                // 멤버의 직급/직위 정보 정리
                String titString = dept.getName();
                // The sort order is used as a key into the same map. For a record "Team A" whose
                // sort order 5 is a key for "HQ", the title becomes "HQ / Team A". A sort order of
                // 1 leaves it as "Team A".
                long key = dept.getSortOrder();
                if (key != 1 && OrganizationCache.getGroupMap(0).containsKey(key))
                    titString = OrganizationCache.getGroupMap(0).get(key).getName() + " / " + titString;
                title = titString;
            }

            // Every field is set on every bind, even to an empty string, so a recycled row never
            // keeps text from the member it showed before.
            this.binding.detailText.setText(subtitle);
            this.binding.countText.setText(secondItemString);
            this.binding.titleText.setText(title);
            this.binding.subtitleText.setText(item.getDisplayName());
        }

    }
}
