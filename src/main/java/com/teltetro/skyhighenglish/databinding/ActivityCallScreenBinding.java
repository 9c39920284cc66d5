/*
 * Collects the 24 views of the call screen layout into final fields. They include answer and
 * reject buttons with their background layouts; mute, speaker, Bluetooth, end-call, minimise,
 * profile and topics buttons; an ImageView field dp; name, status, loading and debug text; and a
 * WebView. inflate builds the layout and passes its root to bind, which resolves each field by id
 * and throws on the first that is missing. The private constructor therefore only ever receives
 * non-null views, and no field can be reassigned after construction.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class ActivityCallScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton answerButton;

  /**
   * answerButtonBg is a LinearLayout separate from answerButton; both are required, so a layout
   * providing only the button still fails to bind.
   */
  @NonNull
  public final LinearLayout answerButtonBg;

  @NonNull
  public final ImageButton audioMuteButton;

  @NonNull
  public final TextView bigStatus;

  @NonNull
  public final ImageButton bluetoothButton;

  @NonNull
  public final RelativeLayout bottomBtnsParent;

  /**
   * callControlUI and incomingCallUI are distinct containers, a RelativeLayout and a LinearLayout;
   * bind requires both to be present in the same layout.
   */
  @NonNull
  public final RelativeLayout callControlUI;

  @NonNull
  public final ImageButton callEndButton;

  @NonNull
  public final RelativeLayout callerInfo;

  @NonNull
  public final TextView debugTxt;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final LinearLayout incomingCallUI;

  @NonNull
  public final TextView loadingTxt;

  @NonNull
  public final ImageButton minimiseButton;

  @NonNull
  public final TextView nameTxt;

  @NonNull
  public final ImageButton profileButton;

  @NonNull
  public final ImageButton rejectButton;

  @NonNull
  public final LinearLayout rejectButtonBg;

  @NonNull
  public final ImageButton ringMuteButton;

  @NonNull
  public final ImageButton speakerButton;

  @NonNull
  public final TextView statusTxt;

  /**
   * topicsButton is a plain Button, while every other button field is an ImageButton, so its
   * lookup is typed as Button.
   */
  @NonNull
  public final Button topicsButton;

  @NonNull
  public final ImageButton videoMuteButton;

  /**
   * Read from id R.id.webView, which is a different id from the web_view used for the browser
   * layout's WebView.
   */
  @NonNull
  public final WebView webView;

  /**
   * Reached only from bind after every lookup succeeded. The arguments must stay in the same order
   * as the call in bind: several share a type, such as the ten ImageButtons, so a swap would still
   * compile and bind the wrong view.
   */
  private ActivityCallScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton answerButton, @NonNull LinearLayout answerButtonBg,
      @NonNull ImageButton audioMuteButton, @NonNull TextView bigStatus,
      @NonNull ImageButton bluetoothButton, @NonNull RelativeLayout bottomBtnsParent,
      @NonNull RelativeLayout callControlUI, @NonNull ImageButton callEndButton,
      @NonNull RelativeLayout callerInfo, @NonNull TextView debugTxt, @NonNull ImageView dp,
      @NonNull LinearLayout incomingCallUI, @NonNull TextView loadingTxt,
      @NonNull ImageButton minimiseButton, @NonNull TextView nameTxt,
      @NonNull ImageButton profileButton, @NonNull ImageButton rejectButton,
      @NonNull LinearLayout rejectButtonBg, @NonNull ImageButton ringMuteButton,
      @NonNull ImageButton speakerButton, @NonNull TextView statusTxt, @NonNull Button topicsButton,
      @NonNull ImageButton videoMuteButton, @NonNull WebView webView) {
    // rootView is stored privately and exposed only through getRoot, while each child is a public
    // final field.
    this.rootView = rootView;
    this.answerButton = answerButton;
    this.answerButtonBg = answerButtonBg;
    this.audioMuteButton = audioMuteButton;
    this.bigStatus = bigStatus;
    this.bluetoothButton = bluetoothButton;
    this.bottomBtnsParent = bottomBtnsParent;
    this.callControlUI = callControlUI;
    this.callEndButton = callEndButton;
    this.callerInfo = callerInfo;
    this.debugTxt = debugTxt;
    this.dp = dp;
    this.incomingCallUI = incomingCallUI;
    this.loadingTxt = loadingTxt;
    this.minimiseButton = minimiseButton;
    this.nameTxt = nameTxt;
    this.profileButton = profileButton;
    this.rejectButton = rejectButton;
    this.rejectButtonBg = rejectButtonBg;
    this.ringMuteButton = ringMuteButton;
    this.speakerButton = speakerButton;
    this.statusTxt = statusTxt;
    this.topicsButton = topicsButton;
    this.videoMuteButton = videoMuteButton;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, returning an unattached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root; with true it
    // would be the parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_call_screen, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallScreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // All 24 lookups run in sequence before any object is built, one search under rootView per
    // field; a missing view stops the sequence at once.
    missingId: {
      id = R.id.answer_button;
      ImageButton answerButton = ViewBindings.findChildViewById(rootView, id);
      if (answerButton == null) {
        break missingId;
      }

      id = R.id.answer_button_bg;
      LinearLayout answerButtonBg = ViewBindings.findChildViewById(rootView, id);
      if (answerButtonBg == null) {
        break missingId;
      }

      id = R.id.audioMute_button;
      ImageButton audioMuteButton = ViewBindings.findChildViewById(rootView, id);
      if (audioMuteButton == null) {
        break missingId;
      }

      id = R.id.bigStatus;
      TextView bigStatus = ViewBindings.findChildViewById(rootView, id);
      if (bigStatus == null) {
        break missingId;
      }

      id = R.id.bluetooth_button;
      ImageButton bluetoothButton = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothButton == null) {
        break missingId;
      }

      id = R.id.bottomBtnsParent;
      RelativeLayout bottomBtnsParent = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnsParent == null) {
        break missingId;
      }

      id = R.id.callControlUI;
      RelativeLayout callControlUI = ViewBindings.findChildViewById(rootView, id);
      if (callControlUI == null) {
        break missingId;
      }

      id = R.id.callEnd_button;
      ImageButton callEndButton = ViewBindings.findChildViewById(rootView, id);
      if (callEndButton == null) {
        break missingId;
      }

      id = R.id.callerInfo;
      RelativeLayout callerInfo = ViewBindings.findChildViewById(rootView, id);
      if (callerInfo == null) {
        break missingId;
      }

      id = R.id.debugTxt;
      TextView debugTxt = ViewBindings.findChildViewById(rootView, id);
      if (debugTxt == null) {
        break missingId;
      }

      id = R.id.dp;
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.incomingCallUI;
      LinearLayout incomingCallUI = ViewBindings.findChildViewById(rootView, id);
      if (incomingCallUI == null) {
        break missingId;
      }

      id = R.id.loading_txt;
      TextView loadingTxt = ViewBindings.findChildViewById(rootView, id);
      if (loadingTxt == null) {
        break missingId;
      }

      id = R.id.minimise_button;
      ImageButton minimiseButton = ViewBindings.findChildViewById(rootView, id);
      if (minimiseButton == null) {
        break missingId;
      }

      id = R.id.nameTxt;
      TextView nameTxt = ViewBindings.findChildViewById(rootView, id);
      if (nameTxt == null) {
        break missingId;
      }

      id = R.id.profile_button;
      ImageButton profileButton = ViewBindings.findChildViewById(rootView, id);
      if (profileButton == null) {
        break missingId;
      }

      id = R.id.reject_button;
      ImageButton rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.reject_button_bg;
      LinearLayout rejectButtonBg = ViewBindings.findChildViewById(rootView, id);
      if (rejectButtonBg == null) {
        break missingId;
      }

      id = R.id.ring_mute_button;
      ImageButton ringMuteButton = ViewBindings.findChildViewById(rootView, id);
      if (ringMuteButton == null) {
        break missingId;
      }

      id = R.id.speaker_button;
      ImageButton speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
        break missingId;
      }

      // statusTxt uses the same id name as in the buddy list and search layouts; lookups are
      // scoped to this rootView, so the same id elsewhere does not interfere.
      id = R.id.statusTxt;
      TextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      id = R.id.topics_button;
      Button topicsButton = ViewBindings.findChildViewById(rootView, id);
      if (topicsButton == null) {
        break missingId;
      }

      id = R.id.videoMute_button;
      ImageButton videoMuteButton = ViewBindings.findChildViewById(rootView, id);
      if (videoMuteButton == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all lookups; a different root type
      // passes every check above and then throws ClassCastException.
      return new ActivityCallScreenBinding((RelativeLayout) rootView, answerButton, answerButtonBg,
          audioMuteButton, bigStatus, bluetoothButton, bottomBtnsParent, callControlUI, callEndButton,
          callerInfo, debugTxt, dp, incomingCallUI, loadingTxt, minimiseButton, nameTxt,
          profileButton, rejectButton, rejectButtonBg, ringMuteButton, speakerButton, statusTxt,
          topicsButton, videoMuteButton, webView);
    }
    // Example: if only topics_button is missing, the first 21 checks pass, id holds
    // R.id.topics_button, and the message ends with id/topics_button; videoMute_button and webView
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return of bind and inflate true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
