/*
 * Maps the call_log_list_item layout to typed fields: a CardView root holding a picture, name and
 * subtitle text, a call-back image button, an expanded_view container, and info, message and
 * remove-log buttons. inflate passes its result to bind, which looks up eight children by id in
 * turn and throws an exception naming the first one it cannot find. The card field is the root
 * itself rather than a child, so card and getRoot return the same object.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class CallLogListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton callBackBtn;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final LinearLayout expandedView;

  @NonNull
  public final Button infoButton;

  @NonNull
  public final Button messageButton;

  @NonNull
  public final TextView name;

  @NonNull
  public final Button removeLogButton;

  @NonNull
  public final TextView subTitle;

  private CallLogListItemBinding(@NonNull CardView rootView, @NonNull ImageButton callBackBtn,
      @NonNull CardView card, @NonNull ImageView dp, @NonNull LinearLayout expandedView,
      @NonNull Button infoButton, @NonNull Button messageButton, @NonNull TextView name,
      @NonNull Button removeLogButton, @NonNull TextView subTitle) {
    this.rootView = rootView;
    this.callBackBtn = callBackBtn;
    this.card = card;
    this.dp = dp;
    this.expandedView = expandedView;
    this.infoButton = infoButton;
    this.messageButton = messageButton;
    this.name = name;
    this.removeLogButton = removeLogButton;
    this.subTitle = subTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CallLogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallLogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root equal to the CardView, so bind can cast it. A non-null
    // parent only supplies layout params here; the view is attached by addView below.
    View root = inflater.inflate(R.layout.call_log_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallLogListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.call_back_btn;
      ImageButton callBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (callBackBtn == null) {
        break missingId;
      }

      // card needs no lookup because it is rootView cast to CardView. A root of any other type
      // fails here with ClassCastException before any later child is searched.
      CardView card = (CardView) rootView;

      id = R.id.dp;
      // Each child lookup searches below rootView only, so an id set on the root view itself would
      // not be found by these calls.
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.expanded_view;
      LinearLayout expandedView = ViewBindings.findChildViewById(rootView, id);
      if (expandedView == null) {
        break missingId;
      }

      id = R.id.info_button;
      Button infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.message_button;
      Button messageButton = ViewBindings.findChildViewById(rootView, id);
      if (messageButton == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.remove_log_button;
      Button removeLogButton = ViewBindings.findChildViewById(rootView, id);
      if (removeLogButton == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // rootView is cast again here and passed both as the root and, through card, a second time,
      // so the two fields refer to one view.
      return new CallLogListItemBinding((CardView) rootView, callBackBtn, card, dp, expandedView,
          infoButton, messageButton, name, removeLogButton, subTitle);
    }
    // id still holds the lookup that broke out of the block; for example, if sub_title is missing,
    // the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
