/*
 * Checks that a contact filter narrows an adapter's list according to the adapter's search type.
 * One helper builds contacts, another runs a single filter pass and reads back the adapter's
 * filtered list, and the test runs one query per search type against the same two contacts.
 */
package com.pelvomex.officemessenger.ui.main.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.draft.SearchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Member search: each search type matches its own fields, case-insensitively, phones without dashes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactSearchTest {

    private static Contact contact(String nickname, String department, String mobile, String office, String email) {
        Contact c = new Contact();
        c.setNickname(nickname);
        c.setDepartment(department);
        c.setMobilePhone(mobile);
        c.setOfficePhone(office);
        c.setEmail(email);
        return c;
    }

    private static String search(ContactAdapter adapter, SearchType type, String text) {
        adapter.setSearchType(type);
        ContactFilter filter = new ContactFilter(adapter);
        // performFiltering and publishResults run back to back on the test thread, so
        // filteredItems can be read right after without waiting for a worker.
        filter.publishResults(text, filter.performFiltering(text)); // as Filter does: results handed over on the UI thread
        StringBuilder found = new StringBuilder();
        // Each nickname is followed by ';', so an empty result reads as "" and the order of
        // matches stays visible.
        for (Contact c : adapter.filteredItems) found.append(c.getNickname()).append(';');
        return found.toString();
    }

    @Test
    public void matchesNamePhoneDepartmentAndEmailBySearchType() {
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact("Kim Minsu", "Sales", "010-1234-5678", "", "kim@alpha.com"));
        contacts.add(contact("Lee Sales", "Development", "", "02-555-0000", "lee@beta.com"));
        ContactAdapter adapter = new ContactAdapter(null, contacts, null);

        // "SALES" hits Kim through his department and Lee through her name, which shows that ALL
        // spans fields and ignores case.
        assertEquals("Kim Minsu;Lee Sales;", search(adapter, SearchType.ALL, "SALES"));
        assertEquals("Lee Sales;", search(adapter, SearchType.NAME, "sales"));
        assertEquals("Kim Minsu;", search(adapter, SearchType.DEPARTMENT, "sales"));
        // "0101234" matches "010-1234-5678" only once the dashes are dropped; "5550000" matches
        // Lee's office number the same way, so PHONE covers both numbers.
        assertEquals("Kim Minsu;", search(adapter, SearchType.PHONE, "0101234"));
        assertEquals("Lee Sales;", search(adapter, SearchType.PHONE, "5550000"));
        assertEquals("Lee Sales;", search(adapter, SearchType.EMAIL, "beta"));
        assertEquals("", search(adapter, SearchType.EMAIL, "sales"));
        // An empty query under ALL yields no rows rather than the full list.
        assertEquals("", search(adapter, SearchType.ALL, ""));
    }
}
