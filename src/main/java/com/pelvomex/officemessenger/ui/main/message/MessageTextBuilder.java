/*
 * Builds the HTML text quoted below a reply or forward: three line breaks, a header, two more
 * breaks and the original message's HTML body. The header comes from the session's reply title
 * text. When that text is null or empty, a localized answer or forwarding line names the sender.
 * When it contains a bar, it is a template whose OMFrom, OMTo, OMCC and OMSendDate tokens are
 * replaced. formatMemberName renders each member named in the template according to the session's
 * reply title type.
 */
package com.pelvomex.officemessenger.ui.main.message;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.message.ReadReceipt;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.solution.R;

import app.draft.SortKey;
import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.Locale;
import app.util.AppUtils;

public class MessageTextBuilder {
    /**
     * type 1 picks the answer wording and any other value picks forwarding. A reply title text that
     * is non-empty but has no "|" adds no header at all, only the line breaks and the body.
     */
    static String buildMessageText(MessageItem message, long type) {
        StringBuilder messageTextBuilder = new StringBuilder();
        messageTextBuilder.append("</br></br></br>");
        String replyTitleText = SessionState.getMessageReplyTitleText();
        // The default header is bold and colored, and the chosen string resource receives the
        // sender's display name as its single format argument.
        if (StringUtil.isNullOrEmpty(replyTitleText)) {
            messageTextBuilder
                .append("<font color=\"#0059a6\" size=\"2\"><b>")
                .append(String.format(Locale.getDefault(),
                    OMMan.getAppContext().getString(
                        (1 == type)? R.string.Message_Send_Answer_Text: R.string.Message_Send_Forwarding_Text),
                    OrganizationCache.getMember(message.getSenderKey()).getDisplayName()))
            .append("</b></font>");
        } else if (SessionState.getMessageReplyTitleText().contains("|")) {
            // The bar is escaped because split takes a regular expression, and a bare bar would
            // split between every character.
            String[] splitArray = SessionState.getMessageReplyTitleText().split("\\|");
            String format = null;
            // The first piece is the CC fragment, the second is the template, and any later pieces
            // are ignored. With no unread members, the fragment is cut out of the template, so
            // "CC: OMCC|From OMFrom CC: OMCC" becomes "From OMFrom ".
            if (splitArray.length >= 2) {
                String ccString = splitArray[0];
                format = splitArray[1];
                if (message.getUnreadMembers().size() == 0) {
                    format = format.replace(ccString, "");
                }
            } else {
                // A reply title text that ends in the bar splits into one piece, because split drops
                // trailing empty strings. The whole string, bar included, is then used as the
                // template.
                format = SessionState.getMessageReplyTitleText();
            }
            // Every OMFrom in the template is replaced, because String.replace replaces all
            // occurrences.
            format = format.replace("OMFrom", formatMemberName(message.getSenderKey()));
            // Readers fill OMTo, each followed by "; ", so two readers give "A; B; ". With no
            // readers, the token is left in the text.
            if (message.getReaders().size() > 0) {
                StringBuilder readerStringBuilder = new StringBuilder();
                for (ReadReceipt member : message.getReaders()) {
                    readerStringBuilder.append(formatMemberName(member.getUserKey()));
                    readerStringBuilder.append("; ");
                }
                format = format.replace("OMTo", readerStringBuilder.toString());
            }
            // Unread members fill OMCC the same way. With none, this replacement is skipped and
            // only the fragment removal above applies.
            if (message.getUnreadMembers().size() > 0) {
                StringBuilder unreadStringBuilder = new StringBuilder();
                for (ReadReceipt member : message.getUnreadMembers()) {
                    unreadStringBuilder.append(formatMemberName(member.getUserKey()));
                    unreadStringBuilder.append("; ");
                }
                format = format.replace("OMCC", unreadStringBuilder.toString());
            }
            format = format.replace("OMSendDate", AppUtils.formatTimestamp(message.getSendDate()));
            messageTextBuilder.append(format);
        }
        // The original body follows two breaks, whatever header was built.
        messageTextBuilder.append("</br></br>").append(message.getHtmlText());
        return messageTextBuilder.toString();
    }

