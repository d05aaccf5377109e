/*
 * Exposes no child views: the header row has nothing to fill, so the binding only carries the
 * inflated root, reached through ViewDataBinding's getRoot().
 */
package b.view.layout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

/**
 * Binding of the static title row above the links of the Etc tab (layout_link_header).
 */
public abstract class LinkHeaderBinding extends ViewDataBinding {
  /**
   * Holds no view fields, so the constructor only forwards to ViewDataBinding.
   */
  protected LinkHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Uses DataBindingUtil's default component; pass a parent as root to get its layout params even
   * when attachToRoot is false.
   */
  @NonNull
  public static LinkHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LinkHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates layout_link_header and returns its binding.
    return ViewDataBinding.<LinkHeaderBinding>inflateInternal(inflater, R.layout.layout_link_header, root, attachToRoot, bindingComponent);
  }
}
