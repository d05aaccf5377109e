/*
 * Gives typed access to the six views of the profile header layout and inflates that layout
 * through the data binding library. Both inflate forms end in ViewDataBinding.inflateInternal on
 * R.layout.layout_link_item_header, which returns the binding made for the inflated tree.
 * HeaderBindingImpl in this package finds the views in that tree and passes them to the
 * constructor here, so the fields are set once and never change.
 */
package b.view.layout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

/**
 * Holds the views of the own-profile header of the Etc tab (layout_link_item_header).
 */
public abstract class HeaderBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout profileLayout;

  @NonNull
  public final AppCompatImageView profileImage;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView groupText;

  @NonNull
  public final AppCompatTextView bracketText;

  @NonNull
  public final AppCompatTextView subText;

  /**
   * The views arrive already found in the inflated tree; _localFieldCount is the number of
   * observed fields, which HeaderBindingImpl passes as 0.
   */
  protected HeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout profileLayout, AppCompatImageView profileImage, AppCompatTextView nameText,
      AppCompatTextView groupText, AppCompatTextView bracketText, AppCompatTextView subText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.profileLayout = profileLayout;
    this.profileImage = profileImage;
    this.nameText = nameText;
    this.groupText = groupText;
    this.bracketText = bracketText;
    this.subText = subText;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; the four-argument form is deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, and the returned binding's root
   * is not added to it.
   */
  @NonNull
  @Deprecated
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates layout_link_item_header and returns its binding.
    return ViewDataBinding.<HeaderBinding>inflateInternal(inflater, R.layout.layout_link_item_header, root, attachToRoot, bindingComponent);
  }
}
