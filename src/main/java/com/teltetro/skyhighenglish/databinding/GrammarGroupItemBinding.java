/*
 * Gives direct access to the views of the grammar_group_item layout: a LinearLayout root holding
 * one TextView with id grammar_group. Both inflate overloads inflate the layout and pass its root
 * to bind. bind looks up that TextView and returns a binding holding both views, or throws
 * NullPointerException with the id's resource name when the TextView is absent.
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

public final class GrammarGroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView grammarGroup;

  private GrammarGroupItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView grammarGroup) {
    this.rootView = rootView;
    this.grammarGroup = grammarGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GrammarGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GrammarGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself. Attaching happens
    // afterwards through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.grammar_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GrammarGroupItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.grammar_group;
      TextView grammarGroup = ViewBindings.findChildViewById(rootView, id);
      if (grammarGroup == null) {
        break missingId;
      }

      return new GrammarGroupItemBinding((LinearLayout) rootView, grammarGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
