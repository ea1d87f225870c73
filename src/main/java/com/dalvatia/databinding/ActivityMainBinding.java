/*
 * Binds the views of the main activity layout to typed, final fields so callers can reach them
 * without their own lookups. Callers use inflate to build the view tree from the layout resource,
 * optionally attach it to a parent, and pass the root to bind. The bind method finds each required
 * child by id and builds the binding only when every one is present. Otherwise it throws a
 * NullPointerException naming the first id it could not find. The root view itself must be a
 * LinearLayout.
 */
package com.dalvatia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatia.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Backs getRoot. It holds the same view object as the public rootView field, because bind passes
   * the one root view into both slots.
   */
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView iconClub;

  @NonNull
  public final ImageView iconHome;

  @NonNull
  public final ImageView iconMine;

  @NonNull
  public final ImageView iconRanking;

  @NonNull
  public final ImageView ivFloatService;

  @NonNull
  public final LinearLayout navContact;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navMine;

  @NonNull
  public final LinearLayout navRanking;

  /**
   * This is the inflated root itself, not a child, so it is never looked up by id and cannot be
   * reported as missing.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textContact;

  @NonNull
  public final TextView textHome;

  @NonNull
  public final TextView textMine;

  @NonNull
  public final TextView textRanking;

  /**
   * Private, so bind is the only way to build a binding, and every field is set exactly once to a
   * view that was found. Arguments are positional, so callers must keep this order.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView_, @NonNull FrameLayout frameLayout,
      @NonNull ImageView iconClub, @NonNull ImageView iconHome, @NonNull ImageView iconMine,
      @NonNull ImageView iconRanking, @NonNull ImageView ivFloatService,
      @NonNull LinearLayout navContact, @NonNull LinearLayout navHome,
      @NonNull LinearLayout navMine, @NonNull LinearLayout navRanking,
      @NonNull LinearLayout rootView, @NonNull TextView textContact, @NonNull TextView textHome,
      @NonNull TextView textMine, @NonNull TextView textRanking) {
    this.rootView_ = rootView_;
    this.frameLayout = frameLayout;
    this.iconClub = iconClub;
    this.iconHome = iconHome;
    this.iconMine = iconMine;
    this.iconRanking = iconRanking;
    this.ivFloatService = ivFloatService;
    this.navContact = navContact;
    this.navHome = navHome;
    this.navMine = navMine;
    this.navRanking = navRanking;
    this.rootView = rootView;
    this.textContact = textContact;
    this.textHome = textHome;
    this.textMine = textMine;
    this.textRanking = textRanking;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent only supplies layout params here, and
    // attaching is done below so bind sees the root before or after addView in a single path.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup that finds no child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.frame_layout;
      // Looks the id up among rootView's descendants. A child that exists but has a different type
      // would fail at this assignment, not at the null check.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.icon_club;
      ImageView iconClub = ViewBindings.findChildViewById(rootView, id);
      if (iconClub == null) {
        break missingId;
      }

      id = R.id.icon_home;
      ImageView iconHome = ViewBindings.findChildViewById(rootView, id);
      if (iconHome == null) {
        break missingId;
      }

      id = R.id.icon_mine;
      ImageView iconMine = ViewBindings.findChildViewById(rootView, id);
      if (iconMine == null) {
        break missingId;
      }

      id = R.id.icon_ranking;
      ImageView iconRanking = ViewBindings.findChildViewById(rootView, id);
      if (iconRanking == null) {
        break missingId;
      }

      id = R.id.iv_float_service;
      ImageView ivFloatService = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatService == null) {
        break missingId;
      }

      id = R.id.nav_contact;
      LinearLayout navContact = ViewBindings.findChildViewById(rootView, id);
      if (navContact == null) {
        break missingId;
      }

      id = R.id.nav_home;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.nav_mine;
      LinearLayout navMine = ViewBindings.findChildViewById(rootView, id);
      if (navMine == null) {
        break missingId;
      }

      id = R.id.nav_ranking;
      LinearLayout navRanking = ViewBindings.findChildViewById(rootView, id);
      if (navRanking == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout. This local fills the public
      // rootView field, while the cast in the constructor call fills getRoot's field.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.text_contact;
      TextView textContact = ViewBindings.findChildViewById(rootView, id);
      if (textContact == null) {
        break missingId;
      }

      id = R.id.text_home;
      TextView textHome = ViewBindings.findChildViewById(rootView, id);
      if (textHome == null) {
        break missingId;
      }

      id = R.id.text_mine;
      TextView textMine = ViewBindings.findChildViewById(rootView, id);
      if (textMine == null) {
        break missingId;
      }

      id = R.id.text_ranking;
      TextView textRanking = ViewBindings.findChildViewById(rootView, id);
      if (textRanking == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded, so no argument is null.
      return new ActivityMainBinding((LinearLayout) rootView, frameLayout, iconClub, iconHome,
          iconMine, iconRanking, ivFloatService, navContact, navHome, navMine, navRanking, rootView_,
          textContact, textHome, textMine, textRanking);
    }
    // Converts the int id of the failed lookup into its full resource name, for example
    // com.dalvatia:id/nav_home when navHome was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, because lookups stop at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
