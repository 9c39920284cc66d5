/*
 * Wraps the interest_item layout, whose root is itself a TextView, so the root and interestTxt
 * fields hold the same view. Callers either inflate a new view through one of the inflate
 * overloads, which both end in bind, or pass an already inflated view straight to bind.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltetro.skyhighenglish.R;

public final class InterestItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView interestTxt;

  private InterestItemBinding(@NonNull TextView rootView, @NonNull TextView interestTxt) {
    this.rootView = rootView;
    this.interestTxt = interestTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static InterestItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InterestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout parameters; the attach
    // is done by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.interest_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InterestItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView interestTxt = (TextView) rootView;

    return new InterestItemBinding((TextView) rootView, interestTxt);
  }
}
