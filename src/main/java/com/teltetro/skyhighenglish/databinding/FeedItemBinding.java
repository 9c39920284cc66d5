/*
 * Holds typed references to the feed_item layout: a CardView root carrying two ImageViews and two
 * TextViews. inflate builds the tree and calls bind. bind finds the four views by id in a fixed
 * order and returns a binding only when all of them exist; otherwise it throws a
 * NullPointerException that names the first missing id.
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

public final class FeedItemBinding implements ViewBinding {
  /**
   * Private so callers reach the root through getRoot, which returns the CardView type rather than
   * plain View.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView contentTypeIcon;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView postTitle;

  @NonNull
  public final ImageView thumbnail;

  private FeedItemBinding(@NonNull CardView rootView, @NonNull ImageView contentTypeIcon,
      @NonNull TextView durationText, @NonNull TextView postTitle, @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.contentTypeIcon = contentTypeIcon;
    this.durationText = durationText;
    this.postTitle = postTitle;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the order contentTypeIcon, durationText, postTitle, thumbnail. If
    // durationText and thumbnail are both absent, the break happens at durationText and id still
    // holds that value.
    missingId: {
      id = R.id.contentTypeIcon;
      ImageView contentTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentTypeIcon == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.postTitle;
      TextView postTitle = ViewBindings.findChildViewById(rootView, id);
      if (postTitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a CardView; another root type throws
      // ClassCastException.
      return new FeedItemBinding((CardView) rootView, contentTypeIcon, durationText, postTitle,
          thumbnail);
    }
    // getResourceName converts the int id to its full name, so the message reads Missing required
    // view with ID: followed by a name ending in id/durationText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
