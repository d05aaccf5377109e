/*
 * Data-binding holder for a file detail screen, made of three action buttons, an icon, a user
 * list, date, error, name and size text views, and the root LinearLayout. A subclass passes all of
 * these in, and they are kept as final fields. The bound FileView is stored in mItem, and setItem
 * is abstract, so the implementing class decides how a new item triggers a rebind.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;

public abstract class FileDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnDown;

  @NonNull
  public final AppCompatButton btnForward;

  @NonNull
  public final AppCompatButton btnOpen;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final RecyclerView recycleUser;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvDateTitle;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final AppCompatTextView tvFileName;

  @NonNull
  public final AppCompatTextView tvFileSize;

  /**
   * Holds the FileView most recently given to setItem, which may be null.
   */
  @Bindable
  protected FileView mItem;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Views are assigned by parameter, so a subclass must pass them in exactly this order;
   * rootLayout comes last although it is declared after mItem.
   */
  protected FileDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnDown, AppCompatButton btnForward, AppCompatButton btnOpen,
      AppCompatImageView ivIcon, RecyclerView recycleUser, AppCompatTextView tvDate,
      AppCompatTextView tvDateTitle, TextView tvError, AppCompatTextView tvFileName,
      AppCompatTextView tvFileSize, LinearLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDown = btnDown;
    this.btnForward = btnForward;
    this.btnOpen = btnOpen;
    this.ivIcon = ivIcon;
    this.recycleUser = recycleUser;
    this.tvDate = tvDate;
    this.tvDateTitle = tvDateTitle;
    this.tvError = tvError;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.rootLayout = rootLayout;
  }

  public abstract void setItem(@Nullable FileView item);
}
