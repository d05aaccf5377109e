/*
 * Binds one row of the organization tree drawer. mapBindings collects the root rootLayout and
 * eight child views; they are cast in slot order and stored in OrgLeftDrawerBinding's fields. The
 * layout has no variables, so setVariable refuses every id. executeBindings only clears the dirty
 * flag raised by the constructor's invalidateAll and sets no view content.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

public class OrgLeftDrawerBindingImpl extends OrgLeftDrawerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root view rootLayout, tagged "layout/item_org_left_drawer_0". The other
        // views are found by their ids.
        sViewsWithIds = new SparseIntArray();
        // These slot numbers fix the cast order in the private constructor: profileView is 1 and
        // stateImage is 8. Slot 0 is reserved for the root.
        sViewsWithIds.put(R.id.profileView, 1);
        sViewsWithIds.put(R.id.dotImage, 2);
        sViewsWithIds.put(R.id.groupImage, 3);
        sViewsWithIds.put(R.id.profileLogoutView, 4);
        sViewsWithIds.put(R.id.nameText, 5);
        sViewsWithIds.put(R.id.rankText, 6);
        sViewsWithIds.put(R.id.roleText, 7);
        sViewsWithIds.put(R.id.stateImage, 8);
    }

    /**
     * Every bit is set until the constructor's invalidateAll writes 0x1, so the binding reports
     * pending bindings from the start.
     */
    private long mDirtyFlags = -1L;
    public OrgLeftDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root and the 8 id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private OrgLeftDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // rootLayout is bindings[0], the tagged root. The seven image and text casts after it must
        // match the view types in item_org_left_drawer, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            );
        // Clears the root's layout tag once mapBindings has placed it in slot 0.
        this.rootLayout.setTag(null);
        // Tags the root with this binding so it can be found from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single flag this layout uses. requestRebind schedules executeBindings, which
                // resets it to 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings has run after construction or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable exists, so any id yields false.
        boolean variableSet = true;
        // The layout declares no variables.
        variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change is never handled.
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
