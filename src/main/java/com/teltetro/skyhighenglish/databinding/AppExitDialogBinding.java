/*
 * Gives typed access to the views of the app_exit_dialog layout: a CardView holding two buttons,
 * several text views and a linear layout. Callers either inflate the layout, which then hands the
 * new root to bind, or pass an already inflated root to bind directly. bind looks up each child by
 * id in a fixed order. It either builds a binding with final fields or throws an exception naming
 * the first id it could not find.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class AppExitDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button exitCloseBtn;

  @NonNull
  public final TextView exitRateBtn;

  @NonNull
  public final Button exitShareBtn;

  @NonNull
  public final TextView instaBtn;

  @NonNull
  public final TextView subtitleTxt;

  @NonNull
  public final LinearLayout textLayout;

  @NonNull
  public final TextView titleTxt;

  private AppExitDialogBinding(@NonNull CardView rootView, @NonNull Button exitCloseBtn,
      @NonNull TextView exitRateBtn, @NonNull Button exitShareBtn, @NonNull TextView instaBtn,
      @NonNull TextView subtitleTxt, @NonNull LinearLayout textLayout,
      @NonNull TextView titleTxt) {
    this.rootView = rootView;
    this.exitCloseBtn = exitCloseBtn;
    this.exitRateBtn = exitRateBtn;
    this.exitShareBtn = exitShareBtn;
    this.instaBtn = instaBtn;
    this.subtitleTxt = subtitleTxt;
    this.textLayout = textLayout;
    this.titleTxt = titleTxt;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppExitDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppExitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view afterwards keeps the returned view as the layout
    // root. With true, the inflater would return parent instead, and bind would search the wrong
    // tree. When parent is given, it still decides the layout params.
    View root = inflater.inflate(R.layout.app_exit_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppExitDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.exitCloseBtn;
      // findChildViewById searches only below rootView and returns null when nothing matches, so
      // each lookup is checked before the next one runs.
      Button exitCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (exitCloseBtn == null) {
        break missingId;
      }

      id = R.id.exitRateBtn;
      TextView exitRateBtn = ViewBindings.findChildViewById(rootView, id);
      if (exitRateBtn == null) {
        break missingId;
      }

      id = R.id.exitShareBtn;
      Button exitShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (exitShareBtn == null) {
        break missingId;
      }

      id = R.id.instaBtn;
      TextView instaBtn = ViewBindings.findChildViewById(rootView, id);
      if (instaBtn == null) {
        break missingId;
      }

      id = R.id.subtitle_txt;
      TextView subtitleTxt = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTxt == null) {
        break missingId;
      }

      id = R.id.text_layout;
      LinearLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      id = R.id.title_txt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      // The root is cast to CardView without a check, so a layout with some other root type fails
      // here with ClassCastException, even after all seven children were found.
      return new AppExitDialogBinding((CardView) rootView, exitCloseBtn, exitRateBtn, exitShareBtn,
          instaBtn, subtitleTxt, textLayout, titleTxt);
    }
    // getResourceName turns the int id into its package:type/name form, so the message shows the
    // layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
