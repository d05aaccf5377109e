/*
 * Inflates each layout in BINDINGS through DataBindingUtil and checks three things per row: the
 * binding has the expected class, the root view maps back to that same binding, and every view
 * field the binding declares is filled in. The fields are read by reflection up the class chain,
 * so a view the binding expects but the layout lacks shows up as a null field.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.test.core.app.ApplicationProvider;

import com.pelvomex.officemessenger.solution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Runs with a plain Application, so the app's own startup code does not run while the layouts are
 * inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewDataBinderMapperTest {

    /** Each data-binding layout and the binding its users expect from DataBindingUtil. */
    private static final Object[][] BINDINGS = {
            {R.layout.fragment_file_box_menu, app.databinding2.FileDetailBindingImpl.class},
            {R.layout.fragment_search_view, app.databinding2.SearchBindingImpl.class},
            {R.layout.item_file_box_header_menu, app.databinding2.FileBoxHeaderMenuBindingImpl.class},
            {R.layout.item_file_box_menu, app.databinding2.FileBoxMenuBindingImpl.class},
            {R.layout.item_org_left_drawer, app.databinding2.OrgLeftDrawerBindingImpl.class},
            {R.layout.item_org_right_drawer, app.databinding2.OrgRightDrawerBindingImpl.class},
            {R.layout.layout_filebox, app.databinding2.FileBoxBindingImpl.class},
            {R.layout.layout_link_button_item, app.databinding2.LinkButtonItemBindingImpl.class},
            {R.layout.layout_link_header, b.view.layout.databinding.LinkHeaderBindingImpl.class},
            {R.layout.layout_link_item, b.view.layout.databinding.LinkItemBindingImpl.class},
            {R.layout.layout_link_item_header, b.view.layout.databinding.HeaderBindingImpl.class},
            {R.layout.layout_search_member, app.databinding2.ListItemContactBindingImpl.class},
    };

    @Test
    public void everyLayoutInflatesToItsBindingWithAllViewsFound() throws Exception {
        // Inflating under an AppCompat theme gives the layouts the theme attributes their
        // AppCompat widgets read.
        ContextThemeWrapper context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_AppCompat_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        for (Object[] row : BINDINGS) {
            int layoutId = (Integer) row[0];
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, parent, false);
            // The resource entry name labels each assertion, so a failure names the layout instead
            // of an integer id.
            String name = context.getResources().getResourceEntryName(layoutId);
            assertEquals(name, row[1], binding.getClass());
            // The same binding instance comes back only if the binding registered itself on its
            // root view.
            assertSame(name, binding, DataBindingUtil.getBinding(binding.getRoot()));
            // Walks from the concrete class up to, but not including, ViewDataBinding. Fields from
            // intermediate generated classes are checked; ViewDataBinding's own fields are not.
            for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Static view fields are skipped because they belong to the class, not to this
                    // inflated instance. setAccessible lets private fields be read.
                    if (View.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        assertNotNull(name + "." + field.getName(), field.get(binding));
                    }
                }
            }
        }
    }
}
