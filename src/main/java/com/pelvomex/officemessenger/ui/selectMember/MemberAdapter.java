/*
 * RecyclerView adapter for the header strip of selected member ids. Each row looks up the id in
 * OrganizationCache to show a name and a thumbnail or default photo. Tapping a row sends the id to
 * selectListener through MemberClickListener. The add, remove and clear methods change the list in
 * place and send a matching notification.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.callback.FormatProvider;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {
    /**
     * The caller's list, kept and mutated in place rather than copied.
     */
    private final List<String> members;
    private final Context context;

    /**
     * Package-visible so MemberClickListener reads it at click time. While it is null, taps do
     * nothing.
     */
    FormatProvider selectListener;

    private final RecyclerView recyclerView;
    /**
     * Starts at -1 so that position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public MemberAdapter(Context context, RecyclerView recyclerView, ArrayList<String> members) {
        this.context = context;
        this.members = members;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {

        // Each id must parse as a long, and the looked-up member is used without a null check, so
        // every id needs an entry in OrganizationCache.
        long lId = Long.parseLong(members.get(position));
        OrganizationMember o = OrganizationCache.getMember(lId);

        if (o.isProfile()) {
            TextUtil.loadMemberProfileThumbnail(holder.profileView, lId, o.getThumbnailUrl());
        } else {
            holder.profileView.setImageResource(R.drawable.main_bg_photo_default);
        }

        String name = o.getDisplayName();
        // A new listener is made on each bind so the click carries the id now shown in this
        // recycled row.
        holder.container.setOnClickListener(new MemberClickListener(this, lId));
        holder.nameView.setText(name);

        animateItemEntry(holder.itemView, position);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_top_selectmember, parent, false);
        return new MemberViewHolder(view);
    }

    /**
     * Removes only the first entry equal to memberId and then stops. An id that is not present
     * leaves the list unchanged.
     */
    public void removeMember(String memberId) {
        for (int i = 0; i < members.size(); i++) {
            if (!members.get(i).equals(memberId)) {
                continue;
            }

            members.remove(i);
            notifyItemRemoved(i);
            notifyItemRangeChanged(i, 0);
            break;
        }
    }

    public void clearMembers() {
        members.clear();
        notifyDataSetChanged();
    }

    /**
     * Duplicates are ignored. Scrolling to the new last row happens only when requested and a
     * RecyclerView was given.
     */
    public void addMember(String memberId, boolean scroll) {
        if (!members.contains(memberId)) {
            members.add(memberId);
            notifyItemInserted(members.size() - 1);

            if (recyclerView != null && scroll)
                recyclerView.getLayoutManager().scrollToPosition(members.size() - 1);
        }
    }

    /**
     * Unlike addMember, this appends without a duplicate check and always scrolls to the last row.
     */
    public void addMembers(ArrayList<String> memberIds) {
        members.addAll(memberIds);
        notifyDataSetChanged();
        recyclerView.getLayoutManager().scrollToPosition(members.size() - 1);
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final AppCompatTextView nameView;
        private final AppCompatImageView profileView;

        MemberViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_select_member);
            nameView = itemView.findViewById(R.id.tvName);
            profileView = itemView.findViewById(R.id.ivProfile);
        }
    }

    // Fades in each position only the first time it is bound
    private void animateItemEntry(View view, int position) {
        // lastAnimatedPosition only grows and is never reset by clearMembers. For example, after
        // five rows (last 4), a clear and three new rows, none of the three fade in.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_fade_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    public void setSelectListener(FormatProvider formatProvider) {
        this.selectListener = formatProvider;
    }
}
