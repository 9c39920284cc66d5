/*
 * Wraps the antonym_item layout, whose root is itself the single TextView, so inflating or binding
 * yields one object that exposes that view both as the root and as antonymTxt.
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

public final class AntonymItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView antonymTxt;

  private AntonymItemBinding(@NonNull TextView rootView, @NonNull TextView antonymTxt) {
    this.rootView = rootView;
    this.antonymTxt = antonymTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AntonymItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AntonymItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false even when attaching, so the returned view is
    // the layout root rather than parent, while parent still supplies the layout params. If
    // attachToParent is true and parent is null, the call throws at addView.
    View root = inflater.inflate(R.layout.antonym_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AntonymItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView antonymTxt = (TextView) rootView;

    return new AntonymItemBinding((TextView) rootView, antonymTxt);
  }
}
