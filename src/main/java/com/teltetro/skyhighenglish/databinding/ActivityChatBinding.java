/*
 * Gathers the chat screen's fourteen required views from R.layout.activity_chat into final fields,
 * so the chat code reaches the action bar, message list, input box, send button and reply bar
 * without lookups of its own. Building runs one way: inflate creates the layout, and bind checks
 * each id in the order the fields are declared. Only when every view exists is the private
 * constructor called with all of them. One missing id stops the walk and throws with that id's
 * name, so a partly filled binding is never returned.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

/**
 * Binding for R.layout.activity_chat, in the style of the generated view-binding classes.
 */
public final class ActivityChatBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout, the type that bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ImageButton callBtn;

  @NonNull
  public final RecyclerView chatList;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final ImageButton menuBtn;

  @NonNull
  public final EditText msgBox;

  @NonNull
  public final TextView nameTxt;

  @NonNull
  public final LinearLayout profileBtn;

  /**
   * The reply bar and the three views after it are found whether they are shown or hidden, since a
   * lookup by id ignores visibility; showing or hiding them is left to the code using the binding.
   */
  @NonNull
  public final LinearLayout replyBar;

  @NonNull
  public final TextView replyBarName;

  @NonNull
  public final TextView replyBarTxt;

  @NonNull
  public final ImageButton replyCloseBtn;

  @NonNull
  public final ImageButton sendBtn;

  /**
   * Private, so bind is the only way to build one; it passes the views in the same order the
   * fields are declared.
   */
  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout actionBar,
      @NonNull ImageButton backBtn, @NonNull ImageButton callBtn, @NonNull RecyclerView chatList,
      @NonNull ImageView dp, @NonNull ImageButton menuBtn, @NonNull EditText msgBox,
      @NonNull TextView nameTxt, @NonNull LinearLayout profileBtn, @NonNull LinearLayout replyBar,
      @NonNull TextView replyBarName, @NonNull TextView replyBarTxt,
      @NonNull ImageButton replyCloseBtn, @NonNull ImageButton sendBtn) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.backBtn = backBtn;
    this.callBtn = callBtn;
    this.chatList = chatList;
    this.dp = dp;
    this.menuBtn = menuBtn;
    this.msgBox = msgBox;
    this.nameTxt = nameTxt;
    this.profileBtn = profileBtn;
    this.replyBar = replyBar;
    this.replyBarName = replyBarName;
    this.replyBarTxt = replyBarTxt;
    this.replyCloseBtn = replyCloseBtn;
    this.sendBtn = sendBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    // The parent receives the root only when asked; with attachToParent true, a null parent throws
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so after a break id names the view that was not
    // found, not the last one that was.
    missingId: {
      id = R.id.action_bar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.call_btn;
      ImageButton callBtn = ViewBindings.findChildViewById(rootView, id);
      if (callBtn == null) {
        break missingId;
      }

      id = R.id.chat_list;
      // findChildViewById searches the root's children, never the root itself, so an id placed on
      // the root would count as missing.
      RecyclerView chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.dp;
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.menu_btn;
      ImageButton menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.msg_box;
      EditText msgBox = ViewBindings.findChildViewById(rootView, id);
      if (msgBox == null) {
        break missingId;
      }

      id = R.id.name_txt;
      TextView nameTxt = ViewBindings.findChildViewById(rootView, id);
      if (nameTxt == null) {
        break missingId;
      }

      id = R.id.profile_btn;
      LinearLayout profileBtn = ViewBindings.findChildViewById(rootView, id);
      if (profileBtn == null) {
        break missingId;
      }

      id = R.id.reply_bar;
      LinearLayout replyBar = ViewBindings.findChildViewById(rootView, id);
      if (replyBar == null) {
        break missingId;
      }

      id = R.id.reply_bar_name;
      TextView replyBarName = ViewBindings.findChildViewById(rootView, id);
      if (replyBarName == null) {
        break missingId;
      }

      id = R.id.reply_bar_txt;
      TextView replyBarTxt = ViewBindings.findChildViewById(rootView, id);
      if (replyBarTxt == null) {
        break missingId;
      }

      id = R.id.reply_close_btn;
      ImageButton replyCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (replyCloseBtn == null) {
        break missingId;
      }

      id = R.id.send_btn;
      ImageButton sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the root is cast to LinearLayout, and a
      // different root type throws ClassCastException instead.
      return new ActivityChatBinding((LinearLayout) rootView, actionBar, backBtn, callBtn, chatList,
          dp, menuBtn, msgBox, nameTxt, profileBtn, replyBar, replyBarName, replyBarTxt,
          replyCloseBtn, sendBtn);
    }
    // Runs only after a break; getResourceName turns the stored id into its package, type and
    // entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
