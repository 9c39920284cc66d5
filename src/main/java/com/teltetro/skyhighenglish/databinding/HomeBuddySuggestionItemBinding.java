/*
 * Binds the home_buddy_suggestion_item layout, whose root is a CardView holding an ImageView dp
 * and a TextView name. inflate creates the view tree and calls bind. bind finds dp, then name,
 * under the root and returns a binding holding all three, or throws NullPointerException naming
 * the first id not found. A root that is not a CardView fails with ClassCastException, but only
 * after both lookups succeed.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class HomeBuddySuggestionItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final TextView name;

  private HomeBuddySuggestionItemBinding(@NonNull CardView rootView, @NonNull ImageView dp,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.dp = dp;
    this.name = name;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBuddySuggestionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBuddySuggestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the CardView itself rather than parent. Attaching,
    // which needs a non-null parent, happens afterwards through addView.
    View root = inflater.inflate(R.layout.home_buddy_suggestion_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBuddySuggestionItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.dp;
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new HomeBuddySuggestionItemBinding((CardView) rootView, dp, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
