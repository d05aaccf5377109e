/*
 * Shows the members linked to a message in a RecyclerView, with an integer mode picking both which
 * rows load and how each row shows its date and delete views. loadMembers looks the message up by
 * key and takes its readers, unread members or attachments lists. setMemberIds builds rows from id
 * strings, and setModeAndReload can swap in the SessionState departments. A tap on a delete icon
 * only reaches the MemberListRemoveCallback through ItemDeleteClickListener; the list itself
 * changes only when removeItem is called.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.message.ReadReceipt;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;

import com.pelvomex.officemessenger.ui.main.message.MemberListRemoveCallback;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;

class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> {

    /**
     * Row data for every mode; only the user key of each receipt is read when binding.
     */
    private ArrayList<ReadReceipt> items = new ArrayList<>();
    private final Context context;
    /**
     * Mode values used here: 5 (readers, unread and attachments combined, with read times shown),
     * 6, 7, 12 (single lists), and 9 (delete icon shown). Any other value shows names and photos
     * only.
     */
    private int mode = 0;
    /**
     * Read by ItemDeleteClickListener through the holder's adapter field; it may stay null, in
     * which case delete taps do nothing.
     */
    MemberListRemoveCallback listener;

    MemberListAdapter(Context context) {
        this.context = context;
    }

    private Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MemberViewHolder v, int position) {
        v.bind((ReadReceipt) getItem(position), position);
    }

    /**
     * Only mode 5 replaces the rows, with the SessionState departments. Any other mode keeps the
     * current rows and only changes how they bind on the redraw.
     */
    public void setModeAndReload(int mode, long messageKey) {
        this.mode = mode;
        if (this.mode == 5) {
            items.clear();
            items.addAll(SessionState.getDepartments());
        }
        notifyDataSetChanged();
    }

    public void loadMembers(int mode, long messageKey) {
        this.mode = mode;

        // The key is searched among received messages first and then among sent ones.
        MessageItem message = MessengerDatabase.findMessage(messageKey);
        if (message == null) {
            message = MessengerDatabase.findSentMessage(messageKey);
        }
        // Mode 5 takes the readers list, then appends the unread members and then the attachments,
        // so readers come first. For a mode other than 5, 6, 7 or 12, the old rows stay and are
        // only redrawn.
        if (this.mode == 5) {
            items = message.getReaders();

            ArrayList<ReadReceipt> unreadItems = message.getUnreadMembers();
            items.addAll(unreadItems);

            ArrayList<ReadReceipt> unReceivedItems = message.getAttachments();
            items.addAll(unReceivedItems);
        } else if (this.mode == 6) {
            items = message.getReaders();
        } else if (this.mode == 7) {
            items = message.getUnreadMembers();
        } else if (this.mode == 12) {
            items = message.getAttachments();
        }
        notifyDataSetChanged();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_message_memberlist, parent, false);
        return new MemberViewHolder(v);
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        // outer adapter, read by the delete click listener
        final MemberListAdapter adapter = MemberListAdapter.this;

        private final AppCompatImageView profileView;
        private final AppCompatTextView nameView;
        private final AppCompatTextView dateView;
        private final AppCompatImageView deleteView;

        MemberViewHolder(View itemView) {
            super(itemView);
            profileView = itemView.findViewById(R.id.ivProfile);
            nameView = itemView.findViewById(R.id.tvName);
            dateView = itemView.findViewById(R.id.tvDate);
            deleteView = itemView.findViewById(R.id.tvDelete);
        }

        void bind(ReadReceipt receipt, int position) {
            long userKey = receipt.getUserKey();
            OrganizationMember member = OrganizationCache.getMember(userKey);

            // Members without a profile picture get the default photo drawable.
            if (member.isProfile()) {
                TextUtil.loadMemberProfileThumbnail(profileView, userKey, member.getThumbnailUrl());
            } else {
                profileView.setImageResource(R.drawable.main_bg_photo_default);
            }

            nameView.setText(member.getDisplayLabel());

            // Rows are recycled, so every branch sets the visibility of both the date and the
            // delete views. Otherwise a row bound in one mode would keep the other mode's views.
            if (mode == 9) {
                dateView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                // The listener keeps the position passed to bind, so it is only correct until the
                // rows shift; removeItem rebinds the rows that follow for that reason.
                deleteView.setOnClickListener(new ItemDeleteClickListener(this, position));
            } else if (mode == 5) {
                // Only a read receipt shows its formatted read time; unread rows hide the date.
                if (receipt.isRead()) {
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(AppUtils.formatTimestamp(receipt.getReadTime()));
                } else {
                    dateView.setVisibility(View.GONE);
                }
                deleteView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each id string becomes a receipt carrying only a user key. A non-numeric id makes
     * Long.parseLong throw NumberFormatException, leaving the rows already added in the list.
     */
    public void setMemberIds(int mode, ArrayList<String> memberIds) {
        items.clear();
        this.mode = mode;

        for (int i = 0; i < memberIds.size(); i++) {
            ReadReceipt obj = new ReadReceipt();
            obj.setUserKey(Long.parseLong(memberIds.get(i)));

            items.add(obj);
        }
        notifyDataSetChanged();
    }


    /**
     * After removing, the rows from position to the end are rebound, so their delete listeners get
     * their new positions. For example, removing 2 of 5 rebinds positions 2 and 3, which were 3
     * and 4 before.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void setItemListener(MemberListRemoveCallback listener) {
        this.listener = listener;
    }
}
