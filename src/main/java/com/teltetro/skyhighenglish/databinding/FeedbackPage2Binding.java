/*
 * Binds the feedback_page2 layout: a ScrollView root with three TextViews and two FlexboxLayouts
 * from the flexbox library. inflate builds the view tree and calls bind, which finds the five
 * children by id and checks each for null in turn. bind either returns a binding holding all of
 * them or throws a NullPointerException naming the first id that had no view.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;
import com.google.android.flexbox.FlexboxLayout;

public final class FeedbackPage2Binding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a ScrollView, narrowing the View type declared by
   * ViewBinding.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView adviceLabel;

  @NonNull
  public final FlexboxLayout adviceLayout;

  @NonNull
  public final TextView complimentsLabel;

  @NonNull
  public final FlexboxLayout complimentsLayout;

  @NonNull
  public final TextView feedbackPageTitle;

  private FeedbackPage2Binding(@NonNull ScrollView rootView, @NonNull TextView adviceLabel,
      @NonNull FlexboxLayout adviceLayout, @NonNull TextView complimentsLabel,
      @NonNull FlexboxLayout complimentsLayout, @NonNull TextView feedbackPageTitle) {
    this.rootView = rootView;
    this.adviceLabel = adviceLabel;
    this.adviceLayout = adviceLayout;
    this.complimentsLabel = complimentsLabel;
    this.complimentsLayout = complimentsLayout;
    this.feedbackPageTitle = feedbackPageTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackPage2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackPage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params; the attachToParent check below
    // decides whether the root is added to it.
    View root = inflater.inflate(R.layout.feedback_page2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackPage2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters for the message. The ids are tried as advice_label, advice_layout,
    // compliments_label, compliments_layout, feedback_page_title, so a layout missing both
    // compliments views reports compliments_label.
    missingId: {
      id = R.id.advice_label;
      TextView adviceLabel = ViewBindings.findChildViewById(rootView, id);
      if (adviceLabel == null) {
        break missingId;
      }

      id = R.id.advice_layout;
      FlexboxLayout adviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (adviceLayout == null) {
        break missingId;
      }

      id = R.id.compliments_label;
      TextView complimentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (complimentsLabel == null) {
        break missingId;
      }

      id = R.id.compliments_layout;
      FlexboxLayout complimentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (complimentsLayout == null) {
        break missingId;
      }

      id = R.id.feedback_page_title;
      TextView feedbackPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedbackPageTitle == null) {
        break missingId;
      }

      return new FeedbackPage2Binding((ScrollView) rootView, adviceLabel, adviceLayout,
          complimentsLabel, complimentsLayout, feedbackPageTitle);
    }
    // getResourceName maps the int id to its full resource name, giving a message that ends in
    // id/compliments_label for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
