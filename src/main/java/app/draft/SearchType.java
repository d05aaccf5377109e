/*
 * Search option kinds whose display text comes from a string-array resource indexed by ordinal.
 */
package app.draft;

import android.content.res.Resources;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.solution.R;

public enum SearchType {
    ALL, NAME, DEPARTMENT, PHONE, EMAIL;

    public static int getOptionCount() {
        return 5;
    }

    /**
     * Indexes values(), so an ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static SearchType fromOrdinal(int ordinal) {
        return values()[ordinal];
    }

    @Override
    public String toString() {
        Resources resources = OMMan.getAppContext().getResources();
        // EMAIL, ordinal 4, reads the fifth array entry, so the array needs at least five.
        return resources.getStringArray(R.array.Organization_Search_Hint_Array)[ordinal()];
    }
}
