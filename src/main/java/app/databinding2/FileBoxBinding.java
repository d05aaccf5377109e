/*
 * Gives typed access to the views of one inflated file box row, so a row is filled through icon,
 * fileName, fileSize, date and memberName instead of looking views up by id. An instance comes
 * from inflate, which inflates the layout and returns the binding; each view reference is set once
 * when the object is built and never reassigned.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

/**
 * Holds the views of one file box row (layout_filebox): the file icon, the file name, the
 * extension and size line, the send date and the member name.
 */
public abstract class FileBoxBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView fileName;

  @NonNull
  public final AppCompatTextView fileSize;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final AppCompatTextView memberName;

  /**
   * Abstract, so only a subclass builds it; the root view and local field count go to
   * ViewDataBinding, and each view is kept in its final field as passed.
   */
  protected FileBoxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, AppCompatTextView fileName, AppCompatTextView fileSize,
      AppCompatTextView date, AppCompatTextView memberName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.date = date;
    this.memberName = memberName;
  }

  /**
   * Three-argument form, forwarding to the four-argument one with DataBindingUtil's default
   * binding component so callers need not supply one.
   */
  @NonNull
  public static FileBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FileBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates layout_filebox and returns its binding.
    return ViewDataBinding.<FileBoxBinding>inflateInternal(inflater, R.layout.layout_filebox, root, attachToRoot, bindingComponent);
  }
}
