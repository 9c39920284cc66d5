/*
 * Binds the feedback_page1 layout, exposing a RelativeLayout root and five children: two
 * LinearLayouts, two ImageViews and a TextView. inflate creates the tree and hands it to bind,
 * which resolves each child by id. bind stops at the first id it cannot find and throws a
 * NullPointerException that names it; only a complete set reaches the private constructor.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class FeedbackPage1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout dislikeButton;

  @NonNull
  public final ImageView dislikeIcon;

  @NonNull
  public final LinearLayout likeButton;

  @NonNull
  public final ImageView likeIcon;

  @NonNull
  public final TextView likePageTitle;

  private FeedbackPage1Binding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout dislikeButton, @NonNull ImageView dislikeIcon,
      @NonNull LinearLayout likeButton, @NonNull ImageView likeIcon,
      @NonNull TextView likePageTitle) {
    this.rootView = rootView;
    this.dislikeButton = dislikeButton;
    this.dislikeIcon = dislikeIcon;
    this.likeButton = likeButton;
    this.likeIcon = likeIcon;
    this.likePageTitle = likePageTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackPage1Binding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and attachToParent false, so nothing is
    // attached and addView is never reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackPage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told false, so attaching goes only through the explicit addView
    // below.
    View root = inflater.inflate(R.layout.feedback_page1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackPage1Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The id variable is reassigned before every lookup, so whichever lookup breaks leaves its own
    // id behind. With like_icon missing, id equals R.id.like_icon when control reaches the message
    // below.
    missingId: {
      id = R.id.dislike_button;
      LinearLayout dislikeButton = ViewBindings.findChildViewById(rootView, id);
      if (dislikeButton == null) {
        break missingId;
      }

      id = R.id.dislike_icon;
      ImageView dislikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (dislikeIcon == null) {
        break missingId;
      }

      id = R.id.like_button;
      LinearLayout likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.like_icon;
      ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
      if (likeIcon == null) {
        break missingId;
      }

      id = R.id.like_page_title;
      TextView likePageTitle = ViewBindings.findChildViewById(rootView, id);
      if (likePageTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null; the root must be a RelativeLayout or
      // the cast throws ClassCastException.
      return new FeedbackPage1Binding((RelativeLayout) rootView, dislikeButton, dislikeIcon,
          likeButton, likeIcon, likePageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
