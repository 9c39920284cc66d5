/*
 * Binds the question_layout screen: a ScrollView root whose children include question and answer
 * text views, a topic label, an answer label, next, previous, random and share image buttons, and
 * two container layouts. inflate builds the view tree and defers to bind. bind checks the ten
 * required children one by one, in alphabetical order of their ids, and throws as soon as one is
 * missing. The fields are final and set once, so the binding holds the views found at bind time.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class QuestionLayoutBinding implements ViewBinding {
  /**
   * The ScrollView that bind received; getRoot returns it, and it is distinct from the ten child
   * fields.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView ansTxt;

  @NonNull
  public final TextView answerLabel;

  @NonNull
  public final LinearLayout qsBottomLayout;

  @NonNull
  public final RelativeLayout qsBtnLayout;

  @NonNull
  public final ImageButton qsNextBtn;

  @NonNull
  public final ImageButton qsPreviousBtn;

  @NonNull
  public final ImageButton qsRandomBtn;

  @NonNull
  public final ImageButton qsShareBtn;

  @NonNull
  public final TextView qsTopicTxt;

  @NonNull
  public final TextView qsTxt;

  /**
   * Private, so instances come only from bind, which ensures none of the arguments are null.
   */
  private QuestionLayoutBinding(@NonNull ScrollView rootView, @NonNull TextView ansTxt,
      @NonNull TextView answerLabel, @NonNull LinearLayout qsBottomLayout,
      @NonNull RelativeLayout qsBtnLayout, @NonNull ImageButton qsNextBtn,
      @NonNull ImageButton qsPreviousBtn, @NonNull ImageButton qsRandomBtn,
      @NonNull ImageButton qsShareBtn, @NonNull TextView qsTopicTxt, @NonNull TextView qsTxt) {
    this.rootView = rootView;
    this.ansTxt = ansTxt;
    this.answerLabel = answerLabel;
    this.qsBottomLayout = qsBottomLayout;
    this.qsBtnLayout = qsBtnLayout;
    this.qsNextBtn = qsNextBtn;
    this.qsPreviousBtn = qsPreviousBtn;
    this.qsRandomBtn = qsRandomBtn;
    this.qsShareBtn = qsShareBtn;
    this.qsTopicTxt = qsTopicTxt;
    this.qsTxt = qsTxt;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached view: no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; the real attach is the addView call, which
    // throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.question_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is rewritten before each lookup, so a break leaves the block with the id of the child
    // that failed. For example, with qs_random_btn absent the exception names qs_random_btn, and
    // the share, topic and question lookups are skipped.
    missingId: {
      id = R.id.ans_txt;
      TextView ansTxt = ViewBindings.findChildViewById(rootView, id);
      if (ansTxt == null) {
        break missingId;
      }

      id = R.id.answer_label;
      TextView answerLabel = ViewBindings.findChildViewById(rootView, id);
      if (answerLabel == null) {
        break missingId;
      }

      id = R.id.qs_bottom_layout;
      LinearLayout qsBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (qsBottomLayout == null) {
        break missingId;
      }

      id = R.id.qs_btn_layout;
      RelativeLayout qsBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (qsBtnLayout == null) {
        break missingId;
      }

      id = R.id.qs_next_btn;
      ImageButton qsNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (qsNextBtn == null) {
        break missingId;
      }

      id = R.id.qs_previous_btn;
      ImageButton qsPreviousBtn = ViewBindings.findChildViewById(rootView, id);
      if (qsPreviousBtn == null) {
        break missingId;
      }

      id = R.id.qs_random_btn;
      ImageButton qsRandomBtn = ViewBindings.findChildViewById(rootView, id);
      if (qsRandomBtn == null) {
        break missingId;
      }

      id = R.id.qs_share_btn;
      ImageButton qsShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (qsShareBtn == null) {
        break missingId;
      }

      id = R.id.qs_topic_txt;
      TextView qsTopicTxt = ViewBindings.findChildViewById(rootView, id);
      if (qsTopicTxt == null) {
        break missingId;
      }

      id = R.id.qs_txt;
      TextView qsTxt = ViewBindings.findChildViewById(rootView, id);
      if (qsTxt == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a ScrollView; no check comes before
      // it.
      return new QuestionLayoutBinding((ScrollView) rootView, ansTxt, answerLabel, qsBottomLayout,
          qsBtnLayout, qsNextBtn, qsPreviousBtn, qsRandomBtn, qsShareBtn, qsTopicTxt, qsTxt);
    }
    // Resolves the failing numeric id to a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
