/*
 * Data-binding holder for the item_file_box_menu layout, exposing its squircle view, content
 * layout, background view and four text views as final fields set once by the constructor. The
 * inflate overloads create the layout and its binding in one step. The shorter one supplies
 * DataBindingUtil's default component and delegates to the longer one, which calls
 * ViewDataBinding.inflateInternal with this layout.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.projectlib.SquircleView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;

public abstract class FileBoxMenuBinding extends ViewDataBinding {
  @NonNull
  public final SquircleView squircleView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView detailText;

  @NonNull
  public final AppCompatTextView countText;

  /**
   * Bindable OrganizationMember for the layout's expressions; no setter is declared in this class,
   * so only a subclass writes it.
   */
  @Bindable
  protected OrganizationMember mItem;

  /**
   * The views arrive already resolved from the inflated layout; _localFieldCount goes to
   * ViewDataBinding, which sizes its tracking of observable fields from it.
   */
  protected FileBoxMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquircleView squircleView, LinearLayout contentLayout, View backgroundView,
      AppCompatTextView titleText, AppCompatTextView subtitleText, AppCompatTextView detailText,
      AppCompatTextView countText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.squircleView = squircleView;
    this.contentLayout = contentLayout;
    this.backgroundView = backgroundView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.countText = countText;
  }

  @NonNull
  public static FileBoxMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FileBoxMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FileBoxMenuBinding>inflateInternal(inflater, R.layout.item_file_box_menu, root, attachToRoot, bindingComponent);
  }
}
