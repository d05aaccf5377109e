/*
 * Gives typed access to one cell of the link button grid: after inflate, llBackground, icon, title
 * and rightLine are ready to fill. The view references are set once in the constructor and stay
 * fixed for the life of the binding, which belongs to the inflated root view.
 */
package app.databinding2;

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
 * Holds the views of one menu button cell of the Etc tab grid (layout_link_button_item): the
 * clickable llBackground with icon and title, and the divider on its right.
 */
public abstract class LinkButtonItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llBackground;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final View rightLine;

  /**
   * Only a subclass can call this; each view argument is stored as given, in the same order as the
   * fields.
   */
  protected LinkButtonItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llBackground, AppCompatImageView icon, AppCompatTextView title, View rightLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llBackground = llBackground;
    this.icon = icon;
    this.title = title;
    this.rightLine = rightLine;
  }

  /**
   * Entry point that avoids the deprecated overload by passing DataBindingUtil's default
   * component; with attachToRoot true and a non-null root, the cell is added to that parent as
   * LayoutInflater does.
   */
  @NonNull
  public static LinkButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates layout_link_button_item and returns its binding.
    return ViewDataBinding.<LinkButtonItemBinding>inflateInternal(inflater, R.layout.layout_link_button_item, root, attachToRoot, bindingComponent);
  }
}
