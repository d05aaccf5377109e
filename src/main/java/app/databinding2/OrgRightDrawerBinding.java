/*
 * Declares the binding for a row of the member list drawer. It exposes fourteen views: llLine as
 * the root, a group frame flGroup, a member frame flUser, a name, rank and role text column, a
 * line view vLine and the check image ivGroup. No variable is declared. The constructor only
 * assigns the views it receives, and inflate builds the row from item_org_right_drawer with the
 * default component unless one is given.
 */
package app.databinding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.solution.R;

/**
 * Holds the views of one row of the member list drawer (item_org_right_drawer), used for the
 * "select all" row, member rows (flUser: photo, logout overlay, dot) and group rows (flGroup:
 * ivProfile fold arrow). ivGroup is the check circle.
 */
public abstract class OrgRightDrawerBinding extends ViewDataBinding {
  /**
   * The row's root view; the implementation fills it from slot 0.
   */
  @NonNull
  public final LinearLayout llLine;

  /**
   * Slot 1. It is a RelativeLayout, unlike the LinearLayout root and the two FrameLayouts.
   */
  @NonNull
  public final RelativeLayout rlGroupUser;

  @NonNull
  public final FrameLayout flGroup;

  @NonNull
  public final AppCompatImageView ivProfile;

  /**
   * A separate FrameLayout from flGroup, so each can be shown or hidden on its own.
   */
  @NonNull
  public final FrameLayout flUser;

  @NonNull
  public final AppCompatImageView profileView;

  @NonNull
  public final AppCompatImageView profileLogoutView;

  @NonNull
  public final AppCompatImageView ivDot;

  @NonNull
  public final AppCompatImageView ivState;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvRank;

  @NonNull
  public final AppCompatTextView tvRole;

  /**
   * A plain View, so without a cast only View methods such as setVisibility or setBackground
   * apply.
   */
  @NonNull
  public final View vLine;

  @NonNull
  public final AppCompatImageView ivGroup;

  /**
   * Takes the fourteen views in a fixed order that the implementation's casts follow. Many share
   * AppCompatImageView, so passing two in swapped order compiles but binds each field to the other
   * view.
   */
  protected OrgRightDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llLine, RelativeLayout rlGroupUser, FrameLayout flGroup,
      AppCompatImageView ivProfile, FrameLayout flUser, AppCompatImageView profileView,
      AppCompatImageView profileLogoutView, AppCompatImageView ivDot, AppCompatImageView ivState,
      AppCompatTextView tvName, AppCompatTextView tvRank, AppCompatTextView tvRole, View vLine,
      AppCompatImageView ivGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llLine = llLine;
    this.rlGroupUser = rlGroupUser;
    this.flGroup = flGroup;
    this.ivProfile = ivProfile;
    this.flUser = flUser;
    this.profileView = profileView;
    this.profileLogoutView = profileLogoutView;
    this.ivDot = ivDot;
    this.ivState = ivState;
    this.tvName = tvName;
    this.tvRank = tvRank;
    this.tvRole = tvRole;
    this.vLine = vLine;
    this.ivGroup = ivGroup;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters and the row is not added to
   * it.
   */
  @NonNull
  public static OrgRightDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; the four-argument form is deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OrgRightDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates item_org_right_drawer and returns its binding.
    return ViewDataBinding.<OrgRightDrawerBinding>inflateInternal(inflater, R.layout.item_org_right_drawer, root, attachToRoot, bindingComponent);
  }
}
