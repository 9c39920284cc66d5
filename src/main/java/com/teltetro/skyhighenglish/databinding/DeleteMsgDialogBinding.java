/*
 * Wraps the delete_msg_dialog layout so callers get its LinearLayout root and its one CheckBox as
 * typed fields. Both inflate overloads build the view tree and pass its root to bind. bind finds
 * the checkbox by id and then either builds the holder through the private constructor or throws a
 * NullPointerException naming the id it could not find.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class DeleteMsgDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox remoteDeleteCheckbox;

  private DeleteMsgDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox remoteDeleteCheckbox) {
    this.rootView = rootView;
    this.remoteDeleteCheckbox = remoteDeleteCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteMsgDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteMsgDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here and attaching happens below, so passing
    // attachToParent as true with a null parent fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.delete_msg_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteMsgDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.remoteDeleteCheckbox;
      CheckBox remoteDeleteCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (remoteDeleteCheckbox == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given root is not a LinearLayout.
      return new DeleteMsgDialogBinding((LinearLayout) rootView, remoteDeleteCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
