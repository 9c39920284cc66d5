/*
 * Gives typed access to the derivation_item layout, whose root is itself the only view exposed;
 * bind wraps that root as a TextView without any lookup by id.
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

public final class DerivationItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView derivationTxt;

  private DerivationItemBinding(@NonNull TextView rootView, @NonNull TextView derivationTxt) {
    this.rootView = rootView;
    this.derivationTxt = derivationTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DerivationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DerivationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.derivation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DerivationItemBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so this explicit test is what turns a
    // null argument into a NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the text view, so derivationTxt and getRoot return the same object; a root of
    // any other view type fails this cast with ClassCastException.
    TextView derivationTxt = (TextView) rootView;

    return new DerivationItemBinding((TextView) rootView, derivationTxt);
  }
}
