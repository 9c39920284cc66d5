/*
 * Holds typed references to the received-message row views: the outer container, the message text,
 * the reply preview with its name and text, and the timestamp. Callers can then fill a row without
 * repeated lookups. A row is made either by inflate, which inflates the layout and passes it to
 * bind, or by calling bind on a view that is already inflated. bind looks up every required child
 * by id in a fixed order. It stops at the first one absent and throws with that id's resource
 * name.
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

public final class ReceivedTxtItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chatParent;

  @NonNull
  public final TextView receivedTxt;

  @NonNull
  public final TextView replyToName;

  @NonNull
  public final TextView replyToTxt;

  @NonNull
  public final LinearLayout replyUI;

  @NonNull
  public final TextView timeStamp;

  private ReceivedTxtItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout chatParent,
      @NonNull TextView receivedTxt, @NonNull TextView replyToName, @NonNull TextView replyToTxt,
      @NonNull LinearLayout replyUI, @NonNull TextView timeStamp) {
    this.rootView = rootView;
    this.chatParent = chatParent;
    this.receivedTxt = receivedTxt;
    this.replyToName = replyToName;
    this.replyToTxt = replyToTxt;
    this.replyUI = replyUI;
    this.timeStamp = timeStamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceivedTxtItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to resolve the root's XML layout params
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceivedTxtItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so parent only supplies layout params and the inflater returns the
    // row itself. When attaching is asked for, addView does it afterwards.
    View root = inflater.inflate(R.layout.received_txt_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceivedTxtItemBinding bind(@NonNull View rootView) {
    // Always holds the id being looked up, so after a break it names the first child that was not
    // found.
    int id;
    // Any break leaves this labeled block, skips the constructor and falls through to the
    // exception below.
    missingId: {
      id = R.id.chat_parent;
      LinearLayout chatParent = ViewBindings.findChildViewById(rootView, id);
      if (chatParent == null) {
        break missingId;
      }

      id = R.id.receivedTxt;
      TextView receivedTxt = ViewBindings.findChildViewById(rootView, id);
      if (receivedTxt == null) {
        break missingId;
      }

      id = R.id.replyToName;
      TextView replyToName = ViewBindings.findChildViewById(rootView, id);
      if (replyToName == null) {
        break missingId;
      }

      id = R.id.replyToTxt;
      TextView replyToTxt = ViewBindings.findChildViewById(rootView, id);
      if (replyToTxt == null) {
        break missingId;
      }

      id = R.id.replyUI;
      LinearLayout replyUI = ViewBindings.findChildViewById(rootView, id);
      if (replyUI == null) {
        break missingId;
      }

      id = R.id.timeStamp;
      TextView timeStamp = ViewBindings.findChildViewById(rootView, id);
      if (timeStamp == null) {
        break missingId;
      }

      // The cast relies on the layout's root element being a LinearLayout.
      return new ReceivedTxtItemBinding((LinearLayout) rootView, chatParent, receivedTxt,
          replyToName, replyToTxt, replyUI, timeStamp);
    }
    // getResourceName gives the full "package:type/entry" form, which makes the message point at
    // the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
