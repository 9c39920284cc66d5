/*
 * Binds the sent_txt_item2 layout: a ConstraintLayout root with the sent message text, a reply
 * preview of name and text inside its own container, and a timestamp. bind finds six children by
 * id in the order chat_parent, replyToName, replyToTxt, replyUI, sentTxt, timeStamp, and the first
 * one absent aborts with an exception naming it. linearLayout is not looked up; it is the root
 * itself, so it equals getRoot().
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;
import com.vanniktech.emoji.EmojiTextView;

public final class SentTxtItem2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout chatParent;

  /**
   * Alias of rootView, assigned from the cast root in bind.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView replyToName;

  @NonNull
  public final EmojiTextView replyToTxt;

  @NonNull
  public final ConstraintLayout replyUI;

  @NonNull
  public final EmojiTextView sentTxt;

  @NonNull
  public final TextView timeStamp;

  private SentTxtItem2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout chatParent, @NonNull ConstraintLayout linearLayout,
      @NonNull TextView replyToName, @NonNull EmojiTextView replyToTxt,
      @NonNull ConstraintLayout replyUI, @NonNull EmojiTextView sentTxt,
      @NonNull TextView timeStamp) {
    this.rootView = rootView;
    this.chatParent = chatParent;
    this.linearLayout = linearLayout;
    this.replyToName = replyToName;
    this.replyToTxt = replyToTxt;
    this.replyUI = replyUI;
    this.sentTxt = sentTxt;
    this.timeStamp = timeStamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SentTxtItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SentTxtItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true the view is added below,
    // which fails on a null parent.
    View root = inflater.inflate(R.layout.sent_txt_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SentTxtItem2Binding bind(@NonNull View rootView) {
    int id;
    // The block exits early on the first null lookup and leaves that lookup's id in id for the
    // message after it.
    missingId: {
      id = R.id.chat_parent;
      ConstraintLayout chatParent = ViewBindings.findChildViewById(rootView, id);
      if (chatParent == null) {
        break missingId;
      }

      // The root is reused rather than searched for, so a root that is not a ConstraintLayout
      // throws ClassCastException here while id still holds chat_parent.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.replyToName;
      TextView replyToName = ViewBindings.findChildViewById(rootView, id);
      if (replyToName == null) {
        break missingId;
      }

      id = R.id.replyToTxt;
      EmojiTextView replyToTxt = ViewBindings.findChildViewById(rootView, id);
      if (replyToTxt == null) {
        break missingId;
      }

      id = R.id.replyUI;
      ConstraintLayout replyUI = ViewBindings.findChildViewById(rootView, id);
      if (replyUI == null) {
        break missingId;
      }

      id = R.id.sentTxt;
      EmojiTextView sentTxt = ViewBindings.findChildViewById(rootView, id);
      if (sentTxt == null) {
        break missingId;
      }

      id = R.id.timeStamp;
      TextView timeStamp = ViewBindings.findChildViewById(rootView, id);
      if (timeStamp == null) {
        break missingId;
      }

      // Only reached when every lookup found a view, which upholds the @NonNull annotations on the
      // fields.
      return new SentTxtItem2Binding((ConstraintLayout) rootView, chatParent, linearLayout,
          replyToName, replyToTxt, replyUI, sentTxt, timeStamp);
    }
    // Example: if sentTxt is missing while all earlier views exist, id equals R.id.sentTxt and the
    // message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
