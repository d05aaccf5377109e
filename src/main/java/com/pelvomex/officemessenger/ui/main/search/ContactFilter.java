/*
 * Narrows the adapter's contact list to those matching a typed query, with the adapter's search
 * type choosing which fields are compared. The matching pass builds a new list from the adapter's
 * full items, and the publish step swaps that list into filteredItems and redraws. An empty query
 * gives an empty result, not the full list.
 */
package com.pelvomex.officemessenger.ui.main.search;

import android.text.TextUtils;
import android.widget.Filter;

import app.draft.SearchType;

import java.util.ArrayList;

class ContactFilter extends Filter {

    final ContactAdapter adapter;

    ContactFilter(ContactAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        ArrayList<Contact> resultList;
        // An empty or null query yields no rows at all.
        if (TextUtils.isEmpty(charSequence)) {
            resultList = new ArrayList();
        } else {
            ArrayList<Contact> filtered = new ArrayList();
            for (Contact item : adapter.items) {
                String lowerCase = charSequence.toString().toLowerCase();
                // Groups are tried in order and continue moves to the next contact after the first
                // hit, so under ALL a contact matching several fields is added only once.
                if (adapter.searchType == SearchType.ALL || adapter.searchType == SearchType.NAME) {
                    if ((!TextUtils.isEmpty(item.getPosition()) && item.getPosition().toLowerCase().contains(lowerCase)) ||
                            (!TextUtils.isEmpty(item.getNickname()) && item.getNickname().toLowerCase().contains(lowerCase)) ||
                            (!TextUtils.isEmpty(item.getName()) && item.getName().toLowerCase().contains(lowerCase)))
                    {
                        filtered.add(item);
                        continue;
                    }
                }
                if (adapter.searchType == SearchType.ALL || adapter.searchType == SearchType.PHONE) {
                    // Hyphens are removed only from the stored numbers, not from the query, so
                    // "02-123-4567" matches a query of "1234567".
                    if ((!TextUtils.isEmpty(item.getOfficePhone()) && item.getOfficePhone().replace("-", "").contains(lowerCase)) ||
                            (!TextUtils.isEmpty(item.getMobilePhone()) && item.getMobilePhone().replace("-", "").contains(lowerCase)))
                    {
                        filtered.add(item);
                        continue;
                    }
                }
                if (adapter.searchType == SearchType.ALL || adapter.searchType == SearchType.DEPARTMENT) {
                    if ((!TextUtils.isEmpty(item.getDepartment()) && item.getDepartment().toLowerCase().contains(lowerCase))) {
                        filtered.add(item);
                        continue;
                    }
                }
                if (adapter.searchType == SearchType.ALL || adapter.searchType == SearchType.EMAIL) {
                    if ((!TextUtils.isEmpty(item.getEmail()) && item.getEmail().toLowerCase().contains(lowerCase))) {
                        filtered.add(item);
                        continue;
                    }
                }
            }
            resultList = filtered;
        }
        FilterResults results = new FilterResults();
        results.values = resultList;
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The result list replaces only filteredItems; items keeps the full list for the next
        // search.
        adapter.filteredItems = (ArrayList<Contact>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
