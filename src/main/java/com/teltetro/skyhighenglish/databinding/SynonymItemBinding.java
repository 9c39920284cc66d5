/*
 * Wraps the synonym_item layout, a lone TextView that serves as both the root and synonymTxt.
 * inflate creates the view and, when asked, adds it to a parent; bind then checks it for null and
 * casts it.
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

public final class SynonymItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView synonymTxt;

  private SynonymItemBinding(@NonNull TextView rootView, @NonNull TextView synonymTxt) {
    this.rootView = rootView;
    this.synonymTxt = synonymTxt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SynonymItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SynonymItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false limits the parent to supplying layout params; addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.synonym_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SynonymItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a TextView; no child search is done.
    TextView synonymTxt = (TextView) rootView;

    return new SynonymItemBinding((TextView) rootView, synonymTxt);
  }
}
