/*
 * Searches the members of the organization selected when the view is created. It builds a flat
 * list of contacts from OrganizationCache once and hands it to ContactAdapter. Each text edit runs
 * the adapter's filter with this fragment as the FilterListener, and onFilterComplete then shows
 * or hides the empty view. Tapping the title opens a choice of SearchType labels, and onConfirm
 * maps the chosen label back to its type and searches again. The results list, its backdrop and
 * the clear icon are hidden whenever the trimmed text is empty.
 */
package com.pelvomex.officemessenger.ui.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding2.SearchBinding;
import app.draft.SearchType;
import app.draft.ShareMode;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.orgadapter.OrgTreeUtils;
import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfile;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Member search above an organization view. The results cover every member assignment of the
 * organization shown, minus the hidden ids, filtered by ContactFilter on the chosen SearchType.
 * With a SelectMemberListener a tap adds or removes the member from the selection; without one it
 * opens the member's profile.
 */
public class SearchFragment extends Fragment implements ContactSelectListener, TextWatcher, View.OnClickListener, AlertDialogs.StringCallback, Filter.FilterListener {

    private SearchBinding binding;
    private ContactAdapter adapter;
    private ArrayList<String> selectedIds;
    private ArrayList<String> hiddenIds;
    private SelectMemberListener listener;

