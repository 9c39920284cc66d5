/*
 * Binds compliment_button_item, a layout whose root is a lone TextView, so getRoot and
 * complimentTxt return the same view.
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

public final class ComplimentButtonItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView complimentTxt;

  private ComplimentButtonItemBinding(@NonNull TextView rootView,
      @NonNull TextView complimentTxt) {
    this.rootView = rootView;
    this.complimentTxt = complimentTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplimentButtonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplimentButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes inflate return the TextView itself. When attachToParent is true,
    // the view is added to parent afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.compliment_button_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplimentButtonItemBinding bind(@NonNull View rootView) {
    // bind has no children to look up, so its only checks are this null test and the TextView
    // cast, which throws ClassCastException for any other root type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView complimentTxt = (TextView) rootView;

    return new ComplimentButtonItemBinding((TextView) rootView, complimentTxt);
  }
}
