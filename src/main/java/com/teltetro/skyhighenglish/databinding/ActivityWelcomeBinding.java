/*
 * Binds the welcome screen's root to five required children: the back and next buttons, a progress
 * bar, the dots container and a ViewPager. inflate creates R.layout.activity_welcome and passes
 * the root to bind, which finds each child by id below the root in declaration order. If all five
 * are found, the binding comes back with every field set. The first one absent ends the search and
 * throws with its resource name.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.teltetro.skyhighenglish.R;

/**
 * Binding for R.layout.activity_welcome, in the style of the generated view-binding classes.
 */
public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ProgressBar busyBar;

  @NonNull
  public final LinearLayout layoutDots;

  /**
   * Typed as the classic ViewPager, so any subclass of it placed under this id in the layout is
   * accepted by the lookup.
   */
  @NonNull
  public final ViewPager welcomePager;

  private ActivityWelcomeBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnNext, @NonNull ProgressBar busyBar, @NonNull LinearLayout layoutDots,
      @NonNull ViewPager welcomePager) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.busyBar = busyBar;
    this.layoutDots = layoutDots;
    this.welcomePager = welcomePager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and asks for no attaching, so the root comes back detached for the caller
    // to place, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the constructor, and id then holds the lookup that failed, for the message
    // below.
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.busy_bar;
      ProgressBar busyBar = ViewBindings.findChildViewById(rootView, id);
      if (busyBar == null) {
        break missingId;
      }

      id = R.id.layout_dots;
      LinearLayout layoutDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutDots == null) {
        break missingId;
      }

      id = R.id.welcome_pager;
      ViewPager welcomePager = ViewBindings.findChildViewById(rootView, id);
      if (welcomePager == null) {
        break missingId;
      }

      // Constructed only here, after every lookup returned a view, so no field of the result is
      // null.
      return new ActivityWelcomeBinding((LinearLayout) rootView, btnBack, btnNext, busyBar,
          layoutDots, welcomePager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
