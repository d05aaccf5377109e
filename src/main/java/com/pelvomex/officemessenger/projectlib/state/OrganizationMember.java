/*
 * Holds a member's identity, contact details, presence state and profile flags, and builds display
 * strings and profile paths from them. getDisplayName, getDisplayLabel and getPlainName format the
 * name by inOffice and bot. The first two fetch a localized resign suffix from the app context
 * when the member is not in office. getThumbnailUrl and getProfileUrl append the member id to
 * paths taken from FilePaths. setState narrows any input to one of five known states, and
 * setProfile clears a pending profile request.
 */
package com.pelvomex.officemessenger.projectlib.state;

import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.solution.R;

public class OrganizationMember {

    private long memberKey = 0;

    private String memberId = "";

    /**
     * Starts false, so a new member shows the resign suffix in getDisplayName until
     * setInOffice(true) is called.
     */
    private boolean inOffice = false;

    private boolean bot = false;

    private String memberName = "";

    private String initial = "";

    private String email = "";

    private String mobilePhone = "";

    private String stateMessage = "";

    private String telePhone = "";

    /**
     * Starts as "Logout", the same value setState falls back to, so a member never given a state
     * reads the same as one given an unknown state.
     */
    private String state = "Logout";

    private boolean profile = false;

    private boolean profileRequest = false;

    private boolean deleted = false;

    public void setMemberKey ( long nKey ) {
        memberKey = nKey;
    }

    public void setInOffice ( boolean bInOffice ) {
        inOffice = bInOffice;
    }

    public void setMemberId ( String strMemberId ) {
        memberId = strMemberId;
    }

    public void setMemberName ( String strName ) {
        memberName = strName;
    }

    public String getMemberId ( ) {
        return  memberId;
    }

    public long getMemberKey ( ) {
        return  memberKey;
    }

    /**
     * An in-office member gets the bare name. Anyone else gets the name followed by the localized
     * resign text in parentheses; for example, name "A" gives "A(<resign text>)". The
     * out-of-office branch needs the app context to be available.
     */
    public String getDisplayName(){
        if( inOffice )
            return memberName;

        return String.format( "%s(%s)", memberName ,  OMMan.getAppContext().getString( R.string.MemberResign ) );
    }

    public void setTelePhone ( String strTelePhone ) {
        telePhone = strTelePhone;
    }

    /**
     * Joins the path and the member id with nothing between them. With the default empty id, the
     * result is the bare path.
     */
    public String getThumbnailUrl(){
        return FilePaths.getMemberProfileThumbnailPath() + getMemberId();
    }

    public String getMobilePhone ( ) {
        return mobilePhone;
    }

    public String getMemberName ( ) {
        return  memberName;
    }

    public String getState ( ) {
        return  state;
    }

    public String getStateMessage ( ) {
        return stateMessage;
    }

    public String getTelePhone ( ) {
        return telePhone;
    }

    public boolean isBot ( ) {
        return bot;
    }

    public boolean isInOffice ( ) {
        return inOffice;
    }

    public boolean isProfile ( ) {
        return profile;
    }

    public boolean isProfileRequest ( ) {
        return profileRequest;
    }

    public boolean isDeleted ( ) {
        return  deleted;
    }

    @Override
    public String toString ( ) {
        // Prints every field except deleted, under labels that differ from the field names.
        return "OrganizationMemberData{" +
                "m_nMemberKey=" + memberKey +
                ", m_strMemberID='" + memberId + '\'' +
                ", m_bInOffice=" + inOffice +
                ", m_bBot=" + bot +
                ", m_strMemberName='" + memberName + '\'' +
                ", m_strInitial='" + initial + '\'' +
                ", m_strEmail='" + email + '\'' +
                ", m_strMobilePhone='" + mobilePhone + '\'' +
                ", m_strStateMessage='" + stateMessage + '\'' +
                ", m_strTelePhone='" + telePhone + '\'' +
                ", m_strState='" + state + '\'' +
                ", m_bProfile=" + profile +
                ", m_bProfileRequest=" + profileRequest +
                '}';
    }

    public void setBot ( boolean bBot ) {
        bot = bBot;
    }

    /**
     * Checks bot first, so a bot that is not in office still shows only its name. Otherwise an
     * out-of-office member gets the resign suffix, and an in-office member gets the id in
     * parentheses; for example, name "A" with id "a1" gives "A(a1)".
     */
    public String getDisplayLabel(){
        if( bot )
            return memberName;

        if( false == inOffice )
            return String.format("%s(%s)", memberName, OMMan.getAppContext().getString( R.string.MemberResign ) );

        return String.format("%s(%s)", memberName, memberId );
    }

    public String getEmail ( ) {
        return  email;
    }

    public String getInitial ( ) {
        return  initial;
    }

    public void setMobilePhone ( String strMobilePhone ) {
        mobilePhone = strMobilePhone;
    }

    // Unknown states fall back to "Logout"
    public void setState ( String strState ) {
        // Each comparison puts the literal on the left, so null is handled without an exception.
        // The match is case-sensitive, so null, "pc" and "" all end up as "Logout".
        if( "PC".equals( strState ) )
            state = "PC";
        else if("Mobile".equals( strState ))
            state = "Mobile";
        else if("LeftSeat".equals( strState ))
            state = "LeftSeat";
        else if("Push".equals( strState ))
            state = "Push";
        else
            state = "Logout";
    }

    /**
     * Built the same way as getThumbnailUrl, but from a different FilePaths path.
     */
    public String getProfileUrl(){
        return FilePaths.getMemberProfilePath() + getMemberId();
    }

    public void setEmail ( String strtValue ) {
        email =  strtValue;
    }

    // Setting the profile clears any pending profile request
    public void setProfile ( boolean bProfile ) {
        setProfileRequest( false );
        profile = bProfile;
    }

    public void setProfileRequest ( boolean bData ) {
        profileRequest = bData;
    }

    public void setDeleted ( boolean bDeleted ) {
        deleted = bDeleted;
    }

    /**
     * Both branches format the name alone, so the result is memberName whatever inOffice holds.
     */
    public String getPlainName(){
        if( inOffice )
            return String.format( "%s",memberName );

        return  String.format( "%s",  memberName );
    }

    public void setStateMessage ( String strStateMessage ) {
        stateMessage = strStateMessage;;
    }

    public void setInitial ( String strIntial ) {
        initial = strIntial;
    }
}
