/*
 * Gives typed access to one link row: linkLayout is the row container and title and hostText its
 * two text lines, all fixed after construction. Rows come from inflate, which turns
 * layout_link_item into a view tree and returns the binding for it.
 */
package b.view.layout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

/**
 * Holds the views of one link row of the Etc tab (layout_link_item): the title and the host
 * or link title.
 */
public abstract class LinkItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout linkLayout;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView hostText;

  /**
   * Stores each passed view in its final field; the root and local field count go to
   * ViewDataBinding.
   */
  protected LinkItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout linkLayout, AppCompatTextView title, AppCompatTextView hostText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linkLayout = linkLayout;
    this.title = title;
    this.hostText = hostText;
  }

  /**
   * Forwards to the four-argument form with the default component from DataBindingUtil, so call
   * sites never touch the deprecated overload.
   */
  @NonNull
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates layout_link_item and returns its binding.
    return ViewDataBinding.<LinkItemBinding>inflateInternal(inflater, R.layout.layout_link_item, root, attachToRoot, bindingComponent);
  }
}
