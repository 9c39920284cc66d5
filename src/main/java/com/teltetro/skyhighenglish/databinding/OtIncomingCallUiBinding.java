/*
 * Gives typed access to the ot_incoming_call_ui layout: a LinearLayout root holding answer and
 * reject buttons, the caller's name and picture, a call type label, a premium badge image and
 * three container layouts. Both inflate overloads go through bind. bind resolves the nine children
 * in a fixed order and stops at the first one it cannot find, reporting it by resource name. Every
 * lookup must succeed before the constructor runs, so all public fields of a returned binding are
 * non-null.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class OtIncomingCallUiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button answerBtn;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextView callTypeLabel;

  @NonNull
  public final ImageView callUiPremiumBadge;

  @NonNull
  public final ImageView callerDp;

  @NonNull
  public final TextView callerName;

  @NonNull
  public final Button rejectBtn;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final RelativeLayout topLayout;

  private OtIncomingCallUiBinding(@NonNull LinearLayout rootView, @NonNull Button answerBtn,
      @NonNull LinearLayout buttonLayout, @NonNull TextView callTypeLabel,
      @NonNull ImageView callUiPremiumBadge, @NonNull ImageView callerDp,
      @NonNull TextView callerName, @NonNull Button rejectBtn, @NonNull LinearLayout textContainer,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.answerBtn = answerBtn;
    this.buttonLayout = buttonLayout;
    this.callTypeLabel = callTypeLabel;
    this.callUiPremiumBadge = callUiPremiumBadge;
    this.callerDp = callerDp;
    this.callerName = callerName;
    this.rejectBtn = rejectBtn;
    this.textContainer = textContainer;
    this.topLayout = topLayout;
  }

  /**
   * Returns the LinearLayout passed to bind, which is not one of the nine looked-up children.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtIncomingCallUiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtIncomingCallUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params from it
    // while leaving the attach to the check below; attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.ot_incoming_call_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtIncomingCallUiBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so on failure the break carries the missing id out of
    // the block. For example, if answer_btn and button_layout exist but call_type_label does not,
    // the block exits there and the remaining six lookups never run.
    missingId: {
      id = R.id.answer_btn;
      Button answerBtn = ViewBindings.findChildViewById(rootView, id);
      if (answerBtn == null) {
        break missingId;
      }

      id = R.id.button_layout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.call_type_label;
      TextView callTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (callTypeLabel == null) {
        break missingId;
      }

      id = R.id.call_ui_premium_badge;
      ImageView callUiPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (callUiPremiumBadge == null) {
        break missingId;
      }

      id = R.id.caller_dp;
      ImageView callerDp = ViewBindings.findChildViewById(rootView, id);
      if (callerDp == null) {
        break missingId;
      }

      id = R.id.caller_name;
      TextView callerName = ViewBindings.findChildViewById(rootView, id);
      if (callerName == null) {
        break missingId;
      }

      id = R.id.reject_btn;
      Button rejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (rejectBtn == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      return new OtIncomingCallUiBinding((LinearLayout) rootView, answerBtn, buttonLayout,
          callTypeLabel, callUiPremiumBadge, callerDp, callerName, rejectBtn, textContainer,
          topLayout);
    }
    // getResourceName turns the numeric id into its full resource name for the message, and it
    // throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
