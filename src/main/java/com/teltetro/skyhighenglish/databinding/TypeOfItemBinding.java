/*
 * Binds the type_of_item layout, whose root is itself its only view, a TextView, so the root and
 * typeOfTxt fields point to the same object.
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

public final class TypeOfItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView typeOfTxt;

  private TypeOfItemBinding(@NonNull TextView rootView, @NonNull TextView typeOfTxt) {
    this.rootView = rootView;
    this.typeOfTxt = typeOfTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TypeOfItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TypeOfItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.type_of_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TypeOfItemBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly even though the parameter is marked non-null, so the failure is
    // a NullPointerException that names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed: the root is cast straight to TextView, and a root of any other
    // type throws ClassCastException.
    TextView typeOfTxt = (TextView) rootView;

    return new TypeOfItemBinding((TextView) rootView, typeOfTxt);
  }
}
