/*
 * Binds the name_edit_screen layout, a ScrollView root with one EditText whose id is name_box.
 * inflate turns the layout into views and passes the root to bind, which finds the EditText or
 * throws a NullPointerException naming the missing id.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class NameEditScreenBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText nameBox;

  private NameEditScreenBinding(@NonNull ScrollView rootView, @NonNull EditText nameBox) {
    this.rootView = rootView;
    this.nameBox = nameBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NameEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NameEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params for the ScrollView; it is
    // added to the parent in the next step, only when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.name_edit_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NameEditScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.name_box;
      EditText nameBox = ViewBindings.findChildViewById(rootView, id);
      if (nameBox == null) {
        break missingId;
      }

      // The root must be a ScrollView, or the cast throws.
      return new NameEditScreenBinding((ScrollView) rootView, nameBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
