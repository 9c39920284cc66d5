/*
 * Binds the feedback_page3 layout: a LinearLayout root with six children found by id, namely two
 * TextViews, three ImageButtons and a nested LinearLayout. The inflate overloads create the tree
 * and pass its root to bind, which checks the six ids one after another. bind builds the binding
 * through the private constructor only when every lookup succeeds; the first failed lookup ends in
 * a NullPointerException naming that id.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class FeedbackPage3Binding implements ViewBinding {
  /**
   * Private, with getRoot returning it typed as LinearLayout rather than the plain View of the
   * ViewBinding contract.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addBtnText;

  @NonNull
  public final ImageButton addBuddyButton;

  @NonNull
  public final LinearLayout addBuddyButtonContainer;

  @NonNull
  public final ImageButton bigCloseButton;

  @NonNull
  public final TextView feedbackSuccessTxt;

  @NonNull
  public final ImageButton profileButton;

  private FeedbackPage3Binding(@NonNull LinearLayout rootView, @NonNull TextView addBtnText,
      @NonNull ImageButton addBuddyButton, @NonNull LinearLayout addBuddyButtonContainer,
      @NonNull ImageButton bigCloseButton, @NonNull TextView feedbackSuccessTxt,
      @NonNull ImageButton profileButton) {
    this.rootView = rootView;
    this.addBtnText = addBtnText;
    this.addBuddyButton = addBuddyButton;
    this.addBuddyButtonContainer = addBuddyButtonContainer;
    this.bigCloseButton = bigCloseButton;
    this.feedbackSuccessTxt = feedbackSuccessTxt;
    this.profileButton = profileButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackPage3Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, giving a detached root that the caller places in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackPage3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feedback_page3, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true; parent must then be non-null or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackPage3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each id is stored before its lookup, so a break leaves the failing one in id. If
    // add_buddy_button_container and profile_button are both absent, the check stops at the
    // container and profile_button is never searched.
    missingId: {
      id = R.id.add_btn_text;
      TextView addBtnText = ViewBindings.findChildViewById(rootView, id);
      if (addBtnText == null) {
        break missingId;
      }

      id = R.id.add_buddy_button;
      ImageButton addBuddyButton = ViewBindings.findChildViewById(rootView, id);
      if (addBuddyButton == null) {
        break missingId;
      }

      id = R.id.add_buddy_button_container;
      LinearLayout addBuddyButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (addBuddyButtonContainer == null) {
        break missingId;
      }

      id = R.id.big_close_button;
      ImageButton bigCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (bigCloseButton == null) {
        break missingId;
      }

      id = R.id.feedback_success_txt;
      TextView feedbackSuccessTxt = ViewBindings.findChildViewById(rootView, id);
      if (feedbackSuccessTxt == null) {
        break missingId;
      }

      id = R.id.profile_button;
      ImageButton profileButton = ViewBindings.findChildViewById(rootView, id);
      if (profileButton == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; a root of another view type throws ClassCastException
      // here.
      return new FeedbackPage3Binding((LinearLayout) rootView, addBtnText, addBuddyButton,
          addBuddyButtonContainer, bigCloseButton, feedbackSuccessTxt, profileButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
