/*
 * Binds the file box menu item layout and accepts an OrganizationMember as its item variable. It
 * finds eight views, passes seven to FileBoxMenuBinding and keeps the root LinearLayout.
 * setVariable routes id 1 to setItem, which only stores the member in mItem. executeBindings reads
 * nothing from the item and writes to no view. Its one job is to clear the dirty flag that
 * invalidateAll sets.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

public class FileBoxMenuBindingImpl extends FileBoxMenuBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, tagged "layout/item_file_box_menu_0". The other views are
        // found by their ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.squircleView, 1);
        sViewsWithIds.put(R.id.contentLayout, 2);
        sViewsWithIds.put(R.id.backgroundView, 3);
        sViewsWithIds.put(R.id.titleText, 4);
        sViewsWithIds.put(R.id.subtitleText, 5);
        sViewsWithIds.put(R.id.detailText, 6);
        sViewsWithIds.put(R.id.countText, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts with every bit set until the constructor's invalidateAll writes 0x2.
     */
    private long mDirtyFlags = -1L;
    public FileBoxMenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root and the 7 id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FileBoxMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the slot numbers in sViewsWithIds. bindings[1] must be a SquircleView
        // and bindings[3] may be any View. If the layout's view types change and these casts do
        // not, construction fails with ClassCastException.
        super(bindingComponent, root, 0
            , (com.pelvomex.officemessenger.projectlib.SquircleView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag that mapBindings used to place the root in slot 0.
        this.mboundView0.setTag(null);
        // Keeps this binding as the root's tag, so it can be fetched again from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This binding raises bit 0x2 where the variable-less layouts use 0x1. setItem
                // leaves the flags alone, so after the first executeBindings, hasPendingBindings
                // stays false until the next invalidateAll.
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
        // 1 is the id of the item variable. Any other id is ignored and returns false.
        if (1 == variableId) {
            // A variable of another type fails this cast with ClassCastException. A null is passed
            // through and clears mItem.
            setItem((com.pelvomex.officemessenger.projectlib.state.OrganizationMember) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.pelvomex.officemessenger.projectlib.state.OrganizationMember Item) {
        // Only replaces the reference; no rebind is requested and no view changes.
        this.mItem = Item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so every change notice returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // No view is bound here, so this only clears the pending flags.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
