/*
 * Holds a flat set of public counters and flags that start at zero or false, with toString as its
 * only method. Callers read and write the fields directly, so nothing keeps related values
 * consistent. A sync flag and the max key beside it, for example, agree only if the caller updates
 * both. toString prints every field in declaration order under a label with an m_n or m_b prefix
 * instead of the field name.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class VersionData {

    /**
     * No field has a range check or accessor, so any value a caller assigns, including a negative
     * one, is stored and printed unchanged.
     */
    public long groupVersion = 0;
    public long memberVersion = 0;
    public long rankVersion = 0;
    public long roleVersion = 0;
    public long relationVersion = 0;
    public long myListVersion = 0;

    public long memberProfileImageVersion = 0;

    public long roomListVersion = 0;
    public long roomMemberVersion = 0;
    public boolean unreadSync = false;

    public long roomProfileImageVersion = 0;
    public long chatPreviewVersion = 0;

    /**
     * chatSync, messageSync and fileSync each come before a matching MaxKey and DeleteVersion
     * field. The class does not link them, so code that changes one must set the others itself.
     */
    public boolean chatSync = false;
    public long chatMaxKey = 0;
    public long chatDeleteVersion = 0;

    public boolean messageSync = false;
    public long messageMaxKey = 0;
    public long messageReadVersion = 0;
    public long messageDeleteVersion = 0;
    public long messageReceiveDeleteVersion = 0;

    public long noteVersion = 0;
    public long noticeVersion = 0;
    public long noticeReadVersion = 0;

    public boolean fileSync = false;
    public long fileMaxKey = 0;
    public long fileDeleteVersion = 0;

    public long noticePopupVersion = 0;

    public long messageMinVersion = 0;
    public long chatMinVersion = 0;
    public long resetVersion = 0;

    @Override
    public String toString() {
        // The labels are not the field names: chatPreviewVersion is printed as
        // m_nChatPreviewVerstion, spelled exactly so, and searches of this text must use the
        // labels. A new instance prints as VersionData{m_nGroupVersion=0, m_nMemberVersion=0, and
        // so on, with m_bUnreadSync=false.
        return "VersionData{" +
                "m_nGroupVersion=" + groupVersion +
                ", m_nMemberVersion=" + memberVersion +
                ", m_nRankVersion=" + rankVersion +
                ", m_nRoleVersion=" + roleVersion +
                ", m_nRelationVersion=" + relationVersion +
                ", m_nMyListVersion=" + myListVersion +
                ", m_nMemberProfileImageVersion=" + memberProfileImageVersion +
                ", m_nRoomListVersion=" + roomListVersion +
                ", m_nRoomMemberVersion=" + roomMemberVersion +
                ", m_bUnreadSync=" + unreadSync +
                ", m_nRoomProfileImageVersion=" + roomProfileImageVersion +
                ", m_nChatPreviewVerstion=" + chatPreviewVersion +
                ", m_bChatSync=" + chatSync +
                ", m_nChatMaxKey=" + chatMaxKey +
                ", m_nChatDeleteVersion=" + chatDeleteVersion +
                ", m_bMessageSync=" + messageSync +
                ", m_nMessageMaxKey=" + messageMaxKey +
                ", m_nMessageReadVersion=" + messageReadVersion +
                ", m_nMessageDeleteVersion=" + messageDeleteVersion +
                ", m_nMessageReceiveDeleteVersion=" + messageReceiveDeleteVersion +
                ", m_nNoteVersion=" + noteVersion +
                ", m_nNoticeVersion=" + noticeVersion +
                ", m_nNoticeReadVersion=" + noticeReadVersion +
                ", m_bFileSync=" + fileSync +
                ", m_nFileMaxKey=" + fileMaxKey +
                ", m_nFileDeleteVersion=" + fileDeleteVersion +
                ", m_nNoticePopupVersion=" + noticePopupVersion +
                ", m_nMessageMinVersion=" + messageMinVersion +
                ", m_nChatMinVersion=" + chatMinVersion +
                ", m_nResetVersion=" + resetVersion +
                '}';
    }
}