    /**
     * Formats one member by the display setting from SessionState. The first matching SortKey
     * wins, and a value matching none of them returns the bare name. Rank comes from getRankName,
     * role from getRoleName, and the id from the member's member id.
     */
    private static String formatMemberName(long memberKey) {
        String rankString;

        String nameString = OrganizationCache.getMember(memberKey).getDisplayName();
        rankString = OrganizationCache.getRankName(memberKey);
        String roleString = OrganizationCache.getRoleName(memberKey);
        String idString = OrganizationCache.getMember(memberKey).getMemberId();
        // Group map 0 is looked up by the member key. Without a record, groupString is null and
        // NAME_ID_GROUP drops the group part.
        OrganizationRecord record = OrganizationCache.getGroupMap(0)
            .get(memberKey);
        String groupString = (null != record)? record.getName(): null;

        if (SortKey.RANK.getValue() == SessionState.getMessageReplyTitleType()) {
            return StringUtil.isNullOrEmpty(rankString)?
                nameString: String.format("%s/%s", nameString, rankString);
        }
        else if (SortKey.ROLE.getValue() == SessionState.getMessageReplyTitleType()) {
            // ROLE gives "N[Ro]", or "N" without a role.
            return StringUtil.isNullOrEmpty(roleString)? 
                nameString: String.format("%s[%s]", nameString, roleString);
        }
        else if (SortKey.RANK_ROLE.getValue() == SessionState.getMessageReplyTitleType()) {
            // RANK_ROLE gives "N" when both rank and role are empty, "N[Ro]" when only the rank is
            // empty, and "N/R[Ro]" otherwise.
            if (StringUtil.isNullOrEmpty(rankString) && StringUtil.isNullOrEmpty(roleString))
                return nameString;

            return StringUtil.isNullOrEmpty(rankString)?
                String.format("%s[%s]", nameString, roleString):
                String.format("%s/%s[%s]", nameString, rankString, roleString);
        }
        else if (SortKey.RANK_ROLE_MEMBERID.getValue() == SessionState.getMessageReplyTitleType()) {
            // RANK_ROLE_MEMBERID covers all four cases: "N<I>", "N[Ro]<I>", "N/R<I>" and
            // "N/R[Ro]<I>".
            if (StringUtil.isNullOrEmpty(rankString) && StringUtil.isNullOrEmpty(roleString))
                return String.format("%s<%s>", nameString, idString);

            return StringUtil.isNullOrEmpty(rankString)?
                String.format("%s[%s]<%s>", nameString, roleString, idString):
                StringUtil.isNullOrEmpty(roleString)?
                String.format("%s/%s<%s>", nameString, rankString, idString):
                String.format("%s/%s[%s]<%s>", nameString, rankString, roleString, idString);
        }
        else if (SortKey.NAME_ID_GROUP.getValue() == SessionState.getMessageReplyTitleType()) {
            // NAME_ID_GROUP gives "N(I)", or "N(I)/G" when there is a group name.
            return StringUtil.isNullOrEmpty(groupString)?
                String.format("%s(%s)", nameString, idString):
                String.format("%s(%s)/%s", nameString, idString, groupString);
        }
        // Name with rank and role, followed by all group names and, if required, the member id
        else if (SortKey.RANK_ROLE_GROUP_MEMBERID.getValue() == SessionState.getMessageReplyTitleType() ||
            SortKey.RANK_ROLE_GROUP.getValue() == SessionState.getMessageReplyTitleType()) {
            // Both group types start like RANK_ROLE_MEMBERID without the id, then add group names.
            // The first group follows "/" and the rest follow ",", as in "N/R[Ro]/G1,G2".
            StringBuilder stringBuilder = new StringBuilder();
            if (StringUtil.isNullOrEmpty(rankString) && StringUtil.isNullOrEmpty(roleString))
                stringBuilder.append(nameString);
            else {
                stringBuilder.append((StringUtil.isNullOrEmpty(rankString))?
                String.format("%s[%s]", nameString, roleString):
                (StringUtil.isNullOrEmpty(roleString))?
                String.format("%s/%s", nameString, rankString):
                String.format("%s/%s[%s]", nameString, rankString, roleString));
            }

            // A relation whose rank key has no record in group map 0 adds nothing.
            ArrayList<OrganizationAssignment> relations = MessengerDatabase.getRelationsByMember(memberKey);
            // With no relations, only the name part remains, plus the id for the MEMBERID variant.
            if (relations.size() > 0) {
                boolean firstGroup = true;
                for (int i=0; i < relations.size(); i++) {
                    OrganizationRecord groupRecord = OrganizationCache.getGroupMap(0)
                        .get(relations.get(i).getRankKey());
                    if (null != groupRecord) {
                        stringBuilder.append(firstGroup? "/": ",");
                        firstGroup = false;
                        stringBuilder.append(groupRecord.getName());
                    }
                }
            }

            // Only the MEMBERID variant ends with "<I>", placed after the groups.
            if (SortKey.RANK_ROLE_GROUP_MEMBERID.getValue() == SessionState.getMessageReplyTitleType()) {
                stringBuilder.append("<");
                stringBuilder.append(idString);
                stringBuilder.append(">");
            }

            return stringBuilder.toString();
        }
        else if (SortKey.NAME_ID.getValue() == SessionState.getMessageReplyTitleType()) {
            // NAME_ID gives "N(I)".
            return String.format("%s(%s)", nameString, idString);
        }

        return nameString;
    }
}
