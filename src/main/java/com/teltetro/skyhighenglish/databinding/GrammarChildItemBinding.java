/*
 * Binds the label of the grammar_child_item layout, with its LinearLayout root, to typed fields.
 * inflate builds the layout and passes the root to bind, which looks up the one required view and
 * either builds the binding or throws, naming the missing id. Both fields are final, so one
 * binding serves one inflated item.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class GrammarChildItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView grammarItemLabel;

  private GrammarChildItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView grammarItemLabel) {
    this.rootView = rootView;
    this.grammarItemLabel = grammarItemLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GrammarChildItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GrammarChildItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root layout params taken from that
    // container, and the returned view is still the item itself.
    View root = inflater.inflate(R.layout.grammar_child_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GrammarChildItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.grammar_item_label;
      TextView grammarItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (grammarItemLabel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with a different root type throws
      // ClassCastException rather than the missing-view exception.
      return new GrammarChildItemBinding((LinearLayout) rootView, grammarItemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
