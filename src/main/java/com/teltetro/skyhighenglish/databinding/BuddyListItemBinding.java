/*
 * Holds typed references to the views of buddy_list_item: a RelativeLayout with a picture, a mute
 * icon inside its own LinearLayout, and name, emoji subtitle, time and unread-count text views.
 * inflate routes into bind, which resolves the seven children one by one. The binding is built
 * only when every child exists; otherwise bind throws an exception naming the first missing id.
 * All fields are final, so one binding refers to one inflated item for its whole life.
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
import com.vanniktech.emoji.EmojiTextView;

public final class BuddyListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final ImageView muteIcon;

  @NonNull
  public final LinearLayout muteIconParent;

  @NonNull
  public final TextView name;

  @NonNull
  public final EmojiTextView subTitle;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView unreadCounter;

  private BuddyListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dp,
      @NonNull ImageView muteIcon, @NonNull LinearLayout muteIconParent, @NonNull TextView name,
      @NonNull EmojiTextView subTitle, @NonNull TextView timeText,
      @NonNull TextView unreadCounter) {
    this.rootView = rootView;
    this.dp = dp;
    this.muteIcon = muteIcon;
    this.muteIconParent = muteIconParent;
    this.name = name;
    this.subTitle = subTitle;
    this.timeText = timeText;
    this.unreadCounter = unreadCounter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand, so the returned root stays the
    // RelativeLayout. If parent is null while attachToParent is true, the call throws at addView.
    View root = inflater.inflate(R.layout.buddy_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.dp;
      // Lookups run in this fixed order, so when several views are absent only the earliest one is
      // reported; for example, a missing dp is named even if time_text is missing too.
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.mute_icon;
      ImageView muteIcon = ViewBindings.findChildViewById(rootView, id);
      if (muteIcon == null) {
        break missingId;
      }

      id = R.id.mute_icon_parent;
      LinearLayout muteIconParent = ViewBindings.findChildViewById(rootView, id);
      if (muteIconParent == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.sub_title;
      // The view under sub_title must be an EmojiTextView, because the result is assigned to that
      // type; a plain TextView under this id fails with ClassCastException.
      EmojiTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.unread_counter;
      TextView unreadCounter = ViewBindings.findChildViewById(rootView, id);
      if (unreadCounter == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups succeeded. The root is then cast to
      // RelativeLayout to match the type that getRoot returns.
      return new BuddyListItemBinding((RelativeLayout) rootView, dp, muteIcon, muteIconParent, name,
          subTitle, timeText, unreadCounter);
    }
    // This point is reached only through a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
