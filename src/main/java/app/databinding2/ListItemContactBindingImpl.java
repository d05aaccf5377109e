/*
 * Binds a member search row. Nine views are looked up once and all are handed to
 * ListItemContactBinding; the root itself becomes the container field. A Contact arrives through
 * setVariable id 1 or through setItem and is kept in mItem. executeBindings writes nothing to the
 * views and only clears the flag that invalidateAll set, so the item is stored but not displayed
 * here.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

public class ListItemContactBindingImpl extends ListItemContactBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings gets null for them.
        sIncludes = null;
        // Slot 0 is the root view container, tagged "layout/layout_search_member_0". The other
        // views are found by their ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.checkBox, 1);
        sViewsWithIds.put(R.id.photo, 2);
        sViewsWithIds.put(R.id.photoOverlay, 3);
        sViewsWithIds.put(R.id.statusIcon, 4);
        sViewsWithIds.put(R.id.nicknameView, 5);
        sViewsWithIds.put(R.id.teamView, 6);
        sViewsWithIds.put(R.id.rankView, 7);
        sViewsWithIds.put(R.id.statusMessageView, 8);
    }

    /**
     * Every bit is set at first, which keeps hasPendingBindings true until the constructor's
     * invalidateAll writes 0x2.
     */
    private long mDirtyFlags = -1L;
    public ListItemContactBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root and the 8 id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ListItemContactBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // container comes from slot 0 because the root is the container, so this class keeps no
        // separate root field. Slots 1 to 8 follow the ids mapped above.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            );
        // Clears the root's layout tag through the container field, since both are the same view.
        this.container.setTag(null);
        // Puts this binding on the root as its tag for later lookup.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses bit 0x2, not 0x1. setItem sets no bit, so this call is the only thing here
                // that marks the binding dirty.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between invalidateAll and the next executeBindings.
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
            // A non-Contact value throws ClassCastException here. A null is accepted and stored.
            setItem((com.pelvomex.officemessenger.ui.main.search.Contact) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.pelvomex.officemessenger.ui.main.search.Contact Item) {
        // Assigns the field only; no rebind is requested, so no view changes.
        this.mItem = Item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field can report a change.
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
