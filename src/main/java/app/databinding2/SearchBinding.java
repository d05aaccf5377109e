/*
 * Data-binding holder for a search screen. It keeps the result list, search field, delete icon,
 * title row and text, empty-result view and background view as final fields, set once from a
 * subclass's constructor. The bound list of Contact entries is stored in mItems. This class
 * declares no setter or inflate method, so creating the binding and assigning the list are left to
 * a subclass.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.ui.main.search.Contact;

import java.util.ArrayList;

public abstract class SearchBinding extends ViewDataBinding {
  @Bindable
  protected ArrayList<Contact> mItems;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatEditText searchEdit;

  @NonNull
  public final AppCompatImageView searchDeleteIcon;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final View emptySearchView;

  @NonNull
  public final View whiteBackground;

  /**
   * Views must be passed in parameter order, as each is stored straight into its field.
   */
  protected SearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, AppCompatEditText searchEdit, AppCompatImageView searchDeleteIcon,
      LinearLayout titleLayout, AppCompatTextView titleText, View emptySearchView,
      View whiteBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.searchEdit = searchEdit;
    this.searchDeleteIcon = searchDeleteIcon;
    this.titleLayout = titleLayout;
    this.titleText = titleText;
    this.emptySearchView = emptySearchView;
    this.whiteBackground = whiteBackground;
  }
}
