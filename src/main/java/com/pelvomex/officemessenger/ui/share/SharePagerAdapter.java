/*
 * Pager for the share screen with two fixed tabs: member selection at position 0 and the room list
 * at position 1, both titled from the activity's string resources. It returns the fragment
 * instances given to its constructor instead of creating new ones. As a result, the fragments the
 * pager shows are the same objects the caller holds.
 */
package com.pelvomex.officemessenger.ui.share;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberFragment;

class SharePagerAdapter extends FragmentStatePagerAdapter {
    private final ActivityShare activity;
    private final SelectMemberFragment memberFragment;
    private final RoomListFragment roomFragment;

    SharePagerAdapter(FragmentManager fm, final ActivityShare activity, SelectMemberFragment selectMemberFragment, RoomListFragment roomListFragment) {
        super(fm);
        this.activity = activity;
        this.memberFragment = selectMemberFragment;
        this.roomFragment = roomListFragment;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return memberFragment;
            case 1:
                return roomFragment;
            default:
                // Not reached while getCount returns 2; a blank fragment keeps the method from
                // returning null.
                return new Fragment();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.Message_Title);
            case 1:
                return activity.getString(R.string.Chat_Title);
        }
        // Positions outside the two tabs get an empty title.
        return "";
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem and getPageTitle.
        return 2;
    }
}
