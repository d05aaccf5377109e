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
 * Holds the views of one row of the organization tree drawer (item_org_left_drawer). A member
 * row shows the photo with its state dot and logout overlay and the name, rank and role texts;
 * a group row shows the name and the fold arrow in dotImage. stateImage is the check mark.
 */
public abstract class OrgLeftDrawerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppCompatImageView profileView;

  @NonNull
  public final AppCompatImageView dotImage;

  @NonNull
  public final AppCompatImageView groupImage;

  @NonNull
  public final AppCompatImageView profileLogoutView;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView rankText;

  @NonNull
  public final AppCompatTextView roleText;

  @NonNull
  public final AppCompatImageView stateImage;

  protected OrgLeftDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, AppCompatImageView profileView, AppCompatImageView dotImage,
      AppCompatImageView groupImage, AppCompatImageView profileLogoutView,
      AppCompatTextView nameText, AppCompatTextView rankText, AppCompatTextView roleText,
      AppCompatImageView stateImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.profileView = profileView;
    this.dotImage = dotImage;
    this.groupImage = groupImage;
    this.profileLogoutView = profileLogoutView;
    this.nameText = nameText;
    this.rankText = rankText;
    this.roleText = roleText;
    this.stateImage = stateImage;
  }

  @NonNull
  public static OrgLeftDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; the four-argument form is deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OrgLeftDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates item_org_left_drawer and returns its binding.
    return ViewDataBinding.<OrgLeftDrawerBinding>inflateInternal(inflater, R.layout.item_org_left_drawer, root, attachToRoot, bindingComponent);
  }
}
