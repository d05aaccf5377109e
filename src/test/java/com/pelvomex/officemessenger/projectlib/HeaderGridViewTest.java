/*
 * Builds a three-column HeaderGridView with one header and four string items, measures it at 300
 * by 600 pixels, and checks the adapter the grid wraps around the one it was given. The header
 * takes a whole row of positions, so the items start at the first position of the next row.
 */
package com.pelvomex.officemessenger.projectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The emoticon grid's header takes a whole row; the items start on the next row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderGridViewTest {

    @Test
    public void headerFillsFirstRowAndItemsFollow() {
        HeaderGridView grid = new HeaderGridView(RuntimeEnvironment.getApplication());
        grid.setNumColumns(3);
        View header = new View(RuntimeEnvironment.getApplication());
        grid.addHeaderView(header);
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d")));
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));

        ListAdapter adapter = grid.getAdapter();
        // One header row of 3 columns plus 4 items gives 7 positions; items "a" to "d" sit at 3 to
        // 6.
        assertEquals(7, adapter.getCount());
        assertEquals("a", adapter.getItem(3));
        assertEquals("d", adapter.getItem(6));
        // Positions 0 to 2 belong to the header row and are disabled, so they cannot be clicked as
        // items.
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(2));
        assertTrue(adapter.isEnabled(3));

        // Position 0 returns a container whose first child is the header view itself.
        View first = adapter.getView(0, null, grid);
        assertEquals(header, ((ViewGroup) first).getChildAt(0));
        // Position 1 gets its own filler view, separate from the header's container.
        assertNotSame(first, adapter.getView(1, null, grid));
    }
}
