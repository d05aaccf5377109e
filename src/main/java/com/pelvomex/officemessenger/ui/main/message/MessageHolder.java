/*
 * Builds one message row for the message list and refills it for each MessageItem. The constructor
 * inflates layout_message once and keeps its child views. bind sets the names, text, date, icons,
 * read or unread styling and bookmark state. It also attaches fresh click listeners that carry the
 * message. Those listeners call back through the shared listener field, with action 0 for the item
 * and action 2 for both the bookmark area and the bookmark button.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;


import java.util.ArrayList;
import app.util.AppUtils;

public class MessageHolder implements MessageItemView {
    /**
     * Read by the click listeners created in bind, which forward taps through it.
     */
    final OnItemActionListener listener;

    private final AppCompatTextView nameText;
    private final AppCompatTextView messageText;
    private final AppCompatTextView dateText;
    private final AppCompatImageView messageIcon;
    private final AppCompatImageView importantIcon;
    private final AppCompatImageView attachIcon;
    private final LinearLayout itemLayout;
    private final LinearLayout unreadLine;
    private final LinearLayout bookmarkLayout;
    private final AppCompatImageButton bookmarkButton;
    private final View view;
    private final int viewType = 0;

    public MessageHolder(OnItemActionListener listener) {
        this.listener = listener;
        
        LayoutInflater inflater = (LayoutInflater)OMMan.getAppContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and not attached, so the row's root is returned as is and joins
        // a view tree only when a caller adds getView to a container.
        view = inflater.inflate(R.layout.layout_message, null, false);
        nameText = view.findViewById(R.id.tvName);
        messageText = view.findViewById(R.id.tvMessage);
        messageIcon = view.findViewById(R.id.ivMessage);
        importantIcon = view.findViewById(R.id.ivMessageImportant);
        dateText = view.findViewById(R.id.tvDate);
        attachIcon = view.findViewById(R.id.ivAttchFile);
        itemLayout = view.findViewById(R.id.llItem);
        unreadLine = view.findViewById(R.id.llUnreadLine);
        bookmarkLayout = view.findViewById(R.id.llBookMark);
        bookmarkButton = view.findViewById(R.id.ibBookMark);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(MessageItem message, boolean isSent) {
        StringBuilder memberNameBuilder = new StringBuilder();
        // When isSent is true, the row shows the sender's label. Otherwise it shows every
        // receiver's label joined by ", ", for example "A, B" for two receivers, and an empty name
        // for an empty receiver list.
        if (isSent) {
            memberNameBuilder.append(OrganizationCache.getMember(message.getSenderKey()).getDisplayLabel());
        } else {
            ArrayList<Long> memberKeys = message.getReceiveMemberKeys();
            for (int i=0; i < memberKeys.size(); i++) {
                OrganizationMember member = OrganizationCache.getMember(memberKeys.get(i));
                if (memberNameBuilder.length() > 0) {
                    memberNameBuilder.append(", ");
                }
                memberNameBuilder.append(member.getDisplayLabel());
            }
        }
        nameText.setText(memberNameBuilder.toString());
        String text = message.getText();
        messageText.setText(text);
        // This date is replaced further down for reserved messages, so that later step must stay
        // after this one.
        dateText.setText(AppUtils.formatDateOrTime(message.getSendDate()));
        // Visibility follows isAttachFile(). INVISIBLE keeps the icon's space, so the text does not
        // shift between rows.
        attachIcon.setVisibility((message.isAttachFile())? View.VISIBLE: View.INVISIBLE);
        // isImportant() true gives a normal typeface, the read colors and a hidden unread line.
        // False gives bold text, the unread colors and a visible line. Both branches set all three
        // texts, so a reused row drops its old style.
        if (message.isImportant()) {
            unreadLine.setVisibility(View.GONE);
            nameText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_Name));
            messageText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_Message));
            dateText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_Date));
            nameText.setTypeface(null, Typeface.NORMAL);
            messageText.setTypeface(null, Typeface.NORMAL);
            dateText.setTypeface(null, Typeface.NORMAL);
        } else {
            unreadLine.setVisibility(View.VISIBLE);
            nameText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_UnreadName));
            messageText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_UnreadMessage));
            dateText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_UnreadDate));
            nameText.setTypeface(null, Typeface.BOLD);
            messageText.setTypeface(null, Typeface.BOLD);
            dateText.setTypeface(null, Typeface.BOLD);
        }
        // The background tracks isBookmarked(), on or off.
        if (message.isBookmarked()) {
            bookmarkButton.setBackgroundResource(R.drawable.mes_b_bookmark_on);
        } else {
            bookmarkButton.setBackgroundResource(R.drawable.mes_b_bookmark_off);
        }
        // New listeners are made on each bind, so a reused row reports the message it now shows.
        // The bookmark area and the bookmark button both send action 2.
        bookmarkLayout.setOnClickListener(new MessageReadClickListener(this, message));
        bookmarkButton.setOnClickListener(new MessageBookmarkClickListener(this, message));
        // Reserved messages hide both bookmark controls and show the full timestamp from
        // formatTimestamp in place of formatDateOrTime.
        if (message.isReserved()) {
            bookmarkLayout.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
            dateText.setText(AppUtils.formatTimestamp(message.getSendDate()));
        } else {
            bookmarkLayout.setVisibility(View.VISIBLE);
            bookmarkButton.setVisibility(View.VISIBLE);
        }

        // Visibility follows isMarkedImportant().
        importantIcon.setVisibility((message.isMarkedImportant())? View.VISIBLE: View.GONE);
        // A read count of 1 shows the reply icon and 2 shows the delivery icon. A count of 0 or
        // below hides the icon, and counts above 2 show it with its image unchanged.
        if (message.getReadCount() > 0) {
            messageIcon.setVisibility(View.VISIBLE);
            if (message.getReadCount() == 1) {
                messageIcon.setImageResource(R.drawable.mes_ic_reply);
            } else if (message.getReadCount() == 2) {
                messageIcon.setImageResource(R.drawable.mes_ic_delivery);
            }
        } else {
            messageIcon.setVisibility(View.GONE);
        }
        // Taps anywhere on the item layout report action 0.
        itemLayout.setOnClickListener(new MessageItemClickListener(this, message));
    }
}
