/*
 * Binds the sent-message row layout to typed fields: the outer container, the reply preview with
 * its name and text, the message text, the delivery tick image and the timestamp. Code that fills
 * the row reaches each view without searching. inflate builds the view tree and hands it to bind.
 * bind can also be given a view that is already inflated. It resolves the seven child ids one
 * after another and fails on the first one absent, naming it in a NullPointerException.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class SentTxtItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chatParent;

  @NonNull
  public final TextView replyToName;

  @NonNull
  public final TextView replyToTxt;

  @NonNull
  public final LinearLayout replyUI;

  @NonNull
  public final TextView sentTxt;

  /**
   * The only non-text child, an ImageView, which the sent-message row has and the received one
   * does not.
   */
  @NonNull
  public final ImageView tick;

  @NonNull
  public final TextView timeStamp;

  private SentTxtItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout chatParent,
      @NonNull TextView replyToName, @NonNull TextView replyToTxt, @NonNull LinearLayout replyUI,
      @NonNull TextView sentTxt, @NonNull ImageView tick, @NonNull TextView timeStamp) {
    this.rootView = rootView;
    this.chatParent = chatParent;
    this.replyToName = replyToName;
    this.replyToTxt = replyToTxt;
    this.replyUI = replyUI;
    this.sentTxt = sentTxt;
    this.tick = tick;
    this.timeStamp = timeStamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SentTxtItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller adds the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SentTxtItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets its layout params apply to the row while keeping the row out
    // of the parent, so the inflater returns the row rather than the parent.
    View root = inflater.inflate(R.layout.sent_txt_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SentTxtItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the error path below can report the id that failed.
    int id;
    // A break out of this labeled block skips construction and goes straight to building the
    // missing-id exception.
    missingId: {
      id = R.id.chat_parent;
      LinearLayout chatParent = ViewBindings.findChildViewById(rootView, id);
      if (chatParent == null) {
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

      id = R.id.sentTxt;
      TextView sentTxt = ViewBindings.findChildViewById(rootView, id);
      if (sentTxt == null) {
        break missingId;
      }

      id = R.id.tick;
      ImageView tick = ViewBindings.findChildViewById(rootView, id);
      if (tick == null) {
        break missingId;
      }

      id = R.id.timeStamp;
      TextView timeStamp = ViewBindings.findChildViewById(rootView, id);
      if (timeStamp == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast assumes the layout's root is a
      // LinearLayout.
      return new SentTxtItemBinding((LinearLayout) rootView, chatParent, replyToName, replyToTxt,
          replyUI, sentTxt, tick, timeStamp);
    }
    // The resource name gives the full package, type and entry name rather than the bare integer
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
