/*
 * Header fragment that shows the selected ids in a horizontal RecyclerView backed by
 * MemberAdapter. The starting ids come from the fragment arguments. The public methods forward to
 * the adapter and then redraw every row. A tap on a row goes through MemberSelectListener, which
 * removes the id here and tells listener.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.draft.ShareMode;

import com.pelvomex.officemessenger.projectlib.anim.CustomItemAnimator;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

public class MemberListFragment extends Fragment {

    private MemberAdapter adapter;

    /**
     * Set by SelectMemberFragment.onAttachFragment. MemberSelectListener dereferences it on every
     * row tap.
     */
    SelectMemberListener listener;

    public static MemberListFragment newInstance(ArrayList<String> members) {
        MemberListFragment fragment = new MemberListFragment();

        Bundle args = new Bundle();

        // A null list leaves the key out of the arguments.
        if (members != null)
            args.putStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString(), members);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every public mutator uses adapter, which exists only after onCreateView, so they must not be
     * called before the view is created.
     */
    public void addMember(String memberId, boolean scroll) {
        adapter.addMember(memberId, scroll);
        // A full redraw after the adapter's own targeted notification.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the adapter, then appends memberIds. For example, header ["1","2"] with ["3"] ends as
     * ["3"].
     */
    public void setMembers(ArrayList<String> memberIds) {
        adapter.clearMembers();
        adapter.addMembers(memberIds);
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.common_recylce_view, container, false);
        RecyclerView recylcerView = rootView.findViewById(R.id.rv_select_member);
        recylcerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recylcerView.setItemAnimator(new CustomItemAnimator());

        // newInstance always sets arguments, so the adapter is normally created here.
        if (getArguments() != null) {
            ArrayList<String> members = getArguments().getStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString());
            // The adapter keeps this argument list and edits it in place, so header adds and
            // removes write into the list that was passed to newInstance.
            adapter = new MemberAdapter(getActivity(), recylcerView, members);
            adapter.setSelectListener(new MemberSelectListener(this));
            recylcerView.setAdapter(adapter);
        }
        return rootView;
    }

    public void setListener(SelectMemberListener listener) {
        this.listener = listener;
    }

    public void clearMembers() {
        adapter.clearMembers();
        adapter.notifyDataSetChanged();
    }

    public void removeMember(String memberId) {
        adapter.removeMember(memberId);
        adapter.notifyDataSetChanged();
    }
}
