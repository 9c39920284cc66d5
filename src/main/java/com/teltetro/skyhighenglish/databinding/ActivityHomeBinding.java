/*
 * Binds the home screen's root to its three required children: the ViewPager2 of pages, the chip
 * navigation bar and the return-to-call text. bind finds them by id under the root and either
 * builds the binding with all three or throws, naming the first id it could not find. inflate only
 * creates the layout and leaves the rest to bind.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.teltetro.skyhighenglish.R;
import com.ismaeldivita.chipnavigation.ChipNavigationBar;

/**
 * Binding for R.layout.activity_home, in the style of the generated view-binding classes.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Unlike the other screens bound here, the root is a RelativeLayout, and the cast in bind
   * requires that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager2 homePager;

  @NonNull
  public final ChipNavigationBar navbarHome;

  @NonNull
  public final TextView returnToCallBtnHome;

  private ActivityHomeBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager2 homePager,
      @NonNull ChipNavigationBar navbarHome, @NonNull TextView returnToCallBtnHome) {
    this.rootView = rootView;
    this.homePager = homePager;
    this.navbarHome = navbarHome;
    this.returnToCallBtnHome = returnToCallBtnHome;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below with addView, never by the inflater, so a true flag with a null
    // parent fails there.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order pager, navigation bar, return-to-call text, and stop at the first
    // one that returns null.
    missingId: {
      id = R.id.home_pager;
      ViewPager2 homePager = ViewBindings.findChildViewById(rootView, id);
      if (homePager == null) {
        break missingId;
      }

      id = R.id.navbar_home;
      ChipNavigationBar navbarHome = ViewBindings.findChildViewById(rootView, id);
      if (navbarHome == null) {
        break missingId;
      }

      id = R.id.returnToCallBtnHome;
      TextView returnToCallBtnHome = ViewBindings.findChildViewById(rootView, id);
      if (returnToCallBtnHome == null) {
        break missingId;
      }

      return new ActivityHomeBinding((RelativeLayout) rootView, homePager, navbarHome,
          returnToCallBtnHome);
    }
    // The id left from the last lookup is the missing one; its resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
