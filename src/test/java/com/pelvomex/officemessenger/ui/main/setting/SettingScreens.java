package com.pelvomex.officemessenger.ui.main.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationSearchFilter;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationSearchOptions;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationQueryBuilder;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.lock.ActivityLock;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import org.robolectric.shadows.ShadowActivity;

/** Test helper (not a test): drives the settings list, its sub-screens and the PIN pad as a person would. */
public final class SettingScreens {

    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private SettingScreens() {
    }

    /** Etc tab → menu icon → the settings list. */
    public static ActivitySetting open(AppHarness h, ActivityMain main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        h.pump();
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        return (ActivitySetting) h.open(h.next(ActivitySetting.class, 5000));
    }

    /** Position of the row with that label in a settings-style list (-1 when not shown). */
    public static int find(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            String name = o instanceof OrganizationSearchOptions ? ((OrganizationSearchOptions) o).getName()
                    : o instanceof OrganizationSearchFilter ? ((OrganizationSearchFilter) o).getKeyword() : ((OrganizationQueryBuilder) o).getKeyword();
            if (label.equals(name)) return i;
        }
        return -1;
    }

    /** The row as the adapter shows it now. */
    public static View row(ListView list, String label) {
        int p = find(list, label);
        assertTrue("no row " + label, p >= 0);
        return list.getAdapter().getView(p, null, list);
    }

    public static void tap(AppHarness h, ListView list, String label) {
        int p = find(list, label);
        list.performItemClick(row(list, label), p, p);
        h.pump();
    }

    /** Taps the on/off switch of a row. */
    public static void flip(AppHarness h, ListView list, String label) {
        row(list, label).findViewById(R.id.switch1).performClick();
        h.pump();
    }

    public static void pin(AppHarness h, ActivityLock lock, String digits) {
        for (char c : digits.toCharArray()) lock.findViewById(DIGITS[c - '0']).performClick();
        h.pump();
    }

    /** As Android after a screen finishes: its result to the screen that asked for it (the harness destroys the finished one). */
    public static void deliver(AppHarness h, Activity parent, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(request, c.getResultCode(), c.getResultIntent());
        h.pump();
    }

    /** Turns the lock on from the settings list: the PIN entered twice on the lock screen. */
    public static void setPin(AppHarness h, ActivitySetting s, String pin) {
        ListView list = s.findViewById(R.id.lvSettingList);
        flip(h, list, s.getString(R.string.Setting_Security_PasswordUse));
        Intent request = h.next(ActivityLock.class, 5000);
        ActivityLock lock = (ActivityLock) h.open(request);
        pin(h, lock, pin);
        pin(h, lock, pin);
        deliver(h, s, request, lock);
    }
}
