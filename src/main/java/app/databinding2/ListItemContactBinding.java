/*
 * Declares the binding for a member search row. It holds nine views, from the root container to
 * the status message text, plus a bindable Contact in mItem. The constructor only stores the views
 * it is given. The three-argument inflate forwards to the four-argument form with the default
 * component, and that form inflates layout_search_member and returns its binding.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.search.Contact;

/**
 * Holds the views of one member search result (layout_search_member), together with the
 * bindable Contact item.
 */
public abstract class ListItemContactBinding extends ViewDataBinding {
  /**
   * The row's root. The implementation fills it from slot 0, so it is the same view as getRoot().
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatImageView photo;

  @NonNull
  public final AppCompatImageView photoOverlay;

  @NonNull
  public final AppCompatImageView statusIcon;

  @NonNull
  public final AppCompatTextView nicknameView;

  @NonNull
  public final AppCompatTextView teamView;

  @NonNull
  public final AppCompatTextView rankView;

  @NonNull
  public final AppCompatTextView statusMessageView;

  /**
   * Written by setItem in the implementation. It is null until a Contact is set.
   */
  @Bindable
  protected Contact mItem;

  /**
   * Each argument lands in the field of the same name. Several share AppCompatImageView or
   * AppCompatTextView, so passing two in swapped order still compiles but shows data in the wrong
   * view.
   */
  protected ListItemContactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, AppCompatCheckBox checkBox, AppCompatImageView photo,
      AppCompatImageView photoOverlay, AppCompatImageView statusIcon,
      AppCompatTextView nicknameView, AppCompatTextView teamView, AppCompatTextView rankView,
      AppCompatTextView statusMessageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.checkBox = checkBox;
    this.photo = photo;
    this.photoOverlay = photoOverlay;
    this.statusIcon = statusIcon;
    this.nicknameView = nicknameView;
    this.teamView = teamView;
    this.rankView = rankView;
    this.statusMessageView = statusMessageView;
  }

  /**
   * When attachToRoot is false, root only provides layout parameters and the row is not added to
   * it.
   */
  @NonNull
  public static ListItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; the four-argument form is deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates layout_search_member and returns its binding.
    return ViewDataBinding.<ListItemContactBinding>inflateInternal(inflater, R.layout.layout_search_member, root, attachToRoot, bindingComponent);
  }
}
