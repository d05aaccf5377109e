/*
 * Binds a list of Contact entries to the search layout's RecyclerView. mapBindings fills an
 * eight-slot array, the private constructor picks each view from it, and invalidateAll then marks
 * a full refresh. setItems, reached directly or through setVariable with id 3, stores the list,
 * sets dirty bit 0x1 and requests a rebind. executeBindings later clears the bits under the lock
 * and passes the list to ContactAdapter.bindItems.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

public class SearchBindingImpl extends SearchBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // IDs cover slots 2 to 7. Slot 0 is the root LinearLayout and slot 1 the RecyclerView, and
        // mapBindings finds both as bound views rather than by ID.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vEmptySearch_layout, 2);
        sViewsWithIds.put(R.id.llTitle, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.edit_search, 5);
        sViewsWithIds.put(R.id.ivSearchDelete, 6);
        sViewsWithIds.put(R.id.vWhiteBackground, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * All bits are set at start, so the binding counts as pending until its first executeBindings.
     */
    private long mDirtyFlags = -1L;
    public SearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private SearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[7]
            );
        // Clears the tags of the two bound views once mapping is done.
        this.recyclerView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            // The cast checks only that the value is an ArrayList; the element type is not
            // checked, so a list holding other objects gets through here.
            setItems((java.util.ArrayList<com.pelvomex.officemessenger.ui.main.search.Contact>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItems(@Nullable java.util.ArrayList<com.pelvomex.officemessenger.ui.main.search.Contact> Items) {
        this.mItems = Items;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property-change listeners that variable id 3 changed before the rebind is
        // scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.ArrayList<com.pelvomex.officemessenger.ui.main.search.Contact> items = mItems;

        // Either bit in 0x3 triggers the call, so both setItems and invalidateAll hand the current
        // list, which may be null, to bindItems.
        if ((dirtyFlags & 0x3L) != 0) {

            com.pelvomex.officemessenger.ui.main.search.ContactAdapter.bindItems(this.recyclerView, items);
        }
    }
    /* flag mapping
        flag 0 (0x1L): Items
        flag 1 (0x2L): null
    flag mapping end*/
}
