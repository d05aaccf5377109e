/*
 * Maps this module's data-binding layouts to their binding classes for Android data binding.
 * getDataBinder turns a layout resource id into a small local number through layoutIds. It then
 * checks the view's tag against that layout's one expected tag string before constructing the
 * binding implementation. getLayoutId does the reverse lookup from tag string to resource id
 * through LayoutTagHolder, and convertBrIdToString resolves bindable property ids through
 * BrIdHolder. collectDependencies returns the data binding base-adapters mapper as the single
 * dependency.
 */
package app.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding2.FileBoxBindingImpl;
import app.databinding2.FileBoxHeaderMenuBindingImpl;
import app.databinding2.FileBoxMenuBindingImpl;
import app.databinding2.FileDetailBindingImpl;
import app.databinding2.LinkButtonItemBindingImpl;
import app.databinding2.ListItemContactBindingImpl;
import app.databinding2.OrgLeftDrawerBindingImpl;
import app.databinding2.OrgRightDrawerBindingImpl;
import app.databinding2.SearchBindingImpl;

import b.view.layout.databinding.HeaderBindingImpl;
import b.view.layout.databinding.LinkHeaderBindingImpl;
import b.view.layout.databinding.LinkItemBindingImpl;

import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewDataBinderMapper extends DataBinderMapper {
    /**
     * Local numbers for the handled layouts. They only need to be distinct and positive, because
     * getDataBinder treats 0, which SparseIntArray returns for a missing key, as a layout this
     * mapper does not handle.
     */
    private static final int LAYOUT_FRAGMENTFILEBOXMENU = 1;

    private static final int LAYOUT_FRAGMENTSEARCHVIEW = 2;

    private static final int LAYOUT_ITEMFILEBOXHEADERMENU = 3;

    private static final int LAYOUT_ITEMFILEBOXMENU = 4;

    private static final int LAYOUT_ITEMORGLEFTDRAWER = 5;

    private static final int LAYOUT_ITEMORGRIGHTDRAWER = 6;

    private static final int LAYOUT_LAYOUTFILEBOX = 7;

    private static final int LAYOUT_LAYOUTLINKBUTTONITEM = 9;

    private static final int LAYOUT_LAYOUTLINKHEADER = 10;

    private static final int LAYOUT_LAYOUTLINKITEM = 11;

    private static final int LAYOUT_LAYOUTLINKITEMHEADER = 12;

    private static final int LAYOUT_LAYOUTSEARCHMEMBER = 13;

    /**
     * Resource id to local number, filled once in the static block below; the initial capacity of
     * 12 matches the twelve entries put there.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(12);

    static {
        // Each resource id is paired with the constant for the same layout. A new layout therefore
        // needs a constant, an entry here, a case in getDataBinder and a tag in LayoutTagHolder,
        // or it will never be bound.
        layoutIds.put(R.layout.fragment_file_box_menu, LAYOUT_FRAGMENTFILEBOXMENU);
        layoutIds.put(R.layout.fragment_search_view, LAYOUT_FRAGMENTSEARCHVIEW);
        layoutIds.put(R.layout.item_file_box_header_menu, LAYOUT_ITEMFILEBOXHEADERMENU);
        layoutIds.put(R.layout.item_file_box_menu, LAYOUT_ITEMFILEBOXMENU);
        layoutIds.put(R.layout.item_org_left_drawer, LAYOUT_ITEMORGLEFTDRAWER);
        layoutIds.put(R.layout.item_org_right_drawer, LAYOUT_ITEMORGRIGHTDRAWER);
        layoutIds.put(R.layout.layout_filebox, LAYOUT_LAYOUTFILEBOX);
        layoutIds.put(R.layout.layout_link_button_item, LAYOUT_LAYOUTLINKBUTTONITEM);
        layoutIds.put(R.layout.layout_link_header, LAYOUT_LAYOUTLINKHEADER);
        layoutIds.put(R.layout.layout_link_item, LAYOUT_LAYOUTLINKITEM);
        layoutIds.put(R.layout.layout_link_item_header, LAYOUT_LAYOUTLINKITEMHEADER);
        layoutIds.put(R.layout.layout_search_member, LAYOUT_LAYOUTSEARCHMEMBER);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unregistered layout yields 0, skips the whole block and ends at the null return at
        // the bottom.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is the "layout/<name>_0" string that identifies the inflated layout. A view
            // without one cannot be matched, so it raises an error instead of returning null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag. Any other tag for a known layout, for example
            // "layout/layout_filebox_1", throws IllegalArgumentException naming the layout and the
            // tag received.
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGMENTFILEBOXMENU: {
                    // fragment_file_box_menu is bound with FileDetailBindingImpl. The class chosen
                    // in each case does not always follow the layout name, so renaming either side
                    // means checking this switch.
                    if ("layout/fragment_file_box_menu_0".equals(tag)) {
                        return new FileDetailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_file_box_menu is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSEARCHVIEW: {
                    if ("layout/fragment_search_view_0".equals(tag)) {
                        // fragment_search_view is bound with SearchBindingImpl.
                        return new SearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_search_view is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFILEBOXHEADERMENU: {
                    if ("layout/item_file_box_header_menu_0".equals(tag)) {
                        return new FileBoxHeaderMenuBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_file_box_header_menu is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFILEBOXMENU: {
                    if ("layout/item_file_box_menu_0".equals(tag)) {
                        return new FileBoxMenuBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_file_box_menu is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMORGLEFTDRAWER: {
                    if ("layout/item_org_left_drawer_0".equals(tag)) {
                        return new OrgLeftDrawerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_org_left_drawer is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMORGRIGHTDRAWER: {
                    if ("layout/item_org_right_drawer_0".equals(tag)) {
                        return new OrgRightDrawerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_org_right_drawer is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTFILEBOX: {
                    if ("layout/layout_filebox_0".equals(tag)) {
                        return new FileBoxBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_filebox is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTLINKBUTTONITEM: {
                    if ("layout/layout_link_button_item_0".equals(tag)) {
                        return new LinkButtonItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_link_button_item is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTLINKHEADER: {
                    if ("layout/layout_link_header_0".equals(tag)) {
                        return new LinkHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_link_header is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTLINKITEM: {
                    if ("layout/layout_link_item_0".equals(tag)) {
                        return new LinkItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_link_item is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTLINKITEMHEADER: {
                    if ("layout/layout_link_item_header_0".equals(tag)) {
                        // layout_link_item_header is bound with HeaderBindingImpl from the
                        // b.view.layout package, not from app.databinding2.
                        return new HeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_link_item_header is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTSEARCHMEMBER: {
                    if ("layout/layout_search_member_0".equals(tag)) {
                        // layout_search_member is bound with ListItemContactBindingImpl.
                        return new ListItemContactBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_search_member is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layouts missing from layoutIds, since every case above either returns
        // or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        // For a known layout this overload only checks that the first view carries a tag. It
        // builds no binding, so it returns null whether or not the layout is known.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same value returned for a tag absent from LayoutTagHolder;
        // "layout/layout_filebox_1", for example, also yields 0.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutTagHolder.tags.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for ids outside 0 to 3, so callers receive null for an
        // unknown id.
        String tmpVal = BrIdHolder.brNames.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for the single dependency added below, the mapper from the data binding
        // base-adapters library.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Bindable property names indexed by id. Holding them in a nested class means the table is
     * built only on the first convertBrIdToString call.
     */
    private static class BrIdHolder {
        static final SparseArray<String> brNames = new SparseArray<String>(5);
        static {
            // Id 0 is "_all", the name data binding uses when notifying that every property
            // changed.
            brNames.put(0, "_all");
            brNames.put(1, "item");
            brNames.put(2, "bIsGroup");
            brNames.put(3, "myList");
        }
    }

    /**
     * The reverse of the tag check in getDataBinder: each expected tag string maps to its layout
     * resource id, built lazily on the first getLayoutId call.
     */
    private static class LayoutTagHolder {
        static final HashMap<String, Integer> tags = new HashMap<String, Integer>(12);
        static {
            tags.put("layout/fragment_file_box_menu_0", R.layout.fragment_file_box_menu);
            tags.put("layout/fragment_search_view_0", R.layout.fragment_search_view);
            tags.put("layout/item_file_box_header_menu_0", R.layout.item_file_box_header_menu);
            tags.put("layout/item_file_box_menu_0", R.layout.item_file_box_menu);
            tags.put("layout/item_org_left_drawer_0", R.layout.item_org_left_drawer);
            tags.put("layout/item_org_right_drawer_0", R.layout.item_org_right_drawer);
            tags.put("layout/layout_filebox_0", R.layout.layout_filebox);
            tags.put("layout/layout_link_button_item_0", R.layout.layout_link_button_item);
            tags.put("layout/layout_link_header_0", R.layout.layout_link_header);
            tags.put("layout/layout_link_item_0", R.layout.layout_link_item);
            tags.put("layout/layout_link_item_header_0", R.layout.layout_link_item_header);
            tags.put("layout/layout_search_member_0", R.layout.layout_search_member);
        }
    }
}
