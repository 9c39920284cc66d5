/*
 * Wraps compliments_item, whose root is its only view: one TextView held both as rootView and as
 * complimentTxt.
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

public final class ComplimentsItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView complimentTxt;

  private ComplimentsItemBinding(@NonNull TextView rootView, @NonNull TextView complimentTxt) {
    this.rootView = rootView;
    this.complimentTxt = complimentTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplimentsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplimentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false so the result is the TextView root and bind can cast it. When
    // attaching is requested, addView adds it to a parent that must not be null.
    View root = inflater.inflate(R.layout.compliments_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplimentsItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is needed because the root is the compliment text itself; a root that is not a
    // TextView throws ClassCastException.
    TextView complimentTxt = (TextView) rootView;

    return new ComplimentsItemBinding((TextView) rootView, complimentTxt);
  }
}
