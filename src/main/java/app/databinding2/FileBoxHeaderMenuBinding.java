/*
 * Holds the views of the item_file_box_header_menu layout as a data-binding object. The
 * constructor receives the two text views after a subclass has located them. The inflate methods
 * create the layout and its binding together: the shorter overload supplies the default binding
 * component, and the longer one asks ViewDataBinding.inflateInternal for a binding of this type.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

public abstract class FileBoxHeaderMenuBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView tvCount;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Bindable title value; this class declares no setter, so only a subclass writes it.
   */
  @Bindable
  protected String mTitle;

  protected FileBoxHeaderMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView tvCount, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCount = tvCount;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static FileBoxHeaderMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FileBoxHeaderMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FileBoxHeaderMenuBinding>inflateInternal(inflater, R.layout.item_file_box_header_menu, root, attachToRoot, bindingComponent);
  }
}
