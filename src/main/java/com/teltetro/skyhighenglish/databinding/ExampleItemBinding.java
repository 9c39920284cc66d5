/*
 * Wraps the example_item layout, whose root view is the TextView exposed as exampleTxt; inflate
 * builds the view and bind only null-checks and casts it.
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

public final class ExampleItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView exampleTxt;

  private ExampleItemBinding(@NonNull TextView rootView, @NonNull TextView exampleTxt) {
    this.rootView = rootView;
    this.exampleTxt = exampleTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExampleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and without container layout params, leaving
    // the caller to place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExampleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.example_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExampleItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is needed because the root is the text view itself, so exampleTxt and getRoot
    // refer to one object and a non-TextView root throws ClassCastException here.
    TextView exampleTxt = (TextView) rootView;

    return new ExampleItemBinding((TextView) rootView, exampleTxt);
  }
}
