/*
 * Wraps the simple_list_item layout, whose root is a single TextView. bind does no id lookup and
 * stores that same view as both the root and listItemTxt. The inflate overloads differ only in
 * whether a parent is given and whether the view is added to it.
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

public final class SimpleListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView listItemTxt;

  private SimpleListItemBinding(@NonNull TextView rootView, @NonNull TextView listItemTxt) {
    this.rootView = rootView;
    this.listItemTxt = listItemTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleListItemBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what stops a null view from producing a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView listItemTxt = (TextView) rootView;

    return new SimpleListItemBinding((TextView) rootView, listItemTxt);
  }
}
