/*
 * Binds the received_txt_item2 layout, a ConstraintLayout root holding the received message text,
 * a reply preview with a name and text, and a timestamp. bind resolves six children by id.
 * linearLayout is not looked up: it is the root view itself cast to ConstraintLayout, so
 * linearLayout and getRoot() return the same object. The message and reply text fields are
 * EmojiTextView instances from the vanniktech emoji library.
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

public final class ReceivedTxtItem2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout chatParent;

  /**
   * The same object as rootView; see bind.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final EmojiTextView receivedTxt;

  @NonNull
  public final TextView replyToName;

  @NonNull
  public final EmojiTextView replyToTxt;

  @NonNull
  public final ConstraintLayout replyUI;

  @NonNull
  public final TextView timeStamp;

  private ReceivedTxtItem2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout chatParent, @NonNull ConstraintLayout linearLayout,
      @NonNull EmojiTextView receivedTxt, @NonNull TextView replyToName,
      @NonNull EmojiTextView replyToTxt, @NonNull ConstraintLayout replyUI,
      @NonNull TextView timeStamp) {
    this.rootView = rootView;
    this.chatParent = chatParent;
    this.linearLayout = linearLayout;
    this.receivedTxt = receivedTxt;
    this.replyToName = replyToName;
    this.replyToTxt = replyToTxt;
    this.replyUI = replyUI;
    this.timeStamp = timeStamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceivedTxtItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceivedTxtItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach is handled by hand below, and parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.received_txt_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceivedTxtItem2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_parent;
      ConstraintLayout chatParent = ViewBindings.findChildViewById(rootView, id);
      if (chatParent == null) {
        break missingId;
      }

      // There is no lookup and no null check here, because the root is reused as linearLayout.
      // This step can only fail with ClassCastException if the root is not a ConstraintLayout, and
      // id still holds chat_parent at that point.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.receivedTxt;
      // The generic lookup casts its result to EmojiTextView, so a view with this id but of
      // another type fails with ClassCastException rather than the missing-id error.
      EmojiTextView receivedTxt = ViewBindings.findChildViewById(rootView, id);
      if (receivedTxt == null) {
        break missingId;
      }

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

      id = R.id.timeStamp;
      TextView timeStamp = ViewBindings.findChildViewById(rootView, id);
      if (timeStamp == null) {
        break missingId;
      }

      // Reaching here means all six lookups succeeded, so every field is non-null.
      return new ReceivedTxtItem2Binding((ConstraintLayout) rootView, chatParent, linearLayout,
          receivedTxt, replyToName, replyToTxt, replyUI, timeStamp);
    }
    // id names whichever lookup broke out; for example, if replyToName and replyToTxt exist but
    // the replyUI container does not, the message names replyUI.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