    /**
     * selectedIds are shown checked (null: no check boxes), hiddenIds are left out of the results.
     * The lists are kept by reference, so the selection stays shared with the caller.
     */
    public static SearchFragment newInstance(ArrayList<String> selectedIds, ArrayList<String> hiddenIds, boolean share) {
        SearchFragment fragment = new SearchFragment();
        // Only non-null lists are put into the bundle. An absent key comes back as null from
        // getStringArrayList in onCreateView, which keeps the null meaning of each list.
        Bundle bundle = new Bundle();
        if (selectedIds != null)
            bundle.putStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString(), selectedIds);
        if (hiddenIds != null)
            bundle.putStringArrayList(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), hiddenIds);
        bundle.putBoolean(ShareMode.SHARE_MODE.toString(), share);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSelectMemberListener(SelectMemberListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The lists are read every time the view is created, so a recreated view gets the same
        // selection and hidden ids.
        if (getArguments() != null) {
            selectedIds = getArguments().getStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString());
            hiddenIds = getArguments().getStringArrayList(ShareMode.ARR_STR_HIDDEN_MEMBER.toString());
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search_view, container, false);

        // The contacts are built once per view creation, for the organization selected at that
        // moment.
        adapter = new ContactAdapter(this, loadContacts(OrganizationCache.getSelectedIndex(), hiddenIds), selectedIds);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);

        // The title and the hint always show the same label; onConfirm updates both together.
        binding.titleText.setText(adapter.getSearchType().toString());
        binding.titleLayout.setOnClickListener(this);
        binding.searchEdit.setHint(adapter.getSearchType().toString());
        binding.searchEdit.addTextChangedListener(this);
        binding.searchDeleteIcon.setOnClickListener(this);
        // The edit text starts empty, so the results start hidden.
        showResults(false);

        return binding.getRoot();
    }

    /**
     * One contact per member assignment in organization level, skipping hidden member ids.
     */
    static ArrayList<Contact> loadContacts(int level, ArrayList<String> hiddenIds) {
        // One contact is made per relation, not per member. Example: if member 7 belongs to
        // departments 3 and 5, two contacts are made, with deptId 3 and 5 and the same employee
        // number 7.
        ArrayList<Contact> contacts = new ArrayList<>();
        // Nothing to search before the organization is loaded.
        if (OrganizationCache.getOrganizationCount() <= level) return contacts;
        HashMap<Long, ArrayList<OrganizationViewRelation>> relations = OrganizationCache.getRelationMap(level);
        for (Map.Entry<Long, ArrayList<OrganizationViewRelation>> entry : relations.entrySet()) {
            String department = OrgTreeUtils.getDeptName(level, entry.getKey());
            for (OrganizationViewRelation relation : entry.getValue()) {
                long memberKey = relation.getMemberKey();
                // Hidden ids are compared as decimal strings of the member key, the same form
                // onItemClick uses for selection ids.
                if (hiddenIds != null && hiddenIds.contains(String.valueOf(memberKey))) continue;

                OrganizationMember member = OrganizationCache.getMember(memberKey);
                OrganizationAssignment assignment = OrganizationCache.getMainRelation(memberKey);
                Contact contact = new Contact();
                // The employee number holds the member key, which onItemClick later uses as both
                // the selection id and the profile key.
                contact.setEmployeeNo(memberKey);
                contact.setMemberId(relation.getRelationKey());
                contact.setDeptId(entry.getKey());
                contact.setName(member.getMemberId());
                contact.setNickname(member.getDisplayName());
                // Initial sounds of the name, so the name search also matches them.
                contact.setPosition(member.getInitial());
                contact.setDepartment(department);
                // Team and rank come from the member's main assignment. A member listed under a
                // second department still shows the values of the main one.
                contact.setTeam(OrganizationCache.getRankName(assignment.getGroupKey()));
                contact.setRank(OrganizationCache.getRoleName(assignment.getOrderKey()));
                contact.setOfficePhone(member.getTelePhone());
                contact.setMobilePhone(member.getMobilePhone());
                contact.setEmail(member.getEmail());
                contact.setConnectionType(member.getState());
                contact.setOnline(member.isProfile());
                contact.setStatusMessage(member.getStateMessage());
                contacts.add(contact);
            }
        }
        return contacts;
    }

    // Results, their white backdrop and the empty view show only while there is search text.
    private void showResults(boolean searching) {
        binding.recyclerView.setVisibility(searching ? View.VISIBLE : View.GONE);
        binding.whiteBackground.setVisibility(searching ? View.VISIBLE : View.GONE);
        binding.searchDeleteIcon.setVisibility(searching ? View.VISIBLE : View.GONE);
        // While searching, the empty view is left alone, because only onFilterComplete knows
        // whether any result matched.
        if (!searching) binding.emptySearchView.setVisibility(View.GONE);
    }

    private void search() {
        // Trimming makes whitespace-only input count as empty. Example: "  " becomes "", so the
        // results are hidden and the filter runs with "", which resets the adapter's list.
        String text = binding.searchEdit.getText() == null ? "" : binding.searchEdit.getText().toString().trim();
        showResults(text.length() > 0);
        // Filter runs its work asynchronously and calls onFilterComplete on the main thread once
        // the results are published.
        adapter.getFilter().filter(text, this);
    }

    @Override
    public void onFilterComplete(int count) {
        // The text is checked again because it may have been cleared while the filter ran. Without
        // this check, a late result could show the empty view over a cleared search.
        if (binding.searchEdit.getText() != null && binding.searchEdit.getText().toString().trim().length() > 0)
            binding.emptySearchView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit searches again, including the setText("") made by the clear icon, which in
        // this way hides the results.
        search();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.searchDeleteIcon) {
            binding.searchEdit.setText("");
            TextUtil.hideKeyboard(getActivity());
        } else if (v == binding.titleLayout) {
            // The labels are listed in ordinal order. onConfirm maps a label back by comparing its
            // text, so the first type whose label matches wins.
            CharSequence[] types = new CharSequence[SearchType.getOptionCount()];
            for (int i = 0; i < types.length; i++) {
                types[i] = SearchType.fromOrdinal(i).toString();
            }
            AlertDialogs.showSequenceChoice(this, getActivity(), types);
        }
    }

    /**
     * The chosen search type label; the search runs again with it.
     */
    @Override
    public void onConfirm(String label) {
        // If no label matches, the type, title and results all stay unchanged.
        for (int i = 0; i < SearchType.getOptionCount(); i++) {
            SearchType type = SearchType.fromOrdinal(i);
            if (type.toString().equals(label)) {
                adapter.setSearchType(type);
                binding.titleText.setText(label);
                binding.searchEdit.setHint(label);
                search();
                return;
            }
        }
    }

    @Override
    public void onItemClick(Contact contact) {
        // The id is the member key as a string, the same form used in selectedIds and hiddenIds.
        String id = String.valueOf(contact.getEmployeeNo());
        if (listener == null) {
            Intent intent = new Intent(getActivity(), ActivityMemberProfile.class);
            intent.putExtra("MemberKey", contact.getEmployeeNo());
            if (getActivity() != null) {
                getActivity().startActivityForResult(intent, 10);
            }
            return;
        }

        // The tree picker shares its selection list with this fragment and updates it through the
        // listener; the drawer picker hands over a copy, which is kept in step here.
        if (selectedIds != null && selectedIds.contains(id)) {
            listener.removeMember(id);
            adapter.uncheck(id);
        } else {
            listener.addMember(id, true);
            // After addMember, a shared selection list already holds the id, so a redraw is
            // enough. A copied list still lacks it, so the adapter marks the id itself. When
            // selectedIds is null there are no check boxes, and the code only redraws.
            if (selectedIds != null && !selectedIds.contains(id)) adapter.check(id);
            else adapter.notifyDataSetChanged();
        }
    }
}
