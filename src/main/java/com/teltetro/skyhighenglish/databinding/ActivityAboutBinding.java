/*
 * Holds the about screen's root and four child views, found once by id when the binding is built.
 * Both inflate methods create the layout and pass the root to bind. bind looks up each required
 * child in turn and either returns a binding with every field set or throws, naming the first id
 * it did not find. Callers then read the public fields instead of calling findViewById themselves.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

/**
 * Binding for R.layout.activity_about, in the style of the generated view-binding classes.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backBtnAbout;

  @NonNull
  public final Button eulaBtn;

  @NonNull
  public final Button privacyPolicyBtn;

  @NonNull
  public final TextView versionName;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtnAbout,
      @NonNull Button eulaBtn, @NonNull Button privacyPolicyBtn, @NonNull TextView versionName) {
    this.rootView = rootView;
    this.backBtnAbout = backBtnAbout;
    this.eulaBtn = eulaBtn;
    this.privacyPolicyBtn = privacyPolicyBtn;
    this.versionName = versionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added by hand below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of the block leaves id holding the view
    // that was missing.
    missingId: {
      id = R.id.back_btn_about;
      ImageButton backBtnAbout = ViewBindings.findChildViewById(rootView, id);
      if (backBtnAbout == null) {
        break missingId;
      }

      id = R.id.eula_btn;
      Button eulaBtn = ViewBindings.findChildViewById(rootView, id);
      if (eulaBtn == null) {
        break missingId;
      }

      id = R.id.privacyPolicyBtn;
      Button privacyPolicyBtn = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyBtn == null) {
        break missingId;
      }

      id = R.id.version_name;
      TextView versionName = ViewBindings.findChildViewById(rootView, id);
      if (versionName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new ActivityAboutBinding((LinearLayout) rootView, backBtnAbout, eulaBtn,
          privacyPolicyBtn, versionName);
    }
    // getResourceName gives the package, type and entry name, so the message names the missing id
    // rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
